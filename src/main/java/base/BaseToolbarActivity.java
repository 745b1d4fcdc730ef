package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that show a toolbar: AppCompat's action bar, reached through
 * getSupportActionBar.
 */
public class BaseToolbarActivity extends AppCompatActivity {
}

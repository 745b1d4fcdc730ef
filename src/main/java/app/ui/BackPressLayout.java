/*
 * Wraps the floating browser's view tree and intercepts key events so the Back key does double
 * duty: one press steps the web view back after a short wait, while a second press inside that
 * wait clicks the minimize button instead. Both decisions share the backPending and goBackEnabled
 * flags, and the delayed runnable resets them. The Home key is consumed with a hint toast.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class BackPressLayout extends LinearLayout {

    /**
     * True from the first Back press until the 350 ms runnable runs; a Back press seen while it is
     * true counts as the second press.
     */
    boolean   backPending = false;
    /**
     * Cleared by a second press so the pending runnable skips going back; the runnable sets it
     * true again for the next cycle.
     */
    boolean   goBackEnabled =  true;
    Context   context;
    WebView   webView;
    ImageView minimizeButton;

    public BackPressLayout(Context context, WebView webView, ImageView minimizeButton) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.minimizeButton = minimizeButton;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only ACTION_DOWN is handled, so one physical press counts once. The Back event still
        // falls through to super below.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (backPending)
            {
                if (minimizeButton!=null)
                {
                    minimizeButton.performClick();
                    // Only set when a minimize button exists; with no button, the runnable still
                    // goes back.
                    goBackEnabled = false;
                }
            }
            else {
               Toast.makeText(context, "Double Tab Back Key to Minimize", Toast.LENGTH_SHORT).show();
               backPending = true;
               // The Handler posts to the looper of the thread dispatching key events. Single
               // press timeline: toast at 0 ms, back navigation at 350 ms. Double press: minimize
               // clicked at the second press, and at 350 ms the runnable just re-enables going
               // back.
               new Handler().postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 backPending = false;
                                                 if (goBackEnabled)
                                                 {
                                                     if (webView != null) {
                                                         if (webView.canGoBack()) {
                                                             webView.goBack();
                                                         }
                                                     }
                                                 }
                                                 else
                                                 {
                                                     goBackEnabled = true;
                                                 }
                                            }
                                         }, 350);
            }
        }

        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_HOME)
        {
            Toast.makeText(context, "Double Tab Back Key to Minimize", Toast.LENGTH_SHORT).show();
            // Returning true consumes the Home event, so super never sees it.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}

/*
 * Backs a list of link labels, where tapping a row loads into the shared web view the URL saved in
 * the "Links" preferences under the row's 1-based index. A "LINK_COUNT" entry in the same
 * preferences bounds which indices may be read.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.calraren.airbrowze.R;

public class LinkListAdapter extends BaseAdapter {

    Context  context;
    String[] labels;
    WebView  webView;


    public LinkListAdapter(Context context, String[] labels, WebView webView) {
        this.labels = labels;
        this.context = context;
        this.webView = webView;
    }

    /**
     * "LINK_COUNT" is stored as an int and comes back as text, "0" when absent; any other key
     * returns its string or a fixed fallback URL.
     */
    public String getLinkPref(String key) {
        SharedPreferences linkPref = context.getSharedPreferences("Links", Context.MODE_PRIVATE);
        if (key.equals("LINK_COUNT")) {
            return String.valueOf(linkPref.getInt("LINK_COUNT", 0));
        } else {
            return linkPref.getString(key, "http://www.google.com");
        }
    }

    /**
     * Index is 1-based: with LINK_COUNT 3, indices 1 to 3 read the stored string (null if missing)
     * and 4 returns null.
     */
    public String getLinkUrl(int index) {
        SharedPreferences linkPref = context.getSharedPreferences("Links", Context.MODE_PRIVATE);
        if (linkPref.getInt("LINK_COUNT", 0) >= index) {
            return linkPref.getString(String.valueOf(index), null);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int p1) {
        return null;
    }

    @Override
    public long getItemId(int p1) {
        return 0;
    }

    /**
     * A fresh row is inflated on each call and the recycled view is not reused. Row position 0
     * opens the link stored under key "1".
     */
    @Override
    public View getView(final int position, View p2, ViewGroup p3) {
        View view = View.inflate(context, R.layout.link_items, null);
        TextView linkName = (TextView) view.findViewById(R.id.link_name);
        linkName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getLinkUrl(position + 1);
                webView.loadUrl(url);
            }
        });
        linkName.setFocusable(false);
        linkName.setText(labels[position]);
        return view;
    }
	

}

/*
 * Intercepts link taps in a WebView, opens a native activity for two fixed custom URLs and leaves
 * every other URL to the WebView's default handling.
 */
package app.complaint;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.prilano.bjpynr.KnowYourMLAActivity;
import com.prilano.bjpynr.KnowYourPartyActivity;

public class LinkWebViewClient extends WebViewClient {

    private final FragmentActivity parentActivity;

    public LinkWebViewClient(FragmentActivity activity) {
        parentActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.equals("mla://second_activity")) {
            parentActivity.startActivity(new Intent(parentActivity, KnowYourMLAActivity.class));
        } else if (url.equals("party://first_activity")) {
            parentActivity.startActivity(new Intent(parentActivity, KnowYourPartyActivity.class));
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }
}

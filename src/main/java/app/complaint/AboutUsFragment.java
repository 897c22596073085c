/*
 * Builds an About screen that shows two titled, justified text sections in a WebView, each ending
 * with a "Read More" link that uses a custom scheme. The HTML is put together from string
 * resources each time the view is created. It is loaded directly as a string, and a
 * LinkWebViewClient built with the host activity is set as the WebView's client for navigation.
 */
package app.complaint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class AboutUsFragment extends Fragment {
    View rootView;
    WebView webView;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(com.prilano.bjpynr.R.layout.about_us, viewGroup, false);
        requireActivity().setTitle(com.prilano.bjpynr.R.string.about_us);
        this.imageView = this.rootView.findViewById(com.prilano.bjpynr.R.id.image);
        String str = "<html><body><p align=\"justify\"><b><h3>" + getString(com.prilano.bjpynr.R.string.know_your_party) + "</h3></b></p><p align=\"justify\">" + getString(com.prilano.bjpynr.R.string.know_your_party_content) + " <a href=\"party://first_activity\">Read More</a></p>" +

                "<p align=\"justify\"><b><h3>" + getString(com.prilano.bjpynr.R.string.know_your_mla) + "</h3></b></p><p align=\"justify\">" + getString(com.prilano.bjpynr.R.string.know_your_mla_content) + " <a href=\"mla://second_activity\">Read More</a></p></body></html>";
        this.webView = this.rootView.findViewById(com.prilano.bjpynr.R.id.home);
        this.webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
        this.webView.setWebViewClient(new LinkWebViewClient(requireActivity()));
        return this.rootView;
    }
}

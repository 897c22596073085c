/*
 * Shows the home screen as a WebView displaying HTML assembled from string resources: two headed
 * paragraphs, each ending in a Read More link with a custom URL scheme. LinkWebViewClient, set on
 * the view, catches those links and opens the matching native activity.
 */
package app.complaint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.prilano.bjpynr.R;

public class HomeFragment extends Fragment {
    View rootView;
    int userType;
    WebView homeWebView;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferenceStore prefs = new PreferenceStore(requireActivity());
        userType = prefs.getRollId();

        rootView = inflater.inflate(R.layout.home_layout, container, false);
        requireActivity().setTitle(getString(com.prilano.bjpynr.R.string.app_name));

        progressBar = rootView.findViewById(R.id.progress_bar);
        homeWebView = rootView.findViewById(com.prilano.bjpynr.R.id.home);

        // Resource text is inserted unescaped, so any markup inside those strings is rendered as
        // HTML. The two href values must match exactly the strings that LinkWebViewClient compares
        // against.
        String htmlString = "<html><body><p align=\"justify\"><b><h3>" +
                getString(R.string.know_your_party) +
                "</h3></b></p>" +
                "<p align=\"justify\">" +
                getString(R.string.know_your_party_content) +
                " <a href=\"party://first_activity\">Read More</a></p>" +
                "<b><h3>" +
                getString(R.string.know_your_mla) +
                "</h3></b></p>" +
                "<p align=\"justify\">" +
                getString(R.string.know_your_mla_content) +
                " <a href=\"mla://second_activity\">Read More</a>" +
                "</body></html>";
        homeWebView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        homeWebView.setWebViewClient(new LinkWebViewClient(getActivity()));
        return rootView;
    }

}

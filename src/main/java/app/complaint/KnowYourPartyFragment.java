/*
 * Shows the know_your_party page: the fragment inflates that layout, sets the activity title,
 * joins thirteen string resources into one HTML document and loads it into the WebView.
 */
package app.complaint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.prilano.bjpynr.R;

public class KnowYourPartyFragment extends Fragment{

    WebView webView;
    ImageView imageView;
    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.know_your_party, container, false);
        getActivity().setTitle(R.string.know_your_party);
        imageView = rootView.findViewById(R.id.image);
        webView = rootView.findViewById(R.id.home);
        // Strings 1, 4, 6, 9, 11 and 13 become justified paragraphs and the rest bold h3 headings,
        // so 2 and 3, and also 7 and 8, sit back to back with no paragraph between; a new resource
        // shows only once a line for it is added here.
        String html = "<html><body><p align=\"justify\">"+getString(R.string.party_content1)+"</p> "
                +"<p align=\"justify\"><b><h3>"+getString(R.string.party_content2)+"</h3></b></p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.party_content3)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.party_content4)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.party_content5)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.party_content6)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.party_content7)+"</h3></b></p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.party_content8)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.party_content9)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.party_content10)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.party_content11)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.party_content12)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.party_content13)+"</p></body></html>";
        // With a null base URL the page loads as about:blank, so relative links or image paths
        // inside the strings have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return rootView;
    }


}

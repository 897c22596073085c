/*
 * Shows a page of formatted text: the fragment inflates the know_your_mla layout, sets the
 * activity title, then joins fifteen string resources into one HTML document and loads it into the
 * layout's WebView.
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

public class KnowYourMlaFragment extends Fragment{

    WebView webView;
    ImageView imageView;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container is passed only so the layout's root gets its layout
        // parameters.
        rootView = inflater.inflate(R.layout.know_your_mla, container, false);
        getActivity().setTitle(R.string.know_your_mla);
        imageView = rootView.findViewById(R.id.image);
        // findViewById returns null if the layout lacks the home id, and the load call below would
        // then throw.
        webView = rootView.findViewById(R.id.home);
        // Strings alternate by number: the odd ones become justified paragraphs and the even ones
        // bold h3 headings, so content1 opens the page and content15 closes it; getString picks
        // each from the current locale's resources.
        String html = "<html><body><p align=\"justify\">"+getString(R.string.mla_content1)+"</p> "
                +"<p align=\"justify\"><b><h3>"+getString(R.string.mla_content2)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.mla_content3)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.mla_content4)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.mla_content5)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.mla_content6)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.mla_content7)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.mla_content8)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.mla_content9)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.mla_content10)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.mla_content11)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.mla_content12)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.mla_content13)+"</p>"
                +"<p align=\"justify\"><b><h3>"+getString(R.string.mla_content14)+"</h3></b></p>"
                +"<p align=\"justify\">"+getString(R.string.mla_content15)+"</p></body></html>";
        // The string resources are inserted into the markup as they stand. Any HTML they contain
        // is rendered; the text is given as utf-8, so '#' or '%' display as written.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return rootView;
    }


}

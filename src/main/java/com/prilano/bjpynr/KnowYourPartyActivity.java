/*
 * Screen that shows fixed text about the party as a single HTML page in a WebView. onCreate builds
 * the page from thirteen string resources and loads it. The back button only finishes this
 * activity.
 */
package com.prilano.bjpynr;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class KnowYourPartyActivity extends AppCompatActivity {
    ImageButton backButton;

    private void onBackClicked(View v){
        finish();
    }
    ImageView imageView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.know_your_party_layout);
        // The back button is found and wired before setTitle, but the order of these steps has no
        // effect on the page.
        backButton = findViewById(R.id.btnImage);
        backButton.setOnClickListener(v -> onBackClicked(v));
        setTitle(R.string.know_your_party);
        this.imageView = findViewById(R.id.image);
        this.webView = findViewById(R.id.home);
        // Unlike the MLA screen, the headings do not strictly alternate with paragraphs: resources
        // 2 and 3, and 7 and 8, are consecutive h3 headings. The resource text is inserted
        // unescaped, so markup in a string renders as HTML.
        String summary = "<html><body>" +
                "<p align=\"justify\">" + getString(R.string.party_content1) + "</p> " +
                "<p align=\"justify\"><b><h3>" + getString(R.string.party_content2) + "</h3></b></p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.party_content3) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.party_content4) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.party_content5) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.party_content6) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.party_content7) + "</h3></b></p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.party_content8) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.party_content9) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.party_content10) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.party_content11) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.party_content12) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.party_content13);
        // Appends the closing body and html tags before the page is loaded.
        summary = summary + "</body></html>";
        // The text is given as utf-8, not URL-encoded, so non-ASCII text and signs such as '#' or
        // '%' in the resources display as written.
        this.webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }
}

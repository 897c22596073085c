/*
 * Screen that shows fixed text about the MLA as a single HTML page in a WebView. onCreate builds
 * the page from fifteen string resources and loads it. The back button only finishes this activity
 * and returns to whatever started it.
 */
package com.prilano.bjpynr;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class KnowYourMLAActivity extends AppCompatActivity {
    ImageButton backButton;
    ImageView imageView;
    WebView webView;

    private void onBackClicked(View v){
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.know_your_mla_layout);
        // Sets the activity title, which is separate from the page text.
        setTitle(R.string.know_your_mla);

        backButton = findViewById(R.id.btnImage);
        backButton.setOnClickListener(v -> onBackClicked(v));
        this.imageView = findViewById(R.id.image);
        this.webView = findViewById(R.id.home);
        // Resources 1, 3, 5 and so on up to 15 become justified paragraphs, and 2, 4 and so on up
        // to 14 become bold h3 headings between them. The resource text is inserted unescaped, so
        // any markup inside a string is rendered as HTML.
        String summary = "<html><body>" +
                "<p align=\"justify\">" + getString(R.string.mla_content1) + "</p> " +
                "<p align=\"justify\"><b><h3>" + getString(R.string.mla_content2) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.mla_content3) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.mla_content4) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.mla_content5) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.mla_content6) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.mla_content7) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.mla_content8) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.mla_content9) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.mla_content10) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.mla_content11) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.mla_content12) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.mla_content13) + "</p>" +
                "<p align=\"justify\"><b><h3>" + getString(R.string.mla_content14) + "</h3></b></p>" +
                "<p align=\"justify\">" + getString(R.string.mla_content15) + "</p>";
        // Closes the body and html tags opened at the start, which completes the page before it is
        // loaded.
        summary = summary + "</body></html>";
        // The text is given as utf-8, not URL-encoded, so non-ASCII text and signs such as '#' or
        // '%' in the resources display as written.
        this.webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }
}

/*
 * Shows one static web page in a WebView under a toolbar with an up arrow, picking the page from
 * an integer code passed as the intent extra "value". Fonts come from the Calligraphy-wrapped base
 * context, and tapping the up arrow just goes back.
 */
package app.velteria.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velteria.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HtmlActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before it is attached lets Calligraphy substitute fonts in the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        WebView webView = findViewById(R.id.web_view);

        // A missing extra falls back to 1001, so a bare launch shows the privacy policy page;
        // codes 1001 to 1005 each map to one of the five pages below.
        int page = getIntent().getIntExtra("value", 1001);

        String url = "";

        switch (page) {
            case 1001:
                url = "http://203.0.113.10/vt/privacy_policy.html";
                break;
            case 1002:
                url = "http://203.0.113.10/vt/disclaimer.html";
                break;
            case 1003:
                url = "http://203.0.113.10/vt/term_of_service.html";
                break;
            case 1004:
                url = "http://203.0.113.10/vt/about.html";
                break;
            case 1005:
                url = "http://203.0.113.10/vt/faq.html";
                break;
            default:
                // unknown page: load nothing
                return;
        }

        webView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is acted on, but returning true marks every menu item as handled.
        if (item.getItemId() == android.R.id.home ){
            super.onBackPressed();
        }
        return true;

    }
}

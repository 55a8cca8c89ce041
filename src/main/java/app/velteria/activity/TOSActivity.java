/*
 * Shows the terms of service page in a WebView, with the app name and version in a custom toolbar
 * title, and records acceptance when the accept view is tapped. Acceptance sets the terms flag
 * that SplashActivity checks, then replaces this screen with LoginActivity.
 */
package app.velteria.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.utils.UserDefaults;

import com.velteria.R;

public class TOSActivity extends AppCompatActivity {


    Toolbar toolbar;

    /**
     * finish() removes this screen from the back stack, so pressing back on the login screen
     * cannot return here.
     */
    void acceptTerms() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setTos(true);
        userDefaults.save();


        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Home, up and the default title are all hidden, and the version appears in the custom
            // toolbar_title view instead.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // For a version name of 1.2, the title reads as the app name followed by " (V1.2)".
            title.setText(getResources().getString(R.string.app) + " (V"+version+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the title falls back to the plain app name.
            title.setText(R.string.app);
        }

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl("http://203.0.113.10/vt/term_of_service.html");

        findViewById(R.id.tos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptTerms();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is hidden above, so this branch acts only if a home item is delivered
        // anyway; every item is reported as handled.
        if (item.getItemId() == android.R.id.home ){
            super.onBackPressed();
        }
        return true;

    }
}

/*
 * Decides the first screen on launch. With no stored config URL, it reads so_url and reset_url
 * from a Firestore document, then routes to the terms screen or onward. With a URL stored, it
 * binds a VPN connector; when the connector reports an update, it opens DemoActivity or, once the
 * saved refresh time has passed, stops the VPN and routes again. Routing goes to LoginActivity
 * unless saved credentials, both server lists and the logged-in flag are all present.
 */
package app.velteria.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.velteria.Application;
import app.velteria.service.OpenVpnService;
import app.openconnect.core.VPNConnector;
import app.utils.TimeInterval;
import app.utils.UserDefaults;

import com.velteria.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.annotations.NonNull;

public class SplashActivity extends AppCompatActivity {

    /**
     * Stays null on the config-fetch path, so the lifecycle methods below check it before binding
     * or unbinding.
     */
    private VPNConnector mConn = null;

    void openDemo() {
        Intent intent = new Intent(this, DemoActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    void routeFromSplash() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // Any empty field, or a cleared logged-in flag, sends the user to login; LoginActivity
        // clears the lists and the flag when the server refuses the account.
        if (userDefaults.getUserName().isEmpty() || userDefaults.getPassword().isEmpty() || userDefaults.getEtisalatServerList().length() <= 0
                || userDefaults.getDUServerList().length() <= 0 ||!userDefaults.isLoggedIn()) {

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            return;
        }
        openDemo();
    }

    void fetchConfig() {

        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        Application.getInstance().ref.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // A missing document or an empty so_url leaves the user on this screen with a
                // toast, and nothing is saved.
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    String baseUrl = documentSnapshot.getString("so_url");
                    String resetUrl = documentSnapshot.getString("reset_url");
                    if (baseUrl != null && !baseUrl.isEmpty()) {
                        userDefaults.setConfigURL(baseUrl);
                        // reset_url is saved even when null, since only so_url is required.
                        userDefaults.setReseturl(resetUrl);
                        userDefaults.save();

                        // Only this first-run path checks whether the terms were accepted;
                        // launches with a stored URL skip the check.
                        if (userDefaults.isTos()) {
                            routeFromSplash();
                        } else {
                            openTos();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Somethings wrong with google.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Somethings wrong with google.", Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Somethings wrong with google.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    void openTos() {
        Intent intent = new Intent(this, TOSActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        TextView tvVersion = findViewById(R.id.tv_version);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText("Version: "+ pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        // An empty config URL means no fetch has succeeded yet; once a URL is saved, later
        // launches go through the VPN connector instead.
        if(userDefaults.getConfigURL().isEmpty()) {
            fetchConfig();
        } else {
            mConn = new VPNConnector(this, true ) {
                @Override
                public void onUpdate (OpenVpnService service) {

                    Application.isOpenConnect = true;
                    Application.isConnected = true;

                    UserDefaults defaults = new UserDefaults(SplashActivity.this.getApplicationContext());

                    long time = TimeInterval.getCurrentTime();
                    long nextWindow = defaults.getNextRefreshTime();

                    // refresh window passed: drop the running VPN and log in again
                    if (time > nextWindow) {

                        // Any exception from stopping the VPN is ignored, so the routing below
                        // still happens.
                        try {
                            mConn.service.stopVPN();
                        } catch (Exception ex) {
                        }

                        routeFromSplash();
                    } else {
                        openDemo();
                    }
                }
            };
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mConn != null) {
            mConn.stopActiveDialog();
            mConn.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding in onResume and unbinding in onPause keep the connector attached only while this
        // screen is in the foreground.
        if (mConn != null) {
            mConn.bind();
        }
    }

    @Override
    protected void onPause() {
        // Unbinds before super.onPause, matching the bind in onResume.
        if (mConn != null) {
            mConn.stopActiveDialog();
            mConn.unbind();
        }
        super.onPause();
    }
}

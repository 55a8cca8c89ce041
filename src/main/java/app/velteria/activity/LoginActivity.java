/*
 * Signs a user in against the config URL stored in UserDefaults and, on success, stores the
 * account, server addresses and next refresh time before moving to DemoActivity. On start it fills
 * the form from saved defaults or, when no username is saved, from a credentials file that is read
 * once storage permission is granted. The device id comes from saved defaults or a file on
 * external storage; when neither yields one, it comes from ANDROID_ID or a hash of build fields.
 * The id is saved before each request. The login call runs on an IO thread and reports back on the
 * main thread, where it hides a looping progress dialog and updates the status line.
 */
package app.velteria.activity;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.velteria.Application;
import app.velteria.requestHandler.ApiUtils;
import app.utils.Connectivity;
import app.utils.TimeInterval;
import app.utils.UserDefaults;

import com.velteria.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    EditText usernameInput, passwordInput;
    TextView statusView;
    Button loginButton;
    RadioButton autoConnectButton;
    /**
     * Device id sent with each login; it may still be null or empty after onCreate, and
     * attemptLogin then generates one.
     */
    String udid;
    /**
     * Built at the end of onCreate and shared by login, its callbacks and simulateProgressUpdate.
     */
    KProgressHUD progressHud;


    /**
     * Builds a repeatable id from this device's build strings and a caller-given serial. The five
     * Build field lengths, each taken mod 10, form a digit string whose hash fills the UUID's high
     * 64 bits, and the serial's hash fills the low 64 bits. For example, lengths 8, 6, 7, 4 and 9
     * give "86749". The same device and serial give the same UUID string.
     */
    public static String uniqueDeviceId(String serialno) {
        String devID = "" +
                Build.BOARD.length()%10 +
                Build.BRAND.length()%10 +
                Build.DEVICE.length()%10 +
                Build.MANUFACTURER.length()%10 +
                Build.PRODUCT.length()%10;
        try {
            UUID deviceUuid = new UUID(devID.hashCode(), serialno.hashCode());
            return deviceUuid.toString();
        } catch (Exception e){
            // serialno.hashCode() throws on a null serial, so this branch hashes the fixed text
            // "serial" instead and still returns an id.
            UUID deviceUuid = new UUID(devID.hashCode(), "serial".hashCode());
            return deviceUuid.toString();
        }

    }

    /**
     * Returns the credentials file from app-private storage with a newline after each line, or
     * null when the folder or file is absent. A read error is only logged, so the result can then
     * be empty or partial rather than null; onCreate strips the newlines and splits on "~~".
     */
    private String readFile() {
        File dir =  new File(getFilesDir(), "velteria");

        if (!dir.exists()) {
            return null;
        }

        File file = new File(dir, "cred.txt");
        if (!file.exists()) {
            return null;
        }

        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    /**
     * Reads a device id from udid.txt in a folder on external storage, and returns null when the
     * folder or file is absent.
     */
    private String readFileForUDID() {
        File sdcard =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/velteria");

        if (!sdcard.exists()) {
            return null;
        }

        File file = new File(sdcard, "udid.txt");
        if (!file.exists()) {
            return null;
        }

        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Unlike readFile, this result is trimmed, so the newline appended after the last line is
        // not sent as part of the id.
        return text.toString().trim();

    }

    // network 1 goes to the Etisalat list, 2 to the du list, 0 to both
    void saveServerList(String response) {

        // Splits the server entries of a login reply into two comma-joined address lists, one for
        // each network code. Entries with network 0 go into both lists, and codes other than 0, 1
        // and 2 are dropped. For example, [{ip a, network 1}, {ip b, network 0}, {ip c, network
        // 2}] gives "a,b" and "b,c". A malformed array, or an entry without ip or network, throws
        // into the catch, so neither list is saved.
        String etisalat = "";
        String du = "";

        try {

            JSONArray jsonarray = new JSONArray(response);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject = jsonarray.getJSONObject(i);

                if(jsonObject!=null) {

                    String ip = jsonObject.getString("ip");
                    int network = jsonObject.getInt("network");

                    if (network == 0) {
                        // The isEmpty checks keep a leading comma off the first address in each
                        // list.
                        if (etisalat.isEmpty()) {
                            etisalat = ip;
                        } else {
                            etisalat = etisalat + "," + ip;
                        }
                        if (du.isEmpty()) {
                            du = ip;
                        } else {
                            du = du + "," + ip;
                        }
                    } else if (network == 1) {

                        if (etisalat.isEmpty()) {
                            etisalat = ip;
                        } else {
                            etisalat = etisalat + "," + ip;
                        }

                    } else if (network == 2) {
                        if (du.isEmpty()) {
                            du = ip;
                        } else {
                            du = du + "," + ip;
                        }
                    }

                }

            }

            // Both lists are written together, and only after the whole array has parsed.
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());

            userDefaults.setEtisalatServerList(etisalat);
            userDefaults.setDuServerList(du);
            userDefaults.save();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the login request and handles the reply on the main thread. Callers disable
     * loginButton first; onError and onNext both re-enable it and dismiss the HUD, so a failed or
     * answered request leaves the form usable again.
     */
    void login(String url, String username, String password, String udid) {

        progressHud.show();

        // The fake progress loop starts after show() because it stops as soon as the HUD is not
        // showing.
        simulateProgressUpdate();



        // subscribeOn moves the request to an IO thread, and observeOn brings the reply back to
        // the main thread; the callbacks touch views, so they must run there.
        ApiUtils.getAPIService().login(url, username, password, udid, "115","4")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loginButton.setEnabled(true);
                        progressHud.dismiss();
                        statusView.setText("Could not connect to server.");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String response) {

                        loginButton.setEnabled(true);
                        progressHud.dismiss();

                        // An empty body is reported like a network failure instead of being
                        // parsed, which would throw.
                        if (response == null || response.equalsIgnoreCase("")) {

                            statusView.setText("Could not connect to server.");
                            return;

                        }

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String statusCode = jsonObject.getString("response_code");
                            // The code is compared as a string: "1" means success, and any other
                            // value takes the message branch.
                            if (statusCode.equals("1")) {

                                // getString and getJSONArray throw when a key is missing. That
                                // lands in the outer catch, which shows the exception text instead
                                // of logging in.
                                String serverIP = jsonObject.getString("server_ip");
                                String serverIPdu = jsonObject.getString("server_ip_du");
                                String expire = jsonObject.getString("expire_in_days");
                                JSONArray list = jsonObject.getJSONArray("ip_bundle");
                                String validity = jsonObject.getString("validity_date");

                                // A success reply with an empty ip_bundle stores nothing and stays
                                // on this screen; the button was already re-enabled above.
                                if (list != null && list.length() > 0) {

                                    UserDefaults userDefaults = new UserDefaults(getApplicationContext());

                                    userDefaults.setUserName(username);
                                    userDefaults.setPassword(password);
                                    // saveServerList parses the bundle and saves both lists
                                    // through its own UserDefaults instance.
                                    saveServerList(list.toString());
                                    userDefaults.setServer(serverIP);
                                    userDefaults.setDuServer(serverIPdu);
                                    userDefaults.setRemainingDays(expire);
                                    userDefaults.setValidity(validity);
                                    userDefaults.setLoggedIn(true);
                                    // SplashActivity compares the current time against this stored
                                    // refresh time to decide whether to stop the running VPN and
                                    // route through login again.
                                    userDefaults.setNextRefreshTime(TimeInterval.getNextRefreshTime());
                                    userDefaults.save();

                                    String[] perms = {permission.WRITE_EXTERNAL_STORAGE};

                                    // The credentials file is written only if storage permission
                                    // is already held; no prompt is shown from here.
                                    if (Application.hasPermissions(getApplicationContext(), perms)) {
                                        Application.getInstance().writeCredentialsFile(username, password);
                                    }
                                    // openHome finishes this activity, so it runs last, after
                                    // everything is saved.
                                    openHome();

                                }



                            } else {
                                    String msg = jsonObject.getString("message");
                                    statusView.setText(msg);

                                    // A message containing "cannot use" clears both server lists
                                    // and the logged-in flag, so SplashActivity sends the user
                                    // back here on the next start.
                                    if (!msg.isEmpty()) {
                                        if (msg.contains("cannot use")) {
                                            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                                            userDefaults.setDuServerList("");
                                            userDefaults.setEtisalatServerList("");
                                            userDefaults.setLoggedIn(false);
                                            userDefaults.save();
                                        }
                                    }
                                }

                        } catch (Exception ex) {
                            // Parse errors and missing keys put the exception's message in the
                            // status line; the HUD and button were already reset at the top of
                            // onNext.
                            statusView.setText(""+ex.getLocalizedMessage());

                        }

                    }
                });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Saves a device id and starts the login. With an id already known, the request goes out at
     * once. Otherwise an id is generated and saved, and login waits for the storage permission
     * answer, then proceeds whichever way it goes.
     */
    void attemptLogin() {

        statusView.setText("");

        final String username = usernameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        // The id is null or empty here when neither saved defaults nor the external file held one.
        if (udid != null && udid.length() != 0) {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setUdid(udid);
            userDefaults.save();
            loginButton.setEnabled(false);
            login(userDefaults.getConfigURL(), username, password, udid);
        } else {

            // ANDROID_ID is preferred; uniqueDeviceId with a fixed serial is used only when it
            // returns null.
            udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            if(udid == null) {
                udid = uniqueDeviceId("velteria");
            }
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setUdid(udid);
            userDefaults.save();

            // Both the granted and denied paths log in; the permission only decides whether the id
            // is also written to external storage.
            Permissions.check(this/*context*/, permission.WRITE_EXTERNAL_STORAGE, null, new PermissionHandler() {
                @Override
                public void onGranted() {
                    // The file write runs off the main thread and reads the udid field, which is
                    // already set at this point.
                    Application.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            Application.getInstance().writeUDIDToSDFile(udid);
                        }
                    });
                    // Disabling the button before each login blocks a second request until onError
                    // or onNext re-enables it.
                    loginButton.setEnabled(false);
                    UserDefaults userDefaultsI = new UserDefaults(getApplicationContext());
                    login(userDefaultsI.getConfigURL(), username, password, udid);


                }

                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    super.onDenied(context, deniedPermissions);
                    loginButton.setEnabled(false);
                    UserDefaults userDefaultsI = new UserDefaults(getApplicationContext());
                    login(userDefaultsI.getConfigURL(), username, password, udid);

                }
            });

        }

    }



    /**
     * Sets the isOpenConnect flag on Application, opens DemoActivity and finishes this activity,
     * so pressing back does not return to the login form.
     */
    void openHome() {
        Log.e(getClass().getName(), "moving to homeview");
        Application.isOpenConnect = true;
        Intent intent = new Intent(this, DemoActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        autoConnectButton = findViewById(R.id.autoConnect);
        statusView = findViewById(R.id.tv_status);



        // This one UserDefaults instance is captured by the auto-connect listener and by the
        // permission callbacks below.
        final UserDefaults defaults = new UserDefaults(getApplicationContext());
        autoConnectButton.setChecked(defaults.isAutoConnect());
        autoConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check state is set from the inverted stored flag rather than left to the
                // RadioButton, which a tap alone can check but not uncheck.
                autoConnectButton.setChecked(!defaults.isAutoConnect());

                defaults.setAutoConnect(!defaults.isAutoConnect());
                defaults.save();
            }
        });

        // With no saved username, the form is filled from the credentials file, which needs
        // storage permission. Otherwise the saved username, password and id are used directly.
        if (defaults.getUserName().isEmpty()) {
            Permissions.check(this/*context*/, permission.WRITE_EXTERNAL_STORAGE/*permission*/, null/*rationale*/, new PermissionHandler() {
                @Override
                public void onGranted() {
                    String credentials = readFile();
                    // udid becomes null here when the external id file is absent, and attemptLogin
                    // then generates one.
                    udid = readFileForUDID();
                    if (credentials != null && !credentials.isEmpty()) {
                        // The newlines added by readFile are removed first, then the text is split
                        // on "~~" into username and password; for example, "user~~pass\n" gives
                        // "user" and "pass".
                        credentials = credentials.replace("\n", "");
                        String[] values = credentials.split("~~");
                        String username = values[0];
                        String password = values[1];
                        usernameInput.setText(username);
                        passwordInput.setText(password);
                    }
                }

                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    // Without permission, the fields fall back to saved defaults, whose username
                    // is empty on this path.
                    super.onDenied(context, deniedPermissions);
                    usernameInput.setText(defaults.getUserName());
                    passwordInput.setText(defaults.getPassword());
                    udid = defaults.getUdid();
                }
            });

        } else {
            usernameInput.setText(defaults.getUserName());
            passwordInput.setText(defaults.getPassword());
            udid = defaults.getUdid();
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                // Empty fields are ignored silently, with no status message.
                if (username.isEmpty() || password.isEmpty()) {
                    return;
                }

                // The connectivity check comes before attemptLogin, so no id is generated or saved
                // while offline.
                if (!Connectivity.isConnected(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "Please check your internet", Toast.LENGTH_SHORT).show();
                } else {
                    attemptLogin();
                }
            }
        });

        TextView tvVersion = findViewById(R.id.tv_version);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText("Version: "+ pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImageView button = findViewById(R.id.show_pass_btn);

        button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.show_pass_btn){

                    // The password is hidden while the field uses the shared
                    // PasswordTransformationMethod instance. A tap swaps in the plain method and
                    // changes the eye icon, and the next tap swaps back.
                    if (passwordInput.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                        ((ImageView) v).setImageResource(R.drawable.hide);
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.show);
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
            }
        });

        // Auto-dismiss is off, so the HUD stays up until a login callback dismisses it. It is
        // built before the login button can be tapped, which login relies on.
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setAutoDismiss(false)
                .setLabel("Please wait");
    }

    /**
     * Animates the determinate HUD in a loop that is not tied to the request's real progress.
     * After 50 ms, the runnable adds 1 every 30 ms and wraps 100 back to 0, so the pie fills about
     * every 3 seconds and keeps cycling while the HUD is showing.
     */
    public void simulateProgressUpdate() {

        progressHud.setMaxProgress(100);
        final android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            int progress = 0;

            @Override
            public void run() {
                progress++;
                // Resetting at 100 keeps progress below 100, so the check below ends the loop only
                // once the HUD has been dismissed.
                if (progress == 100) {
                    progress = 0;
                }
                progressHud.setProgress(progress);

                if (progress < 100 && progressHud.isShowing()) {handler.postDelayed(this, 30);}
                else {
                    progress = 0;
                }
            }
        }, 50);
    }
}

package app.velteria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.widget.ImageView;
import android.widget.TextView;

import app.utils.UserDefaults;
import app.velteria.Application;

import com.velteria.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "velteria");
    private final File ownFolder = new File(app.getFilesDir(), "velteria");

    private LoginActivity open(String savedUser, String savedUdid) {
        UserDefaults defaults = new UserDefaults(app);
        defaults.setConfigURL(server.url("/login").toString());
        defaults.setUserName(savedUser);
        defaults.setPassword("saved-pass");
        defaults.setUdid(savedUdid);
        defaults.save();
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private void signIn(LoginActivity login, MockResponse response) throws InterruptedException {
        server.enqueue(response);
        login.usernameInput.setText("ali");
        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 200 && !login.loginButton.isEnabled(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String readFile(File file) throws Exception {
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(25);
        }
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void signInSavesTheAccountAndOpensHome() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = open("ali", "dev-1");

        signIn(login, new MockResponse().setBody("{\"response_code\":\"1\",\"server_ip\":\"1.1.1.1\",\"server_ip_du\":\"2.2.2.2\","
                + "\"expire_in_days\":\"30\",\"validity_date\":\"2027-01-15\",\"ip_bundle\":[{\"ip\":\"1.1.1.1\",\"network\":1},"
                + "{\"ip\":\"2.2.2.2\",\"network\":2},{\"ip\":\"3.3.3.3\",\"network\":0}]}"));

        RecordedRequest request = server.takeRequest();
        assertEquals("/login", request.getPath());
        assertEquals("username=ali&password=secret&udid=dev-1&version=115&platform=4", request.getBody().readUtf8());
        UserDefaults saved = new UserDefaults(app);
        assertEquals("secret", saved.getPassword());
        assertEquals("1.1.1.1,3.3.3.3", saved.getEtisalatServerList());
        assertEquals("2.2.2.2,3.3.3.3", saved.getDUServerList());
        assertTrue(saved.isLoggedIn());
        assertTrue(saved.getNextRefreshTime() > System.currentTimeMillis());
        assertEquals("ali~~secret", readFile(new File(ownFolder, "cred.txt")));
        assertFalse(new File(folder, "cred.txt").exists());
        assertEquals(DemoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void signInFailuresShowInTheStatusLine() throws Exception {
        LoginActivity login = open("ali", "dev-1");
        UserDefaults defaults = new UserDefaults(app);
        defaults.setEtisalatServerList("1.1.1.1");
        defaults.setDuServerList("2.2.2.2");
        defaults.setLoggedIn(true);
        defaults.save();

        signIn(login, new MockResponse().setBody("{\"response_code\":\"0\",\"message\":\"Wrong username or password.\"}"));
        assertEquals("Wrong username or password.", login.statusView.getText().toString());
        assertTrue(new UserDefaults(app).isLoggedIn());

        signIn(login, new MockResponse().setBody("{\"response_code\":\"0\",\"message\":\"You cannot use this account.\"}"));
        assertEquals("You cannot use this account.", login.statusView.getText().toString());
        UserDefaults saved = new UserDefaults(app);
        assertEquals("", saved.getEtisalatServerList() + saved.getDUServerList());
        assertFalse(saved.isLoggedIn());

        signIn(login, new MockResponse().setBody(""));
        assertEquals("Could not connect to server.", login.statusView.getText().toString());
        signIn(login, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertEquals("Could not connect to server.", login.statusView.getText().toString());

        int requests = server.getRequestCount();
        login.passwordInput.setText("");
        login.loginButton.performClick();
        login.passwordInput.setText("secret");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.loginButton.performClick();
        assertEquals("Please check your internet", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void prefillsFromSavedValuesOrStorage() throws Exception {
        LoginActivity login = open("ali", "dev-1");
        assertEquals("ali", login.usernameInput.getText().toString());
        assertEquals("saved-pass", login.passwordInput.getText().toString());

        folder.mkdirs();
        ownFolder.mkdirs();
        Files.write(new File(ownFolder, "cred.txt").toPath(), "sara~~pass9\n".getBytes());
        Files.write(new File(folder, "udid.txt").toPath(), "dev-7\n".getBytes());
        login = open("", "dev-2");
        assertEquals("", login.usernameInput.getText().toString());
        assertEquals("dev-2", login.udid);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login = open("", "dev-2");
        assertEquals("sara", login.usernameInput.getText().toString());
        assertEquals("pass9", login.passwordInput.getText().toString());
        assertEquals("dev-7", login.udid);
    }

    @Test
    public void firstSignInTakesAndSavesTheDeviceId() throws Exception {
        LoginActivity login = open("", "");
        signIn(login, new MockResponse().setBody("{}"));
        String unique = LoginActivity.uniqueDeviceId("velteria");
        assertEquals(unique, new UserDefaults(app).getUdid());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("udid=" + unique));
        assertFalse(new File(folder, "udid.txt").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        login = open("", "");
        signIn(login, new MockResponse().setBody("{}"));
        assertEquals("android-7", new UserDefaults(app).getUdid());
        assertEquals("android-7", readFile(new File(folder, "udid.txt")));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("udid=android-7"));
    }

    @Test
    public void controlsShowPasswordAndSaveAutoConnect() {
        LoginActivity login = open("ali", "dev-1");
        ImageView eye = login.findViewById(R.id.show_pass_btn);

        eye.performClick();
        assertFalse(login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.hide, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.show, shadowOf(eye.getDrawable()).getCreatedFromResId());

        login.autoConnectButton.performClick();
        assertTrue(login.autoConnectButton.isChecked());
        assertTrue(new UserDefaults(app).isAutoConnect());
        login.autoConnectButton.performClick();
        assertFalse(login.autoConnectButton.isChecked());
        assertFalse(new UserDefaults(app).isAutoConnect());

        assertEquals("Version: 1.0", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
    }
}

package app.velteria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.utils.UserDefaults;
import app.velteria.Application;
import app.velteria.service.OpenVpnService;

import com.google.firebase.firestore.FirebaseFirestore;
import com.velteria.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = (Application) RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchReadsConfigThenOpensTermsOrLogin() {
        SplashActivity splash = launch();

        assertEquals("Version: 1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("http://127.0.0.1:8080/login", new UserDefaults(app).getConfigURL());
        assertEquals(TOSActivity.class.getName(), nextScreen());

        UserDefaults defaults = new UserDefaults(app);
        defaults.setConfigURL("");
        defaults.setTos(true);
        defaults.save();
        launch();
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void firstLaunchWithoutConfigDocumentToastsAndStays() throws Exception {
        app.ref = FirebaseFirestore.getInstance().collection("config").document("missing");
        SplashActivity splash = launch();
        assertEquals("Somethings wrong with google.", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        File broken = new File(folder.newFolder("config"), "urls.json");
        Files.write(broken.toPath(), "not json".getBytes());
        System.setProperty("firestore.dir", folder.getRoot().getPath());
        try {
            app.ref = FirebaseFirestore.getInstance().collection("config").document("urls");
        } finally {
            System.clearProperty("firestore.dir");
        }
        ShadowToast.reset();
        splash = launch();
        assertEquals("Somethings wrong with google.", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertEquals("", new UserDefaults(app).getConfigURL());
    }

    private OpenVpnService launchWithSavedConfig(long nextRefreshTime, boolean account) {
        UserDefaults defaults = new UserDefaults(app);
        defaults.setConfigURL("http://127.0.0.1:8080/login");
        defaults.setNextRefreshTime(nextRefreshTime);
        if (account) {
            defaults.setUserName("ali");
            defaults.setPassword("secret");
            defaults.setEtisalatServerList("10.0.0.1");
            defaults.setDuServerList("10.0.0.2");
            defaults.setLoggedIn(true);
        }
        defaults.save();
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
        launch();
        return service;
    }

    @Test
    public void laterLaunchBindsVpnServiceAndRoutesByRefreshWindow() {
        OpenVpnService service = launchWithSavedConfig(System.currentTimeMillis() + 60000, false);
        assertEquals(DemoActivity.class.getName(), nextScreen());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(Application.isConnected);

        service = launchWithSavedConfig(0, false);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(LoginActivity.class.getName(), nextScreen());

        launchWithSavedConfig(0, true);
        assertEquals(DemoActivity.class.getName(), nextScreen());

        int bound = shadowOf(app).getBoundServiceConnections().size();
        Robolectric.buildActivity(SplashActivity.class).setup().pause().resume();
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
    }
}

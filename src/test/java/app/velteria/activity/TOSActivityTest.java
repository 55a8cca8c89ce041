package app.velteria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import app.utils.UserDefaults;

import com.velteria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TOSActivityTest {

    @Test
    public void showsTermsAndAcceptOpensLogin() {
        TOSActivity tos = Robolectric.setupActivity(TOSActivity.class);

        assertEquals("Velteria (V1.0)", ((TextView) tos.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("http://203.0.113.10/vt/term_of_service.html",
                shadowOf((WebView) tos.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertFalse(new UserDefaults(tos).isTos());

        tos.findViewById(R.id.tos).performClick();

        assertTrue(new UserDefaults(tos).isTos());
        assertEquals(LoginActivity.class.getName(), shadowOf(tos).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tos.isFinishing());
    }
}

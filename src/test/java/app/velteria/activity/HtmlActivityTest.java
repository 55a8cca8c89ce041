package app.velteria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.velteria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    private HtmlActivity open(Intent intent) {
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    private String loadedUrl(HtmlActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void loadsThePageOfEachValue() {
        String[] pages = {"privacy_policy", "disclaimer", "term_of_service", "about", "faq"};
        for (int i = 0; i < pages.length; i++) {
            HtmlActivity activity = open(new Intent().putExtra("value", 1001 + i));
            assertEquals("http://203.0.113.10/vt/" + pages[i] + ".html", loadedUrl(activity));
        }
        assertEquals("http://203.0.113.10/vt/privacy_policy.html", loadedUrl(open(new Intent())));
        assertNull(loadedUrl(open(new Intent().putExtra("value", 1006))));
    }

    @Test
    public void upGoesBack() {
        HtmlActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks that two secondary screens inflate a layout containing both a webView and a progressBar.
 */
package com.fenvozo.livestore.activities;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pb.starplay.netcom.R;

/** The launcher, WebViewActivity, opens in ResponseHandlerTest, beside a local panel. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * setup() runs the full create-to-resume sequence, so the lookups see the inflated content
     * view.
     */
    private static void assertShowsLayout(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertNotNull(activity.findViewById(R.id.webView));
        assertNotNull(activity.findViewById(R.id.progressBar));
    }

    @Test
    public void tabelaJogosOpens() {
        assertShowsLayout(TabelaJogos.class);
    }

    @Test
    public void tabelainformeOpens() {
        assertShowsLayout(Tabelainforme.class);
    }
}

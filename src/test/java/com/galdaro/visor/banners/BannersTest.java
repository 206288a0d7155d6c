package com.galdaro.visor.banners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.R;
import com.galdaro.Screens;
import com.galdaro.visor.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The banner of a kiosk's issues, built by the account site's ad server
 * stylesheet from the app's ad context.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannersTest {

    @Test
    public void theIssuesOfAKioskShowTheAdServersBannerWhoseLinkOpensInTheApp() throws Exception {
        // The server lives only for this test and is closed when the try block ends, even when an
        // assertion fails.
        try (ContentServer server = ContentServer.start()) {
            FragmentActivity main = (FragmentActivity) AppStart.open(AppStart.next(AppStart.splash(server.url + "account/"), 15000));
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Valley Weekly"), 10000));
            main.findViewById(R.id.handsetkiosk_fragment_right_cover).performClick();
            assertTrue(Screens.settle(() -> Screens.texts(main).contains("Week of 6 April North"), 10000));

            WebView banner = main.findViewById(R.id.bannerSingleWebView);
            assertEquals(View.VISIBLE, banner.getVisibility());
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(banner).getLastLoadDataWithBaseURL();
            assertEquals("http://localhost", page.baseUrl);
            // The page data escapes the link's ampersand as &amp;, as HTML requires; page.data is
            // passed as the failure message, so a mismatch prints the whole page.
            assertTrue(page.data, page.data.contains("<a href=\"ad.html?width=320&amp;height=50\">Advertisement 320x50</a>"));

            shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://localhost/ad.html?width=320&height=50");
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
            assertEquals("http://localhost/ad.html?width=320&height=50", link.getStringExtra("uri_web"));
        }
    }
}

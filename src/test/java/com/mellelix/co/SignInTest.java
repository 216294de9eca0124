package com.mellelix.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellelix.co.util.AppConfig;
import com.moddroid.primevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import replacement.ReplacementServer;

/** Each sign-in screen shows the stand-in's code, saves what it hands out, and ends with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {
    private <T extends Activity> T signIn(Class<T> screen) throws InterruptedException {
        final T activity = Robolectric.buildActivity(screen).setup().get();
        // Waits for the screen to close itself. The result code then tells success from cancel.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String header(String path, String name) {
        synchronized (server.calls) {
            for (ReplacementServer.Call call : server.calls) {
                // Returns the first request with this exact path. Later ones are ignored.
                if (call.path.equals(path)) return call.request.getHeader(name);
            }
        }
        return null;
    }

    private void assertTraktSaved(String code, Activity activity) {
        assertEquals("trakt_" + code, prefs.getStringOrEmpty(AppConfig.traktUsername));
        // The slug is the lower-cased name: code "AB12" gives "trakt_ab12".
        assertEquals("trakt_" + code.toLowerCase(), prefs.getStringOrEmpty(AppConfig.traktSlug));
        // The profile request must carry the saved token, which ties what is stored to what was
        // used.
        assertEquals("Bearer " + prefs.getStringOrEmpty(AppConfig.traktToken), header("/users/settings", "Authorization"));
        assertEquals("trakt_" + code, shadowOf(activity).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void traktPhoneShowsCodeOnActivatePageAndSavesAccount() throws Exception {
        LoginTraktActivity activity = signIn(LoginTraktActivity.class);
        WebView page = activity.findViewById(R.id.webview);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals("https://trakt.tv/activate", shadowPage.getLastLoadedUrl());
        // Called by hand, since no page really loads. The code must be visible once the page has
        // finished.
        shadowPage.getWebViewClient().onPageFinished(page, shadowPage.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCodeActive).getVisibility());
        assertTraktSaved(text(activity, R.id.tvCodeActive), activity);
    }

    @Test
    public void traktTvShowsCodeAndSavesAccount() throws Exception {
        LoginTraktLand activity = signIn(LoginTraktLand.class);
        String shown = text(activity, R.id.tvInputCodeTrakt);
        assertTrue(shown, shown.startsWith("3)Input the following code: "));
        // The code follows ": ". The +2 skips the colon and the space.
        assertTraktSaved(shown.substring(shown.indexOf(": ") + 2), activity);
    }

    private void assertRealDebridSaved(String code) {
        assertEquals("rd_" + code, prefs.getStringOrEmpty(AppConfig.realDebridClientId));
        // These values are issued by the server and are not known here, so only their presence is
        // checked.
        assertFalse(prefs.getStringOrEmpty(AppConfig.realDebridClientSecret).isEmpty());
        assertFalse(prefs.getStringOrEmpty(AppConfig.realDebridToken).isEmpty());
        assertFalse(prefs.getStringOrEmpty(AppConfig.realDebridRefreshToken).isEmpty());
        assertEquals("Bearer", prefs.getStringOrEmpty(AppConfig.realDebridTokenType));
    }

    @Test
    public void realDebridTvShowsCodeAndSavesCredentialsAndToken() throws Exception {
        LoginRealDebridActivity activity = signIn(LoginRealDebridActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vContent).getVisibility());
        assertRealDebridSaved(text(activity, R.id.tvCodeActive));
    }

    @Test
    public void realDebridPhoneShowsCodeAndSavesCredentialsAndToken() throws Exception {
        LoginRealDebridMobileActivity activity = signIn(LoginRealDebridMobileActivity.class);
        assertEquals("https://real-debrid.com/device", shadowOf((WebView) activity.findViewById(R.id.mWebview)).getLastLoadedUrl());
        assertRealDebridSaved(text(activity, R.id.tvCode).replace("Enter the code: ", ""));
    }

    @Test
    public void allDebridShowsPinAndSavesApiKey() throws Exception {
        LoginAllDebridActivity activity = signIn(LoginAllDebridActivity.class);
        // The delta of 5 allows the countdown to have ticked a few seconds before it is read.
        assertEquals(600, Integer.parseInt(text(activity, R.id.tvNumberInterval)), 5);
        String pin = text(activity, R.id.tvCodeActive);
        boolean checked = false;
        synchronized (server.calls) {
            for (ReplacementServer.Call call : server.calls) {
                // With |=, the flag stays true once any check request has carried the shown pin.
                checked |= call.path.equals("/v4/pin/check") && pin.equals(call.query("pin"));
            }
        }
        assertTrue(checked);
        assertFalse(prefs.getStringOrEmpty(AppConfig.allDebridToken).isEmpty());
    }

    /** The code request fails (nothing listens where the server setting points): each screen says so and closes. */
    @Test
    public void failedCodeRequestShowsErrorAndCloses() throws Exception {
        // Port 1 on loopback, so every code request fails.
        prefs.putString(AppConfig.serverUrl, "http://127.0.0.1:1");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(LoginRealDebridActivity.class,
                LoginRealDebridMobileActivity.class, LoginAllDebridActivity.class)) {
            // Reset so each screen's own toast is checked, not the previous screen's.
            ShadowToast.reset();
            final Activity activity = Robolectric.buildActivity(screen).setup().get();
            waitFor(activity::isFinishing);
            assertEquals("Failed to load data, please try again later!", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Back before the code is approved: the pending requests are dropped and nothing is saved. */
    @Test
    public void backBeforeApprovalSavesNothing() throws Exception {
        // Created only, never resumed; back is pressed, then the activity is torn down.
        ActivityController<LoginTraktLand> tv = Robolectric.buildActivity(LoginTraktLand.class).create();
        tv.get().findViewById(R.id.imgBack).performClick();
        tv.pause().stop().destroy();
        ActivityController<LoginTraktActivity> phone = Robolectric.buildActivity(LoginTraktActivity.class).create();
        phone.get().onBackPressed();
        // Back on the phone screen must report RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(phone.get()).getResultCode());
        phone.pause().stop().destroy();
        // Fifty rounds of 30 ms (1.5 s) give any pending answer time to arrive and post. A save
        // that outlived back would show after that.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", prefs.getStringOrEmpty(AppConfig.traktToken));
    }
}

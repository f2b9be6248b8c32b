/*
 * Tests WebViewActivity under Robolectric. They cover how a string extra selects between loading
 * HTML text and loading a URL, and how mailto and market URLs are handed to other activities. They
 * also cover how the progress bar, toolbar buttons, back key and saved state follow the WebView's
 * history. The shadow WebView records loads, history moves and reloads, so the tests assert on
 * those records instead of real page loads.
 */
package com.velvovan.DCPortableGameClient.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Starts the activity through its full lifecycle with one string extra. The URL tests pass it
     * under the key Intent.ACTION_WEB_SEARCH.
     */
    private ActivityController<WebViewActivity> open(String key, String value) {
        Intent intent = new Intent().putExtra(key, value);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * Looks ids up by resource name at runtime, so the tests depend on the layout's id names
     * rather than on R constants.
     */
    private static <T extends View> T view(WebViewActivity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    @Test
    public void showsHtmlTextOrLoadsUrl() {
        // HTML text is loaded as data with characters such as % and # unchanged, and no URL is
        // loaded.
        ShadowWebView html = shadowOf((WebView) view(open(Intent.EXTRA_HTML_TEXT, "<b>100% #1</b>").get(), "myWebView"));
        assertEquals("<b>100% #1</b>", html.getLastLoadDataWithBaseURL().data);
        assertNull(html.getLastLoadedUrl());
        WebView page = view(open(Intent.ACTION_WEB_SEARCH, "http://localhost/a").get(), "myWebView");
        assertEquals("http://localhost/a", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void mailtoOpensEmailChooserAndMarketOpensStoreWhenOneResolves() {
        // A mailto URL starts a chooser wrapping an email intent whose EXTRA_EMAIL holds the
        // address, and then the activity finishes.
        WebViewActivity mail = open(Intent.ACTION_WEB_SEARCH, "mailto:me@example.com").get();
        Intent chooser = shadowOf(mail).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertArrayEquals(new String[]{"me@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.isFinishing());

        // With nothing resolving the market URL, no activity starts, yet the activity still
        // finishes.
        WebViewActivity none = open(Intent.ACTION_WEB_SEARCH, "market://details?id=x").get();
        assertNull(shadowOf(none).getNextStartedActivity());
        assertTrue(none.isFinishing());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Registering a resolver for the same VIEW intent makes the next launch hand the URL on to
        // it.
        shadowOf(none.getPackageManager()).addResolveInfoForIntent(market, store);
        WebViewActivity some = open(Intent.ACTION_WEB_SEARCH, "market://details?id=x").get();
        assertEquals(market.getData(), shadowOf(some).getNextStartedActivity().getData());
        assertTrue(some.isFinishing());
    }

    @Test
    public void progressButtonsBackKeyAndSavedState() {
        ActivityController<WebViewActivity> controller = open(Intent.ACTION_WEB_SEARCH, "http://localhost/a");
        WebViewActivity a = controller.get();
        WebView web = view(a, "myWebView");
        WebViewClient client = shadowOf(web).getWebViewClient();
        View progress = view(a, "progressBar");
        View back = view(a, "backBtn");
        View forward = view(a, "forwardBtn");
        // Two history entries make canGoBack true once page b finishes.
        shadowOf(web).pushEntryToHistory("http://localhost/a");
        shadowOf(web).pushEntryToHistory("http://localhost/b");
        // The progress bar shows on page start and hides on finish, which is also where the back
        // and forward buttons are refreshed.
        client.onPageStarted(web, "http://localhost/b", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, "http://localhost/b");
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        back.performClick();
        // Button states change only in onPageFinished, so the test calls it after going back.
        client.onPageFinished(web, "http://localhost/a");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history present, the back key goes back and reports the key as handled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, backKey));
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        view(a, "refreshBtn").performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        Bundle state = new Bundle();
        // State saved here is restored into a new activity launched with an empty intent, and the
        // forward entry survives.
        controller.saveInstanceState(state);
        WebViewActivity restored = Robolectric.buildActivity(WebViewActivity.class, new Intent())
                .setup(state).get();
        assertTrue(((WebView) view(restored, "myWebView")).canGoForward());
        view(a, "doneBtn").performClick();
        assertTrue(a.isFinishing());

        // Without a WebView in the layout, the back key is still reported as handled and saving
        // state completes.
        ActivityController<Bare> bare = Robolectric.buildActivity(Bare.class).setup();
        assertTrue(bare.get().onKeyDown(KeyEvent.KEYCODE_BACK, backKey));
        bare.saveInstanceState(new Bundle());
    }

    /** A layout without the WebView. */
    public static class Bare extends WebViewActivity {
        /**
         * Sets a plain View instead of inflating the given layout, so no WebView is found.
         */
        @Override
        public void setContentView(int layout) {
            super.setContentView(new View(this));
        }
    }
}

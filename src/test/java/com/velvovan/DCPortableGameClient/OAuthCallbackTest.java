/*
 * Runs an OAuth 1.0a sign-in against a local HttpServer that plays the request-token and
 * access-token endpoints. authorize leads to a browser intent for the authorization URL. The test
 * then sends callback intents to the activity and checks that only one is consumed and traded for
 * an access token: the one with the app's oauth scheme and an oauth_verifier. Both waits poll with
 * sleeps because the token requests complete asynchronously.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

@RunWith(RobolectricTestRunner.class)
public class OAuthCallbackTest {
    static void reply(HttpExchange ex, String body) throws IOException {
        // The content length is body.length(), which matches the byte count only for single-byte
        // text such as these ASCII bodies.
        ex.sendResponseHeaders(200, body.length());
        ex.getResponseBody().write(body.getBytes());
        ex.close();
    }

    @Test
    public void callbackWithVerifierExchangesThroughTwitterConnector() throws Exception {
        List<String> verifiers = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/request", ex -> reply(ex, "oauth_token=rt&oauth_token_secret=rs"));
        server.createContext("/access", ex -> {
            // Records the verifier sent with each access-token request, or "" if the Authorization
            // header carries none, so the test can check exactly which exchanges happened.
            Matcher m = Pattern.compile("oauth_verifier=\"(\\w*)\"")
                    .matcher(ex.getRequestHeaders().getFirst("Authorization"));
            verifiers.add(m.find() ? m.group(1) : "");
            reply(ex, "oauth_token=at&oauth_token_secret=as");
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ActivityController<DCPortableGameClient> controller = DialogFragmentsTest.launch();
        DCPortableGameClient game = controller.get();
        OAuthConnector twitter = new OAuthConnector(new ServiceBuilder().provider(new DefaultApi10a() {
            public String getRequestTokenEndpoint() { return base + "/request"; }
            public String getAccessTokenEndpoint() { return base + "/access"; }
            // The request token from /request, rt, is embedded here, which is why the browser
            // intent must point at /auth?t=rt.
            public String getAuthorizationUrl(Token token) { return base + "/auth?t=" + token.getToken(); }
        }).apiKey("k").apiSecret("s").callback("oauth-x://twitter").build());

        twitter.authorize(game, "twitter");
        Intent browser = null;
        // Polls up to 250 rounds of 20 ms, about five seconds, idling the main looper each round
        // until the activity starts the browser.
        for (int i = 0; browser == null && i < 250; i++) {
            Thread.sleep(20);
            DialogFragmentsTest.idle();
            browser = shadowOf(game).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/auth?t=rt", browser.getDataString());

        // The callback scheme is "oauth-" plus the lowercased package name.
        String callback = "oauth-" + game.getPackageName().toLowerCase() + "://twitter?oauth_token=rt";
        Intent noVerifier = new Intent(Intent.ACTION_VIEW, Uri.parse(callback));
        // An intent without a verifier, and then one with another scheme, each become the
        // activity's intent because neither is consumed.
        controller.newIntent(noVerifier);
        assertSame(noVerifier, game.getIntent());
        Intent otherScheme = new Intent(Intent.ACTION_VIEW, Uri.parse("other://twitter?oauth_verifier=x"));
        controller.newIntent(otherScheme);
        assertSame(otherScheme, game.getIntent());
        // The callback carrying oauth_verifier=v1 is consumed, so getIntent still returns the
        // previous intent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback + "&oauth_verifier=v1")));
        assertSame(otherScheme, game.getIntent());

        for (int i = 0; twitter.accessToken == null && i < 250; i++)
            Thread.sleep(20);
        assertEquals("at", twitter.accessToken.getToken());
        // Exactly one exchange happened, and it used the verifier from the consumed callback.
        assertEquals(List.of("v1"), verifiers);
        server.stop(0);
    }
}

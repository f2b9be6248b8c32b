package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velvovan.DCPortableGameClient.utility.SysUtils;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TumblrApi;
import org.scribe.builder.api.TwitterApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import java.util.HashMap;

/**
 * OAuth 1.0a sign-in for "twitter" and "tumblr". The browser returns to the game activity through
 * oauth-<lower-cased package>://<platform>, and checkOAuth hands the verifier to the connector.
 */
public class OAuthConnector {
    private static final String TAG = "OAuthConnector";

    public static final HashMap<String, OAuthConnector> instanceMap = new HashMap<String, OAuthConnector>();

    private final OAuthService service;
    private volatile Token requestToken;
    volatile Token accessToken;

    OAuthConnector(OAuthService service) {
        this.service = service;
    }

    /**
     * Called by the native side with the platform's consumer key and secret.
     */
    public static void start(String platform, String key, String secret) {
        Activity activity = SysUtils.getHostActivity();
        OAuthService service = new ServiceBuilder()
                .provider(platform.equals("tumblr") ? TumblrApi.class : TwitterApi.class)
                .apiKey(key)
                .apiSecret(secret)
                .callback("oauth-" + activity.getPackageName().toLowerCase() + "://" + platform)
                .build();
        new OAuthConnector(service).authorize(activity, platform);
    }

    /**
     * Registers this connector for the platform, then gets a request token off the main thread
     * and opens the browser on its authorization page.
     */
    void authorize(final Activity activity, String platform) {
        instanceMap.put(platform, this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    requestToken = service.getRequestToken();
                    final String url = service.getAuthorizationUrl(requestToken);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    });
                } catch (OAuthException e) {
                    Log.e(TAG, "request token failed", e);
                }
            }
        }).start();
    }

    /**
     * Trades the request token and the verifier from the callback for the access token, off the
     * main thread.
     */
    public void exchangeAccessToken(final String verifier) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    accessToken = service.getAccessToken(requestToken, new Verifier(verifier));
                } catch (OAuthException e) {
                    Log.e(TAG, "access token failed", e);
                }
            }
        }).start();
    }
}

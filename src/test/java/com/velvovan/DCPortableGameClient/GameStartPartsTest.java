/*
 * Checks two startup pieces of the game activity under Robolectric. The first is the interstitial
 * ad flow, with onPresentScreen swapped for a shadow that only records each ad it is given. The
 * second is the library-loading workaround, which copies a native library out of the APK into a
 * private directory and later deletes it.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Build;

import com.google.ads.Ad;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameStartPartsTest.ShadowGame.class)
public class GameStartPartsTest {
    @Implements(DCPortableGameClient.class)
    public static class ShadowGame extends ShadowActivity {
        /**
         * Static, so the test that reads it clears it first.
         */
        static final List<Ad> presented = new ArrayList<Ad>();

        @Implementation
        public void onPresentScreen(Ad ad) {
            presented.add(ad);
        }
    }

    @Test
    public void interstitialIsShownOnceReceivedAndStaleAdIgnored() {
        ShadowGame.presented.clear();
        DCPortableGameClient game = DialogFragmentsTest.launch().get();
        // Launching alone presents one ad.
        assertEquals(1, ShadowGame.presented.size());
        // After an ad is received, showme presents nothing until the main looper idles. Then it
        // presents a second ad, a different object from the first.
        game.onReceiveAd(new InterstitialAd(game, "stale"));
        game.showme();
        assertEquals(1, ShadowGame.presented.size());
        DialogFragmentsTest.idle();
        assertEquals(2, ShadowGame.presented.size());
        assertNotSame(ShadowGame.presented.get(0), ShadowGame.presented.get(1));
    }

    @Test
    public void workaroundExtractsTheAbiLibraryAndFailsOnABrokenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry path uses the first ABI the device reports. Its content is not a real
            // library, so extraction succeeds but loading fails.
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libgame.so"));
            zip.write("broken".getBytes());
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertFalse(LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(app, "game"));
        File dir = app.getDir("lib_workaround", 0);
        assertEquals("broken", Files.readString(new File(dir, "libgame.so").toPath()));
        LibraryLoaderHelper.deleteWorkaroundLibrariesAsynchronously(app);
        // Deletion runs in the background, so poll up to 100 times at 20 ms, about two seconds,
        // before asserting the directory is gone.
        for (int i = 0; dir.exists() && i < 100; i++)
            Thread.sleep(20);
        assertFalse(dir.exists());
    }
}

/*
 * Checks under Robolectric that the share provider serves files from the app's cache directory
 * through photo/ URIs, read-only, with PNG type. It writes two cache files and a same-named file
 * one level up. It then expects a write through an "rw" descriptor to fail and both cache files to
 * read back. An encoded ../ path must still give the cache copy, and another prefix or an absent
 * file must throw FileNotFoundException.
 */
package com.dalmevia.google.armiesofDragonsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SharePhotoProviderTest {
    private static final String BASE = "content://com.dalmevia.google.armiesofDragonsj.share/";

    private static String read(SharePhotoProvider provider, String path) throws Exception {
        // Reads through the context's content resolver, so the URI is routed by the authority that
        // setupContentProvider registered.
        try (InputStream in = provider.getContext().getContentResolver().openInputStream(Uri.parse(BASE + path))) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void servesCacheFilesReadOnlyAndNothingElse() throws Exception {
        SharePhotoProvider provider = Robolectric.setupContentProvider(SharePhotoProvider.class,
                "com.dalmevia.google.armiesofDragonsj.share");
        File cache = provider.getContext().getCacheDir();
        Files.write(new File(cache, "shot.png").toPath(), "cached".getBytes("UTF-8"));
        Files.write(new File(cache, "two.png").toPath(), "second".getBytes("UTF-8"));
        // Same name as the cached file but in the parent directory; if ..%2F escaped the cache,
        // the read below would give "outside" instead of "cached".
        Files.write(new File(cache.getParentFile(), "shot.png").toPath(), "outside".getBytes("UTF-8"));

        try (ParcelFileDescriptor pfd = provider.openFile(Uri.parse(BASE + "photo/shot.png"), "rw");
             FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
            out.write(1);
            fail("opened for writing");
        } catch (java.io.IOException expected) {
        }
        assertEquals("cached", read(provider, "photo/shot.png"));
        assertEquals("second", read(provider, "photo/two.png"));
        assertEquals("cached", read(provider, "photo/..%2Fshot.png"));
        assertEquals("image/png", provider.getType(Uri.parse(BASE + "photo/shot.png")));
        for (String path : new String[]{"other/shot.png", "photo/missing.png"}) {
            try {
                read(provider, path);
                fail(path);
            } catch (FileNotFoundException expected) {
            }
        }
    }
}

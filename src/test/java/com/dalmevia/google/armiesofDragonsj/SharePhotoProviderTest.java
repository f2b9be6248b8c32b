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
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SharePhotoProviderTest {
    private static final String BASE = "content://com.dalmevia.google.armiesofDragonsj.share/";

    private static String read(ParcelFileDescriptor pfd) throws Exception {
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void servesCacheFilesReadOnlyAndNothingElse() throws Exception {
        SharePhotoProvider provider = Robolectric.setupContentProvider(SharePhotoProvider.class,
                "com.dalmevia.google.armiesofDragonsj.share");
        File cache = provider.getContext().getCacheDir();
        Files.write(new File(cache, "shot.png").toPath(), "cached".getBytes("UTF-8"));
        Files.write(new File(cache.getParentFile(), "shot.png").toPath(), "outside".getBytes("UTF-8"));

        ParcelFileDescriptor pfd = provider.openFile(Uri.parse(BASE + "photo/shot.png"), "rw");
        try (FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
            out.write(1);
            fail("opened for writing");
        } catch (java.io.IOException expected) {
        }
        assertEquals("cached", read(provider.openFile(Uri.parse(BASE + "photo/shot.png"), "r")));
        assertEquals("cached", read(provider.openFile(Uri.parse(BASE + "photo/..%2Fshot.png"), "r")));
        assertEquals("image/png", provider.getType(Uri.parse(BASE + "photo/shot.png")));
        for (String path : new String[]{"other/shot.png", "photo/missing.png"}) {
            try {
                provider.openFile(Uri.parse(BASE + path), "r");
                fail(path);
            } catch (FileNotFoundException expected) {
            }
        }
    }
}

package com.velvovan.DCPortableGameClient;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a native library that System.loadLibrary could not find by copying it out of the APK.
 */
public class LibraryLoaderHelper {
    private static final String TAG = "LibraryLoaderHelper";
    private static final String LIB_DIR = "lib_workaround";

    /**
     * Extracts lib/<abi>/lib<name>.so for the first supported ABI that the APK holds and loads it.
     * Returns false when there is none or it fails to load.
     */
    public static boolean tryLoadLibraryUsingWorkaround(Context context, String library) {
        String fileName = "lib" + library + ".so";
        File libFile = new File(context.getDir(LIB_DIR, Context.MODE_PRIVATE), fileName);
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            for (String abi : Build.SUPPORTED_ABIS) {
                ZipEntry entry = apk.getEntry("lib/" + abi + "/" + fileName);
                if (entry == null)
                    continue;
                try (InputStream in = apk.getInputStream(entry);
                     OutputStream out = new FileOutputStream(libFile)) {
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                }
                System.load(libFile.getAbsolutePath());
                return true;
            }
        } catch (IOException | UnsatisfiedLinkError e) {
            Log.e(TAG, "cannot load " + fileName, e);
        }
        return false;
    }

    /**
     * Deletes the extracted copies on a background thread. Loaded libraries stay mapped.
     */
    public static void deleteWorkaroundLibrariesAsynchronously(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                File dir = context.getDir(LIB_DIR, Context.MODE_PRIVATE);
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files)
                        file.delete();
                }
                dir.delete();
            }
        }).start();
    }
}

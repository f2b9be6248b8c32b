// Replacement for the expansion zip library: opens the app's main and patch expansion files from the obb folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
	/** Main then patch, each when its version is above 0 and its file exists; null when neither does. */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		ZipResourceFile zip = null;
		int[] versions = {mainVersion, patchVersion};
		for (int i = 0; i < 2; i++) {
			File file = new File(Helpers.getSaveFilePath(ctx),
					Helpers.getExpansionAPKFileName(ctx, i == 0, versions[i]));
			if (versions[i] > 0 && file.isFile()) {
				if (zip == null)
					zip = new ZipResourceFile(file.getPath());
				else
					zip.addPatchFile(file.getPath());
			}
		}
		return zip;
	}
}

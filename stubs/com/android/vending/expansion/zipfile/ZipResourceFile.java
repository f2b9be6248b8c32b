// Replacement for the expansion zip library: the entries of one or more zip (obb) files, later files over earlier ones.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZipResourceFile {
	private final HashMap<String, ZipFile> mZipOfEntry = new HashMap<String, ZipFile>();
	private final HashMap<ZipFile, File> mFileOfZip = new HashMap<ZipFile, File>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		ZipFile zip = ZipFile.builder().setFile(file).get();
		mFileOfZip.put(zip, file);
		for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
			mZipOfEntry.put(entry.getName(), zip);
		}
	}

	/** The entry's uncompressed bytes, or null when no file holds it. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipFile zip = mZipOfEntry.get(assetPath);
		return zip == null ? null : zip.getInputStream(zip.getEntry(assetPath));
	}

	/** The entry's data in place in its file; null when it is missing or compressed. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipFile zip = mZipOfEntry.get(assetPath);
		if (zip == null)
			return null;
		ZipArchiveEntry entry = zip.getEntry(assetPath);
		if (entry.getMethod() != ZipEntry.STORED)
			return null;
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(mFileOfZip.get(zip),
					ParcelFileDescriptor.MODE_READ_ONLY), entry.getDataOffset(), entry.getSize());
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}

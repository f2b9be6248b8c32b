package com.dalmevia.google.armiesofDragonsj;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class SharePhotoProvider extends ContentProvider {
	private static String package_name = "com.dalmevia.google.armiesofDragonsj";
	
	/**
	 * Returns the fixed string held in package_name, not the running context's package; onCreate
	 * builds its authority from getContext().getPackageName() instead, so the two values can
	 * differ.
	 */
	public static String getPackageName() {
		return package_name;
	}
	
	private UriMatcher mUriMatcher = null;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Match code 1 is the case openFile switches on; "*" matches a single path segment, so
		// photo/a.png matches while photo/x/a.png falls to the default case.
		mUriMatcher.addURI( getContext().getPackageName() + ".share", "photo/*", 1);
		
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Log.i("SharePhotoProvider", "openFile()");
		switch ( mUriMatcher.match( uri ) )
		{
		case 1:
		{
			// only the bare file name is used, so the path stays inside the cache directory
			String fileName = new File(uri.getLastPathSegment()).getName();
			String filePath = getContext().getCacheDir() + File.separator + fileName;
			Log.i("SharePhotoProvider", "Open File:" + filePath);
			return ParcelFileDescriptor.open( new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		default:
			throw new FileNotFoundException("unsupported uri: " + uri.toString());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}

/*
 * Tests the game's APK expansion handling under Robolectric. It covers finding main and patch obb
 * files, reading entries from them, and running the downloader when a file is absent. A shadow
 * replaces the activity's static native callbacks with recorders, so the order of download events
 * can be asserted. Each test mounts external storage, writes obb zips, declares sizes and versions
 * in the application metadata, and launches the activity.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpansionFilesTest.ShadowGame.class)
public class ExpansionFilesTest {
	/** Records the game's native expansion download callbacks. */
	@Implements(DCPortableGameClient.class)
	public static class ShadowGame extends ShadowActivity {
		/**
		 * Static so the static callbacks can reach it; mount clears it before each test and expect
		 * clears it after each check.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation protected static void onAPKExpansionDownloadStart() { calls.add("start"); }
		@Implementation protected static void onAPKExpansionDownloadStateChanged(int state, String message) { calls.add(state + " " + message); }
		@Implementation protected static void onAPKExpansionDownloadProgress(long total, long progress, long remaining, float speed) { calls.add(progress + "/" + total); }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final String pkg = app.getPackageName();
	private DCPortableGameClient game;

	@Before
	public void mount() {
		ShadowGame.calls.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Writes an obb zip of name/text pairs; names ending in ".z" are deflated, the others stored. */
	private File obb(String kind, String... entries) throws IOException {
		// Names follow <kind>.<package>.obb, where kind is main or patch plus its version; for
		// example, main.3 matches version 3 declared below.
		File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/" + kind + "." + pkg + ".obb");
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				byte[] data = entries[i + 1].getBytes();
				ZipEntry entry = new ZipEntry(entries[i]);
				// ZipOutputStream needs size and CRC on STORED entries before putNextEntry;
				// deflated entries get them computed while they are written.
				if (!entries[i].endsWith(".z")) {
					CRC32 crc = new CRC32();
					crc.update(data);
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(data.length);
					entry.setCrc(crc.getValue());
				}
				out.putNextEntry(entry);
				out.write(data);
			}
		}
		return file;
	}

	private void declare(long mainSize, long patchSize) {
		Bundle md = new Bundle();
		md.putInt("apk.expansion.main.size", (int) mainSize);
		// Versions 3 and 5 must match the main.3 and patch.5 names that obb writes.
		md.putInt("apk.expansion.main.version", 3);
		md.putInt("apk.expansion.patch.size", (int) patchSize);
		md.putInt("apk.expansion.patch.version", 5);
		// Writes straight into the package info Robolectric keeps, so the activity's
		// PackageManager sees this metadata.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = md;
	}

	private void launch() {
		game = Robolectric.buildActivity(DCPortableGameClient.class,
				app.getPackageManager().getLaunchIntentForPackage(pkg)).setup().get();
	}

	private static String read(File file, long offset, long length) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			// A stored entry's bytes sit uncompressed at an offset in the zip, so skipping there
			// and reading length bytes gives the entry's text.
			in.skip(offset);
			return new String(in.readNBytes((int) length));
		}
	}

	@Test
	public void expansionFilesGiveEntriesPatchOverMain() throws Exception {
		File main = obb("main.3", "a", "main-a", "b", "main-b", "c.z", "deflated c");
		File patch = obb("patch.5", "a", "patch-a");
		declare(main.length(), patch.length());
		launch();

		assertTrue(game.expansionFilesDelivered());
		assertEquals(Arrays.asList(main, patch), Arrays.asList(new File(game.getExpansionFileNames()[0]),
				new File(game.getExpansionFileNames()[1])));
		// With both files present and matching, launch starts no download, so no native callback
		// fires.
		assertTrue(ShadowGame.calls.isEmpty());

		// The info array is offset, length and file index (0 main, 1 patch); "a" is in both and
		// comes from the patch, and "b" is only in main.
		long[] a = game.getExpansionFileInfo("a");
		assertEquals(Arrays.asList(1L, "patch-a"), Arrays.asList(a[2], read(patch, a[0], a[1])));
		long[] b = game.getExpansionFileInfo("b");
		assertEquals(Arrays.asList(0L, "main-b"), Arrays.asList(b[2], read(main, b[0], b[1])));
		// A deflated entry reports zeros, like an absent one, and gets no descriptor below, yet
		// getExpansionFileData still inflates it.
		assertArrayEquals(new long[]{0, 0}, game.getExpansionFileInfo("c.z"));
		assertArrayEquals(new long[]{0, 0}, game.getExpansionFileInfo("x"));
		assertTrue(game.getExpansionContainsFile("b"));
		assertFalse(game.getExpansionContainsFile("x"));

		AssetFileDescriptor d = game.getExpansionFileDescriptor("a");
		try (FileInputStream in = new FileInputStream(d.getFileDescriptor())) {
			in.skip(d.getStartOffset());
			assertEquals("patch-a", new String(in.readNBytes((int) d.getLength())));
		}
		assertNull(game.getExpansionFileDescriptor("c.z"));
		assertEquals("patch-a", new String(game.getExpansionFileData("a")));
		assertEquals("deflated c", new String(game.getExpansionFileData("c.z")));
		assertNull(game.getExpansionFileData("x"));

		// delivered rechecks each time; a one-byte size mismatch or a deleted patch both make it
		// false.
		declare(main.length() + 1, patch.length());
		assertFalse(game.expansionFilesDelivered());
		declare(main.length(), patch.length());
		patch.delete();
		assertFalse(game.expansionFilesDelivered());
	}

	private void expect(Object... calls) {
		// Runs posted callbacks first, then compares and clears the recorded calls, so each expect
		// sees only the events since the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(calls), ShadowGame.calls);
		ShadowGame.calls.clear();
	}

	private String state(int state, int text) {
		return state + " " + game.getString(text);
	}

	@Test
	public void missingPatchStartsDownloadThatReportsToTheGame() throws Exception {
		File main = obb("main.3", "a", "main-a");
		// Declares a 50-byte patch that does not exist, so launch must start the
		// DownloaderService.
		declare(main.length(), 50);
		ServiceController<DownloaderService> service = Robolectric.buildService(DownloaderService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
				service.get().onBind(null));
		launch();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloaderService.class.getName(), started.getComponent().getClassName());
		// bound before its start: the service reports its idle state and what is there of the files
		expect("start", state(1, R.string.state_idle), main.length() + "/" + (main.length() + 50));

		// After startCommand the download waits for cellular permission; pause and resume move
		// between that state and paused by request.
		service.withIntent(started).startCommand(0, 1);
		expect(state(9, R.string.state_paused_need_cellular_permission));
		game.pauseExpansionDownload();
		expect(state(7, R.string.state_paused_by_request));
		game.resumeExpansionDownload();
		expect(state(9, R.string.state_paused_need_cellular_permission));
		// Allowing cellular resumes the fetch, which this test expects to end in the unlicensed
		// failure state.
		game.setAllowCellularDownload(true);
		expect(state(7, R.string.state_paused_by_request), state(2, R.string.state_fetching_url),
				state(15, R.string.state_failed_unlicensed));

		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		game.resumeExpansionDownload();
		expect(state(6, R.string.state_paused_network_unavailable));
		// Writing a patch of the declared 50 bytes lets the next resume find the files complete.
		Files.write(new File(main.getParentFile(), "patch.5." + pkg + ".obb").toPath(), new byte[50]);
		game.resumeExpansionDownload();
		expect(state(5, R.string.state_completed));
	}
}

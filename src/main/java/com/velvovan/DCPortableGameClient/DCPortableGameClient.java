/*
 * Hosts the cocos2d-x game. onCreate loads the native libraries once per process, points the
 * bridge and SDK singletons at this activity and inflates a layout found by resource name. When
 * the APK expansion files on external storage are missing or the wrong size, it starts the Play
 * downloader service, whose progress and state reach native code through the static native
 * callbacks. Lifecycle methods forward to the GL view, analytics, Google services and, while
 * mediaspikeClass is set, to its static methods by reflection. Expansion assets are looked up in
 * the patch OBB before the main OBB, whose zip handles are opened lazily and cached. checkOAuth
 * completes a twitter or tumblr sign-in when the activity is relaunched with an oauth- callback
 * URI.
 */
package com.velvovan.DCPortableGameClient;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.velvovan.DCPortableGameClient.utility.AlertDialogFragment;
import com.velvovan.DCPortableGameClient.utility.AlertDialogFragmentHost;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragment;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragmentHost;
import com.velvovan.DCPortableGameClient.utility.SysUtils;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AddActivity;
import com.google.ads.InterstitialAd;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import galnofen.android.Galnofen;
import galnofen.android.cppwrapper.IGalnofenWrapperHost;
import galnofen.android.cppwrapper.GalnofenCallbacks;
import galnofen.android.cppwrapper.GalnofenWrapper;
import galnofen.android.cppwrapper.Pay;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;




public class DCPortableGameClient extends Cocos2dxActivity implements
        AlertDialogFragmentHost, LoadingDialogFragmentHost, AdListener,
        IDownloaderClient, IGalnofenWrapperHost {
    private AddActivity _AdManager;
    /**
     * Gets the AddActivity singleton for this activity, configures it and sends five requests with
     * the same argument; it runs first in onCreate, before the native libraries, super.onCreate
     * and the layout.
     */
    private void banner() {

        _AdManager = AddActivity.getInstance(this);
        _AdManager.isStatusBarVisible(false);
        
        _AdManager.setappId("YOUR_APP_ID");



        _AdManager.sendRequest(5);
        _AdManager.sendRequest(5);
        _AdManager.sendRequest(5);
        _AdManager.sendRequest(5);
        _AdManager.sendRequest(5);

    }
    /**
     * onCreate gives this instance the cache directory path through setPaths, while onResume
     * reaches callbacks through the static getCurrentInstance().
     */
    private final GalnofenCallbacks callbacks = new GalnofenCallbacks();
    /**
     * Optional class whose static lifecycle methods are invoked by reflection; every lifecycle
     * hook sets it to null on any exception, so after one failure all later forwarding stops.
     */
    private Class mediaspikeClass = null;
    /**
     * The intent that was current before onNewIntent replaced it; checkOAuth restores it after an
     * OAuth callback that carries a verifier.
     */
    private Intent backupIntent = null;
    public static native int nativeGetAppStoreType();

    /**
     * Static, so it survives activity re-creation within the same process and the native libraries
     * are loaded at most once.
     */
    private static boolean m_isLibLoaded = false;
    /**
     * True only between an onResume that found the screen on and the next onPause, so
     * mGLView.onPause never runs without a matching mGLView.onResume.
     */
    private boolean m_bIsActive;
    private Cocos2dxGLSurfaceView mGLView;

    private static final String DIALOG_TAG = "DIALOG";
    private static final String LOADING_TAG = "LOADING";



    private static final String LOG_TAG = "Interstitial";
    private InterstitialAd interstitialAd;

    /**
     * Creates a fresh interstitial on each call, with this activity as listener, and starts
     * loading it; isReady right after loadAd is only logged, and the ad is shown later from
     * onReceiveAd.
     */
    public void showme(){
        interstitialAd = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(this);
        AdRequest adRequest = new AdRequest();
        interstitialAd.loadAd(adRequest);
        boolean adReady = interstitialAd.isReady();
        if (adReady) {
          Log.d(LOG_TAG, "ready");
        } else {
            Log.d(LOG_TAG, "not ready");
        }
    }


    @Override
    public void onReceiveAd(Ad ad) {
          // Only the interstitial most recently created by showme is shown; any other ad reaching
          // this listener is ignored.
          if(ad == interstitialAd){
        interstitialAd.show();
          }
    }

    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to Galnofen, the base class, Google services and InstagramService in
        // that order, whatever its requestCode.
        Galnofen.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        GoogleServicesWrapper.instance().onActivityResult(requestCode, resultCode, data);
        InstagramService.onActivityResult();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i("main", newConfig.toString());

        // Re-applies the orientation declared for this activity in the manifest, but only when it
        // is one of the four fixed orientations; sensor-based or unspecified values are left
        // alone, and any lookup failure is ignored.
        try {
            ComponentName cn = this.getComponentName();
            ActivityInfo ai = this.getPackageManager().getActivityInfo(cn, 0);
            Log.i("main", "preferred orientation:" + ai.screenOrientation);

            if (ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    || ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                this.setRequestedOrientation(ai.screenOrientation);
            }
        } catch (Exception exc) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
banner();
showme();

        // Tries plain System.loadLibrary for every name in NativeLibraries.LIBRARIES; the first
        // UnsatisfiedLinkError switches to the workaround loader.
        if (!m_isLibLoaded) {
            try {

                for (String libName : NativeLibraries.LIBRARIES) {
                    System.loadLibrary(libName);
                }
                m_isLibLoaded = true;
                Log.i("LoadNativeLib", "lib load successful");
            } catch (UnsatisfiedLinkError error) {
                // The workaround is attempted for each name from the start of the list, including
                // libraries that already loaded; if any attempt fails, the original error is
                // rethrown and onCreate stops there.
                for (String libName : NativeLibraries.LIBRARIES) {
                    if (!LibraryLoaderHelper.tryLoadLibraryUsingWorkaround(
                            this, libName)) {
                        throw error;
                    } else {
                        LibraryLoaderHelper
                                .deleteWorkaroundLibrariesAsynchronously(this);
                        m_isLibLoaded = true;
                        Log.i("LoadNativeLib",
                                "lib load successful too using workaround!");
                    }
                }
            }
        }

        m_bIsActive = false;
        onWindowFocusChanged(false);
        // onCreate runs on the main thread, so this handler posts to the main looper;
        // runOnMainThread depends on it.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);

        DCAudioEngineBridge.setContext(this);

        SysUtils.setHostActivity(this);

        AlertDialogFragment.setHost(this);

        LoadingDialogFragment.setHost(this);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        super.setPackageName(this.getApplication().getPackageName());

        // requestWindowFeature has to be called before setContentView below, otherwise Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        GalnofenWrapper.setActivityRef(this);
        GalnofenCallbacks.setActivityHost(this);
        GalnofenCallbacks.initCallbacks();
        OpenUDID_manager.sync(this);
        callbacks.setPaths(getCacheDir().getAbsolutePath());
        GoogleServicesWrapper.init(this);

        // Layout and view ids are looked up by name at run time, so renaming game_demo,
        // main_layout, game_gl_surfaceview or textField in resources breaks this without a compile
        // error; getIdentifier returns 0 for an unknown name.
        int nLayoutId = getResources().getIdentifier("game_demo", "layout",
                getPackageName());
        setContentView(nLayoutId);
        int mainLayoutId = getResources().getIdentifier("main_layout", "id",
                getPackageName());

        final View main_view = findViewById(mainLayoutId);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both branches apply the low profile flag, so devices at Honeycomb (API 11) or later get
        // dimmed system bars and older ones get none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            main_view
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            main_view
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // re-applies the low profile flag whenever the system bars become visible again
            main_view
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Only the exact value SYSTEM_UI_FLAG_VISIBLE (0) triggers dimming
                            // again; any other flag combination is left as it is.
                            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    main_view
                                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    main_view
                                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                    main_view
                                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                }
                            }
                        }
                    });
        }

        // This is true when the view's runtime class is RelativeLayout itself; for a subclass of
        // RelativeLayout it is false and mMainView stays null.
        if (main_view.getClass().isAssignableFrom(RelativeLayout.class)) {
            mMainView = (RelativeLayout) main_view;


        } else
            mMainView = null;

        mGLView = findViewById(getResources()
                .getIdentifier("game_gl_surfaceview", "id", getPackageName()));

        mGLView.setTextField(findViewById(getResources()
                .getIdentifier("textField", "id", getPackageName())));
        Pay.initCMCCMM(this, null);

        // A download is considered only when the OBBs are not in place; the PendingIntent lets the
        // downloader's notification reopen this activity class. A stub is kept and native code is
        // told the download started only when the service reports work to do; onResume connects
        // that stub and onStop disconnects it.
        if (!expansionFilesDelivered()) {
            Intent notifierIntent = new Intent(this, getClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    pendingIntent, DownloaderService.class) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                        DownloaderService.class);
                onAPKExpansionDownloadStart();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Galnofen.onDestroy(this);
        try {
            if (mediaspikeClass != null)
                mediaspikeClass.getMethod("onDestroy", (Class[]) null).invoke(
                        null);
        } catch (Exception exc) {
            exc.printStackTrace();
            mediaspikeClass = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Passes the overall byte total, bytes done, time remaining and current speed to native
        // code, which receives mCurrentSpeed as its avgSpeed argument.
        onAPKExpansionDownloadProgress(progress.mOverallTotal,
                progress.mOverallProgress, progress.mTimeRemaining,
                progress.mCurrentSpeed);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Sends the raw state code together with its localized text, taken from the downloader's
        // string resource for that state.
        onAPKExpansionDownloadStateChanged(
                newState,
                getResources().getString(
                        Helpers.getDownloaderStringResourceIDFromState(newState)));
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Every key press goes to the GL view, whose return value decides whether the event counts
        // as handled; the base class's onKeyDown is not called.
        return this.mGLView.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The previous intent is saved before setIntent so checkOAuth can restore it once an OAuth
        // callback has been handled; without a verifier the new intent stays current.
        backupIntent = this.getIntent();
        setIntent(intent);
        checkOAuth();
    }

    @Override
    protected void onPause() {

        super.onPause();
        try {
            if (mediaspikeClass != null)
                mediaspikeClass.getMethod("onPause", (Class[]) null).invoke(
                        null);
        } catch (Exception exc) {
            exc.printStackTrace();
            mediaspikeClass = null;
        }
        // mGLView.onPause runs only when onResume found the screen on and resumed the view.
        if (m_bIsActive) {
            m_bIsActive = false;
            mGLView.onPause();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (mediaspikeClass != null) {
                int mainLayoutId = getResources().getIdentifier("main_layout",
                        "id", getPackageName());
                ViewGroup mainView = findViewById(mainLayoutId);
                mediaspikeClass.getMethod("onRestoreInstanceState", new Class[]{
                        Bundle.class, ViewGroup.class}).invoke(null,
                        savedInstanceState, mainView);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            mediaspikeClass = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mediaspikeClass != null)
                mediaspikeClass.getMethod("onResume", (Class[]) null).invoke(
                        null);
        } catch (Exception exc) {
            exc.printStackTrace();
            mediaspikeClass = null;
        }

        // The stub exists only when onCreate found a download was required; onStop disconnects it
        // again.
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(this);
        }
        int mainLayoutId = getResources().getIdentifier("main_layout", "id",
                getPackageName());
        final View main_view = findViewById(mainLayoutId);
        // The system bars are dimmed again on every resume, in addition to the dimming set in
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            main_view
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            main_view
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        main_view.requestFocus();

        // onResume can run while the screen is off. The GL view, Galnofen and analytics are then
        // not resumed, and m_bIsActive stays false.
        PowerManager manager = (PowerManager) this
                .getSystemService(POWER_SERVICE);
        if (manager.isScreenOn()) {
            m_bIsActive = true;
            mGLView.onResume();

            GalnofenCallbacks.getCurrentInstance().onResume(this);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            if (mediaspikeClass != null)
                mediaspikeClass.getMethod("onSaveInstanceState",
                        Bundle.class).invoke(null, savedInstanceState);
        } catch (Exception exc) {
            exc.printStackTrace();
            mediaspikeClass = null;
        }

    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Runs once the stub is connected to the downloader service. It wraps the service
        // messenger in a proxy used for pause, resume and flag requests, then hands the service
        // the stub's messenger so progress and state changes reach this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (mediaspikeClass != null)
                mediaspikeClass.getMethod("onStart", (Class[]) null).invoke(
                        null);
        } catch (Exception exc) {
            exc.printStackTrace();
            mediaspikeClass = null;
        }
        GoogleServicesWrapper.instance().onStart();
    }

    @Override
    protected void onStop() {
        // The downloader stub is disconnected before the base class's onStop runs.
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }
        try {
            if (mediaspikeClass != null)
                mediaspikeClass.getMethod("onStop", (Class[]) null).invoke(
                        null);
        } catch (Exception exc) {
            exc.printStackTrace();
            mediaspikeClass = null;
        }
        GoogleServicesWrapper.instance().onStop();
        super.onStop();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void dismissLoadingDialog() {
        // Does nothing when no fragment is registered under LOADING_TAG.
        LoadingDialogFragment loadingFragment = (LoadingDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(LOADING_TAG);
        if (loadingFragment != null) {
            loadingFragment.dismiss();
        }
    }

    /**
     * Reads the expected OBB sizes and versions from the manifest meta-data. If
     * apk.expansion.main.size is absent or not positive, no expansion is expected and the result
     * is true. Otherwise the main file has to exist with exactly that size, and so does the patch
     * file when its size is positive; for example main size 1000 with patch size 0 only checks the
     * main file. Any exception, such as missing meta-data or a missing patch key, gives false, and
     * onCreate then asks the downloader whether a download is needed.
     */
    public boolean expansionFilesDelivered() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    this.getComponentName().getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            if (bundle.get("apk.expansion.main.size") == null) {
                return true;
            } else {
                int mainSize = (Integer) bundle.get("apk.expansion.main.size");
                int patchSize = (Integer) bundle.get("apk.expansion.patch.size");
                int mainVersion = (Integer) bundle.get("apk.expansion.main.version");
                int patchVersion = (Integer) bundle.get("apk.expansion.patch.version");

                if (mainSize > 0) {
                    String mainFileName = Helpers.getExpansionAPKFileName(this,
                            true, mainVersion);
                    Log.i("APKExpansion", mainFileName);

                    if (Helpers.doesFileExist(this, mainFileName, mainSize,
                            false)) {
                        if (patchSize > 0) {
                            String patchFileName = Helpers
                                    .getExpansionAPKFileName(this, false,
                                            patchVersion);
                            return Helpers.doesFileExist(this, patchFileName,
                                    patchSize, false);
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return false;
    }

    /**
     * A file counts as present when its offset or its length from getExpansionFileInfo is
     * non-zero; the not-found result {0, 0} gives false.
     */
    public boolean getExpansionContainsFile(String filename) {
        long[] fileInfo = this.getExpansionFileInfo(filename);
        if (fileInfo[0] != 0 || fileInfo[1] != 0)
            return true;
        else
            return false;
    }

    /**
     * Reads a whole entry into memory through the library's combined main-and-patch zip view,
     * copying up to 1024 bytes per read, and try-with-resources closes the stream. The result is
     * null when the zip cannot be opened or any step throws; a missing entry or missing version
     * meta-data also ends in null.
     */
    public byte[] getExpansionFileData(String filename) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    this.getComponentName().getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            int mainVersion = (Integer) bundle.get("apk.expansion.main.version");
            int patchVersion = (Integer) bundle.get("apk.expansion.patch.version");

            ZipResourceFile expansionZip = APKExpansionSupport
                    .getAPKExpansionZipFile(this, mainVersion, patchVersion);

            if (expansionZip != null) {
                try (InputStream fileStream = expansionZip
                        .getInputStream(filename)) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    int nRead;
                    byte[] data = new byte[1024];

                    while ((nRead = fileStream.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }

                    buffer.flush();
                    return buffer.toByteArray();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return null;
    }


    /**
     * Opens the main and patch OBBs on first use and keeps them in fields for later calls. The
     * patch is searched before the main file, so an entry present in both comes from the patch.
     * Any exception, including a null or empty list of file names, gives null.
     */
    public AssetFileDescriptor getExpansionFileDescriptor(String filename) {
        try {
            String[] fileNames = getExpansionFileNames();
            if (mMainExpansionFile == null)
                mMainExpansionFile = new ZipResourceFile(fileNames[0]);
            if (fileNames.length > 1 && mPatchExpansionFile == null)
                mPatchExpansionFile = new ZipResourceFile(fileNames[1]);

            if (mPatchExpansionFile != null) {
                AssetFileDescriptor d = mPatchExpansionFile
                        .getAssetFileDescriptor(filename);
                if (d != null)
                    return d;
            }

            if (mMainExpansionFile != null) {
                AssetFileDescriptor d = mMainExpansionFile
                        .getAssetFileDescriptor(filename);
                if (d != null)
                    return d;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Does the same lookup as getExpansionFileDescriptor but returns the entry's byte offset and
     * length inside its OBB; for example an entry at offset 4096 with length 200 in the patch
     * gives {4096, 200, 1}. When nothing is found or opening fails, the result has only two
     * elements, {0, 0}, so a caller has to check the array length before reading the third
     * element.
     */
    public long[] getExpansionFileInfo(String filename) {
        try {
            String[] fileNames = getExpansionFileNames();
            if (mMainExpansionFile == null)
                mMainExpansionFile = new ZipResourceFile(fileNames[0]);
            if (fileNames.length > 1 && mPatchExpansionFile == null)
                mPatchExpansionFile = new ZipResourceFile(fileNames[1]);

            // third element tells whether the file was found in the patch (1) or main (0) expansion
            if (mPatchExpansionFile != null) {
                AssetFileDescriptor d = mPatchExpansionFile
                        .getAssetFileDescriptor(filename);
                if (d != null)
                    return new long[]{d.getStartOffset(), d.getLength(), 1L};
            }

            if (mMainExpansionFile != null) {
                AssetFileDescriptor d = mMainExpansionFile
                        .getAssetFileDescriptor(filename);
                if (d != null)
                    return new long[]{d.getStartOffset(), d.getLength(), 0L};
            }
        } catch (Exception e) {
        }
        return new long[]{0L, 0L};
    }

    /**
     * Builds OBB paths under external storage's Android/obb/<package>/ from the manifest versions,
     * adding main when its version is positive and then patch when its version is positive. For
     * package p with main version 3 and patch version 0 the result is one path ending in
     * main.3.p.obb. The array is empty when external storage is not mounted, and null when reading
     * the meta-data throws.
     */
    public String[] getExpansionFileNames() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    this.getComponentName().getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            int mainVersion = (Integer) bundle.get("apk.expansion.main.version");
            int patchVersion = (Integer) bundle.get("apk.expansion.patch.version");

            String packageName = this.getPackageName();
            Vector<String> fileNameVector = new Vector<String>();

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String externalPath = Environment
                        .getExternalStorageDirectory().toString();
                String expansionDir = externalPath
                        + "/Android/obb/"
                        + packageName
                        + "/";

                if (mainVersion > 0) {
                    String fileName = expansionDir + File.separator + "main."
                            + mainVersion + "." + packageName + ".obb";
                    fileNameVector.add(fileName);
                }

                if (patchVersion > 0) {
                    String fileName = expansionDir + File.separator + "patch."
                            + patchVersion + "." + packageName + ".obb";
                    fileNameVector.add(fileName);
                }
            }

            String[] fileNames = new String[fileNameVector.size()];
            return fileNameVector.toArray(fileNames);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Pause and resume requests are ignored until onServiceConnected has set mRemoteService.
     */
    public void pauseExpansionDownload() {
        if (mRemoteService != null)
            mRemoteService.requestPauseDownload();
    }

    public void resumeExpansionDownload() {
        if (mRemoteService != null)
            mRemoteService.requestContinueDownload();
    }

    /**
     * Posts to the handler created in onCreate, so the runnable runs on the main thread; it can
     * only be used after onCreate has set mHandler.
     */
    public void runOnMainThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * After changing the flags, it pauses and continues the download so the running transfer
     * restarts with the new flags; passing 0 clears every download flag, including permission to
     * use cellular data.
     */
    public void setAllowCellularDownload(boolean allow) {
        if (mRemoteService != null) {
            if (allow) {
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
            } else {
                mRemoteService.setDownloadFlags(0);
            }

            mRemoteService.requestPauseDownload();
            mRemoteService.requestContinueDownload();
        }
    }

    /**
     * Applies only while the GL surface is shown, and needs mGLView, which onCreate sets.
     */
    public void setKeepScreenOn(boolean value) {
        mGLView.getHolder().setKeepScreenOn(value);
    }

    @Override
	public void showAlertDialog(AlertDialogFragment dialogFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        Fragment previousDialog = getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG);
        if (previousDialog != null) {
            fragmentTransaction.remove(previousDialog);
        }

        fragmentTransaction.addToBackStack(null);
        dialogFragment.show(fragmentTransaction, DIALOG_TAG);
    }

    @Override
    public void showLoadingDialog(LoadingDialogFragment dialogFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        LoadingDialogFragment loadingFragment = (LoadingDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(LOADING_TAG);
        if (loadingFragment != null) {
            loadingFragment.dismiss();
        }

        dialogFragment.show(fragmentTransaction, LOADING_TAG);
    }


    /**
     * Handles callback URIs of the form oauth-<package in lower
     * case>://<platform>?oauth_verifier=...; for example a host of twitter with oauth_verifier=v
     * passes v to the twitter connector's exchangeAccessToken. Other schemes and platforms other
     * than twitter or tumblr are ignored, and the earlier intent is restored only when a verifier
     * was present.
     */
    protected void checkOAuth() {
        Uri intentData = this.getIntent().getData();
        if (intentData != null) {
            Log.i("OAUTH", "data is not null");
            String intentScheme = intentData.getScheme();
            if (intentScheme != null) {
                Log.i("OAUTH", "scheme is " + intentScheme);

                String packageName = this.getPackageName();
                String scheme = "oauth-" + packageName.toLowerCase();
                if (intentScheme.equals(scheme)) {
                    String platform = intentData.getHost();
                    String token = intentData.getQueryParameter("oauth_token");
                    String verifier = intentData
                            .getQueryParameter("oauth_verifier");
                    if (verifier != null) {
                        if (platform.equals("twitter")) {
                            OAuthConnector.instanceMap.get("twitter")
                                    .exchangeAccessToken(verifier);
                        } else if (platform.equals("tumblr")) {
                            OAuthConnector.instanceMap.get("tumblr")
                                    .exchangeAccessToken(verifier);
                        }

                        if (backupIntent != null) {
                            this.setIntent(backupIntent);
                        }
                    }
                }
            }
        }
    }


    /**
     * These three are implemented in the native libraries loaded in onCreate and report the start,
     * state changes and progress of the expansion download.
     */
    private static native void onAPKExpansionDownloadStart();

    private static native void onAPKExpansionDownloadStateChanged(int newState,
            String message);

    private static native void onAPKExpansionDownloadProgress(long total,
            long progress, long timeRemaining, float avgSpeed);


    private Handler mHandler;
    private RelativeLayout mMainView;
    /**
     * Opened lazily by getExpansionFileDescriptor or getExpansionFileInfo and reused for the life
     * of this activity instance.
     */
    protected ZipResourceFile mMainExpansionFile;
    protected ZipResourceFile mPatchExpansionFile;
    /**
     * Set in onServiceConnected and null until then; the pause, resume and cellular methods check
     * for that.
     */
    protected IDownloaderService mRemoteService;
    /**
     * Non-null only when onCreate found that a download was required.
     */
    protected IStub mDownloaderClientStub;

}

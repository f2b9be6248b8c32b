/*
 * A static facade over one lazily created instance that carries a login flag between app launches
 * and routes hosting-Activity lifecycle events to native code. init() must run first; until then
 * every static call logs "Static Instance Not Registered" and returns null, false or nothing. The
 * instance tracks two flags: mIsConnecting marks a connect in flight, and mDefaultLoginState
 * mirrors the "GMS_LOGIN_STATE" key in the private "G+State" preferences. onConnected sets that
 * key to true and notifies native code, and a failed resolution in onActivityResult sets it to
 * false. onStart reads the flag to decide whether to connect again.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/**
 * The single instance is held in s_instance, and the static methods forward to the
 * underscore-prefixed instance methods of the same name.
 */
public class GoogleServicesWrapper 
{
    /***************************************************************************************************************************
     * PUBLIC STATIC MEMBER METHODS
     ***************************************************************************************************************************/
    static public boolean available()
    {
    	return false;
    }
    static public GoogleServicesWrapper instance() { return s_instance; }
    static public void init(Activity activity)
    {
    	// Only the first call creates the instance. Later calls, even with a different Activity,
    	// keep the first Activity for preferences and context.
    	if ( s_instance == null )
    		s_instance = new GoogleServicesWrapper(activity);
    }
    
    static public void connect()
    {
    	if(s_instance != null) {
    		Log.i(LOG_TAG, "Connect!");
    		// _connect only raises mIsConnecting. It is lowered again only by onConnected or by a
    		// failed resolution result in onActivityResult.
    		s_instance._connect();
    	} else {
    		Log.e(LOG_TAG,"Static Instance Not Registered");
    	}
    }
    
    static public void disconnect()
    {
    	if(s_instance != null) {
    		Log.i(LOG_TAG, "Disconnect!");
    		// Passes true here, whereas onStop passes false for the same method.
    		s_instance._disconnect(true);
    	} else {
    		Log.e(LOG_TAG,"Static Instance Not Registered");
    	}
    }
    
    static public String getProfileId()
    {
        String result = null;
        // The result tells the two cases apart: it is null when init has not run, and the empty
        // string from _getProfileId once it has.
        if ( s_instance != null ) {
            result = s_instance._getProfileId();
        } else {
            Log.e(LOG_TAG, "Static Instance Not Registered");
        }
        return result;
    }

    static public String getCurrentAccountName() {
        String result = null;
        if ( s_instance != null ) {
            result = s_instance._getCurrentAccountName();
        } else {
            Log.e(LOG_TAG, "Static Instance Not Registered");
        }
        return result;
    }

    static public boolean isConnected()
    {
        boolean isConnected = false;
        if ( s_instance != null ) {
            // Before init this is false. After init it is true whatever mIsConnecting holds,
            // because _isConnected returns true unconditionally.
            isConnected = s_instance._isConnected();
        } else {
            Log.e(LOG_TAG, "Static Instance Not Registered");
        }
        return isConnected;
    }

    static public void showLeaderboard(String leaderboardID)
    {
        if ( s_instance != null ) {
        	Log.i(LOG_TAG, "showLeaderboard");
            s_instance._showLeaderboard(leaderboardID);
        } else {
            Log.e(LOG_TAG,"Static Instance Not Registered");
        }
    }

    static public void showAchievements()
    {
        if ( s_instance != null ) {
            s_instance._showAchievements();
        } else {
            Log.e(LOG_TAG, "Static Instance Not Registered");
        }
    }

    static public void showAppPlusOneButton(String url, int x, int y, int width, int height)
    {
        // do nothing
    }

    static public void hideAppPlusOneButton()
    {
        // do nothing
    }

    static public void submitScore(String leaderboardID, long score)
    {
        if ( s_instance != null ) {
            s_instance._submitScore(leaderboardID,score);
        } else {
            Log.e(LOG_TAG,"Static Instance Not Registered");
        }

    }

    static public void unlockAchievement(String achievementID)
    {
        if ( s_instance != null ) {
            s_instance._unlockAchievement(achievementID);
        } else {
            Log.e(LOG_TAG,"Static Instance Not Registered");
        }
    }

    static public void incrementAchievement(String achievementID, int steps)
    {
        if ( s_instance != null ) {
            s_instance._incrementAchievement(achievementID,steps);
        } else {
            // Unlike the other entry points, this miss is logged at info level, so an error-only
            // log filter will not show it.
            Log.i(LOG_TAG,"Static Instance Not Registered");
        }
    }

    static public void share(String description,String content,String imagePath,byte[] imageBuffer)
    {
        if ( s_instance != null ) {
            s_instance._share(description,content,imagePath,imageBuffer);
        } else {
            Log.e(LOG_TAG,"Static Instance Not Registered");
        }
    }

    static public boolean canShare()
    {
        // The && short-circuits, so _canShare is not called without an instance. With one,
        // _canShare returns false, so the result is false either way.
        return s_instance != null && s_instance._canShare();
    }

    public boolean _isConnected()
    {
    	return true;
    }

    public void _connect()
    {
        // Guards against repeat calls. While a connect is flagged as in flight, further calls
        // change nothing.
        if ( !mIsConnecting )
        {
            mIsConnecting = true;
        }
    }

    public void _disconnect(boolean explicitLogout)
    {
    }

    public String _getProfileId()
    {
        return "";
    }
    public String _getCurrentAccountName()
    {
        return null;
    }

    public void _submitScore(String leaderboardID, long score)
    {
    }
    
    public void _showLeaderboard(String leaderboardID)
    {

    }

    public void _showAchievements()
    {

    }
    
    public void _unlockAchievement(String achievementID)
    {
    }

    public void _incrementAchievement(String achievementID, int steps)
    {
    }
    
    public void _share(String description,String content,String imagePath,byte[] imageBuffer)
    {
    }

    public boolean _canShare()
    {
    	return false;
    }
    
    /***************************************************************************************************************************
     * PUBLIC ACTIVITY LIFECYCLE OVERRIDES
     * These methods should be invoked from your Activity's override methods 
     ***************************************************************************************************************************/
    public void onStart()
    {
        Log.i(LOG_TAG, "On Start.");
        // Auto-connects only when the persisted login flag is true and no connect is in flight.
        // For example, on a first launch the key is absent, so the flag is false, only "Default
        // Login State is false" is logged, and no connect starts.
        if ( mDefaultLoginState && ! mIsConnecting ) {
            Log.i(LOG_TAG, "Default Login");
           _connect();
        } 
        else if(mDefaultLoginState) {
        	Log.i(LOG_TAG, "Default Login State is true");
        }
        else {
        	Log.i(LOG_TAG, "Default Login State is false");
        }
    }
    public void onStop()
    {
        Log.i(LOG_TAG, "On Stop");
        // Passes false, where the static disconnect() passes true.
        _disconnect(false);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes are logged in hex, so REQUEST_CODE_RESOLVE_ERR (0x9000) shows up as "9000" and
        // REQUEST_SHARE as "9003".
        Log.i(LOG_TAG,"onActivityResult RequestCode:" + Integer.toHexString(requestCode) + " resultCode:" + Integer.toHexString(resultCode));
        if ( requestCode == REQUEST_CODE_RESOLVE_ERR )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                Log.i(LOG_TAG,"onActivityResult Received. Continuing with GMS connection");
            } else
            {
                // A cancelled or failed resolution clears the in-flight flag and the login state,
                // in memory and persisted. As a result, the next onStart() will not auto-connect.
                mIsConnecting = false;
                mDefaultLoginState = false;
                // commit() writes synchronously, so the false value is on disk before _disconnect
                // runs. The constructor and onConnected use the same file and key.
                mActivity.getSharedPreferences("G+State", Context.MODE_PRIVATE).edit().putBoolean("GMS_LOGIN_STATE", false).commit();
                _disconnect(true);
            }
        } else if ( requestCode == REQUEST_SHARE )
        {
            // The null check covers a share result arriving with no photo file recorded. After
            // deletion the reference is cleared so the file is not deleted twice.
            if ( mPendingPhoto != null )
            {
                Log.i("SharePhotoProvider","Deleting File: " + mPendingPhoto.getPath());
                mPendingPhoto.delete();
                mPendingPhoto = null;
            }
        }
    }

    public void onConnectionSuspended(int cause)
    {
        Log.i(LOG_TAG, "Connection Suspended");
        // Native callbacks need a loaded native library that provides them; otherwise the call
        // throws UnsatisfiedLinkError.
        nativeOnGMSSuspended();
    }
    public void onConnected(Bundle bundle)
    {
        Log.i(LOG_TAG, "Connected");
        // The in-flight flag is cleared and the login flag is persisted as true before native code
        // is told. As a result, the next onStart will connect automatically.
        mIsConnecting = false;
        SharedPreferences userSettings = getContext().getSharedPreferences("G+State",Context.MODE_PRIVATE);
        mDefaultLoginState = true;
        userSettings.edit().putBoolean("GMS_LOGIN_STATE", true).commit();

        nativeOnGMSConnected();

        // Runs a UI action that was deferred until a connection existed. The values are 0x8000
        // (achievements) and 0x8001 (leaderboard), and any other value, including the 0 default,
        // matches no case.
        switch ( mPendingAction )
        {
        case ACTION_SHOW_ACHIEVEMENTS:
        	_showAchievements();
            break;
        case ACTION_SHOW_LEADERBOARD:
        	_showLeaderboard(mPendingLeaderboardId);
            break;
        }
        // Reset so the deferred action runs at most once per connection.
        mPendingAction = 0;
    }
    public Context getContext()
    {
        // Returns the Activity given to init, which is used here only as a Context for the
        // preferences.
        return mActivity;
    }

    /***************************************************************************************************************************
     * PRIVATE CONSTRUCTOR
     * Private, Singleton Constructor
     ***************************************************************************************************************************/
    private GoogleServicesWrapper(Activity activity)
    {
        mActivity = activity;
        mDefaultLoginState = false;
        mIsConnecting = false;

        SharedPreferences userSettings = mActivity.getSharedPreferences("G+State", Context.MODE_PRIVATE);
        // The persisted value replaces the false set above. A missing key yields false, so a fresh
        // install starts logged out.
        mDefaultLoginState = userSettings.getBoolean("GMS_LOGIN_STATE", false);
    }
    /***************************************************************************************************************************
     * PRIVATE STATIC MEMBERS
     ***************************************************************************************************************************/
    private static GoogleServicesWrapper s_instance = null;
    /***************************************************************************************************************************
     * INSTANCE MEMBERS
     ***************************************************************************************************************************/
    private Activity mActivity;

    /**
     * Set by _connect and cleared by onConnected or a failed resolution. Only onStart and _connect
     * read it.
     */
    private boolean mIsConnecting;
    /**
     * In-memory copy of the persisted "GMS_LOGIN_STATE" flag, kept in step with each commit in
     * this class.
     */
    private boolean mDefaultLoginState;

    private Context mContext;
    /**
     * Deferred action code checked in onConnected. The field default 0 means no action.
     */
    private int mPendingAction;
    private String mPendingLeaderboardId;
    private File mPendingPhoto;

    private static final String LOG_TAG = "DCGSW";
    /**
     * Request codes come back through onActivityResult. Only REQUEST_CODE_RESOLVE_ERR and
     * REQUEST_SHARE are handled there.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 0x9000;
    private static final int REQUEST_ACHIEVEMENTS = 0x9001;
    private static final int REQUEST_LEADERBOARD = 0x9002;
    private static final int REQUEST_SHARE = 0x9003;
    private static final int REQUEST_CHECKAPP = 0x9004;

    private static final int ACTION_SHOW_ACHIEVEMENTS = 0x8000;
    /**
     * Evaluates to 0x8001, one past the achievements action.
     */
    private static final int ACTION_SHOW_LEADERBOARD = ACTION_SHOW_ACHIEVEMENTS+1;

    /***************************************************************************************************************************
     * NATIVE DEFINITIONS (and native delegate methods)
     ***************************************************************************************************************************/
    private native void nativeOnGMSConnected();
    private native void nativeOnGMSConnectionFailed();
    private native void nativeOnGMSSuspended();
}

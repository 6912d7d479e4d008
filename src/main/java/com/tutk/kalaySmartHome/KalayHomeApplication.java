/*
 * Sets up the app process and exposes itself through a static getter that is filled in onCreate,
 * so getInstance returns null before then. onCreate initialises Parse with a local datastore and
 * automatic users, the crash handler, file logging and ImageLoader, in that order. It also holds
 * app-wide state, the current TUTK_Gateway and a reset-dialog flag, in plain unsynchronised
 * fields.
 */
package com.tutk.kalaySmartHome;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseUser;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.utils.CrashHandler;
import com.tutk.utils.LogToFileUtils;

public class KalayHomeApplication extends Application {

    private static KalayHomeApplication instance = null;

    private TUTK_Gateway mTUTK_Gateway = null;
    private boolean isShowResetDailog = false;

    public static KalayHomeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of the setup so getInstance already returns this while those steps
        // run.
        instance = this;

        // Parse needs the local datastore enabled before initialize; enableAutomaticUser then
        // gives ParseUser an anonymous current user when none is logged in.
        Parse.enableLocalDatastore(instance);
        Parse.initialize(instance, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseUser.enableAutomaticUser();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        LogToFileUtils.init(this);

        // The lists and settings screens show stored device pictures through ImageLoader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Null until some caller sets a gateway.
     */
    public TUTK_Gateway getmTUTK_Gateway() {
        return mTUTK_Gateway;
    }

    public void setmTUTK_Gateway(TUTK_Gateway mTUTK_Gateway) {
        this.mTUTK_Gateway = mTUTK_Gateway;
    }

    /**
     * False until setShowResetDailog is called.
     */
    public boolean isShowResetDailog() {
        return isShowResetDailog;
    }

    public void setShowResetDailog(boolean showResetDailog) {
        isShowResetDailog = showResetDailog;
    }
}

package cn.com.syretix.anyscope.jieli;

import android.app.Application;
import android.content.Intent;

import cn.com.syretix.anyscope.BuildConfig;

public class MainApplication extends Application {
    private static MainApplication sApplication;

    /** The device in use: set by each player screen when it opens (3 is the USB camera). */
    public int nowUseDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static MainApplication getApplication() {
        return sApplication;
    }

    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /** Hands a command and its argument to CommunicationService. */
    public void sendCommandToService(int cmd, String arg) {
        Intent intent = new Intent(this, CommunicationService.class);
        intent.putExtra(CommunicationService.KEY_CMD, cmd);
        intent.putExtra(CommunicationService.KEY_ARG, arg);
        startService(intent);
    }

    /**
     * The address to reach the device at: the system property device.host when it is set (to
     * point the app at another device, such as a stand-in on this machine), else the one given.
     */
    public static String deviceHost(String address) {
        return System.getProperty("device.host", address);
    }
}

package cn.com.syretix.anyscope.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.jieli.ClientManager;
import cn.com.syretix.anyscope.jieli.CommunicationService;
import cn.com.syretix.anyscope.jieli.Dbug;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.widget.bwsocket.AYSocket;
import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;
import cn.com.syretix.anyscope.widget.bwsocket.TaskCenter;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.utils.Constants;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as the socket callback, the permission-result callback and the USB camera dialog parent,
 * so each of those calls back into this instance.
 */
public class HomeActivity extends AppCompatActivity implements BWSocket.BWSocketCallback, ActivityCompat.OnRequestPermissionsResultCallback, CameraDialog.CameraDialogParent {


    @BindView(R.id.home_play_button)
    ImageButton mPlayButton;

    /**
     * The setting and help buttons are hidden at the end of onCreate; their ids stay in the
     * onClick binding but fall to the default case.
     */
    @BindView(R.id.home_setting_button)
    ImageButton mSettingButton;

    @BindView(R.id.home_help_button)
    ImageButton mHelpButton;



    private String tag= "arsen";

    private USBMonitor mUSBMonitor;

    /* Network */
    private BWSocket asyncSocket;
    private AYSocket anywiiSocket;
    /**
     * Filled from the extras of the running2_version broadcast and only logged.
     */
    private String HW_V= "";
    private String SW_V= "";
    private String device_type= "";
    /**
     * Holds the last running2_verify result; a true result triggers getPullStatus.
     */
    private boolean isVerify=false;
    private HomeActivityNetworkConnectChangedReceiver networkRec;

    /**
     * When true, the play button and the permission result open ControlPanelActivity instead of
     * ControlPanelActivitysdl; it is set back to false once the device accepts the access request.
     */
    private boolean isJianrongDevice=false;

    private MainApplication mApplication;

    private boolean isWifiDis=false;
    /**
     * Armed by a waitingreplay broadcast and used up by the next autoplay broadcast that arrives
     * while startPlay is false, which then launches playback after 50 ms.
     */
    private boolean isAutoPlay=false;
    /**
     * When true, the next autoplay broadcast or permission result launches playback at once and
     * then clears it; it is set in onCreate, on a play click and on network loss.
     */
    private boolean startPlay=false;
    private boolean isNeedAutoPlay=false;
    /**
     * Set by the notplay broadcast to block autoplay and the GETINFO stream connect; reset in
     * onStart and on a play click.
     */
    private boolean notAutoPlay=false;
    /**
     * True while the storage permission prompt is pending, which blocks autoplay and the GETINFO
     * stream connect; it is cleared only inside the startPlay branch of
     * onRequestPermissionsResult.
     */
    private boolean reqPermission=false;

    /**
     * Created in onCreate on the main thread, so delayed autoplay launches run there.
     */
    private Handler autoPlayHandler;


    /**
     * Registered with the client by connectDevice and onStart; a connected state triggers the
     * access request that reports the app version to the device.
     */
    private final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer connectState) {

            Dbug.e(tag, "--onStateChanged-- " + Constants.getConnectDescription(connectState));

            // States -1 and 1 both tear down the client connection; any other state apart from 0
            // is only logged.
            switch (connectState) {
                case -1:
                case 1:
                    Dbug.e(tag, "Disconnect with device!!! Code=" + connectState);
                    ClientManager.getClient().disconnect();
                    break;
                case 0:
                    Dbug.e(tag, "Third, connect device success...");
                    // The app version is sent as a string; a reply code of 1 counts as success and
                    // any other code is only logged.
                    ClientManager.getClient().tryToAccessDevice(String.valueOf(mApplication.getAppVersion()), new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if(code!=1)Dbug.e(tag,"Send failed!!!");
                            else {
                                HomeActivity.this.isJianrongDevice=false;

                                Dbug.e(tag,"tryToAccessDevice  ok  d!!!");
                            }
                        }
                    });
                    break;
           }
        }
    };

    @Override
    protected void onStart() {
        Log.e("arsen", "onStart");
        super.onStart();
        // Registered here and unregistered in onStop, so USB attach and connect callbacks only
        // arrive while the screen is visible.
        mUSBMonitor.register();
         // Cleared on every return to the screen so a notplay broadcast blocks autoplay only until
         // the user comes back.
         notAutoPlay=false;
        Dbug.e("arsen", "Second, connect device IP=192.168.1.2, isConnected=" + ClientManager.getClient().isConnected());
        if (!ClientManager.getClient().isConnected()) {
            // Command 1 with a host asks the service to connect, and the state listener is
            // registered again for this attempt.
            MainApplication.getApplication().sendCommandToService(1, "192.168.1.1");
            ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("arsen", "pause1");
        // Pairs with the register call in onStart.
        mUSBMonitor.unregister();
    }


    /**
     * Undoes onCreate's setup: stops the service, unregisters both receivers, detaches from the
     * socket singleton and disconnects the client.
     */
    @Override
    protected void onDestroy() {
        Log.e("arsen", "ondestory");
        stopService(new Intent(HomeActivity.this, CommunicationService.class));
        unregisterReceiver(networkRec);
        // mainReceiver was registered on the application context, so it has to be unregistered
        // through that same context.
        getApplicationContext().unregisterReceiver(mainReceiver);
        // The socket is a singleton that outlives this activity, so the callback is cleared to
        // stop replies reaching a destroyed screen.
        asyncSocket.setCallback(null);
        ClientManager.getClient().disconnect();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mApplication= MainApplication.getApplication();
        startService(new Intent(HomeActivity.this, CommunicationService.class));
        connectDevice("192.168.1.1");

        // The callback is set before getInfo so the GETINFO reply reaches didGetInformation.
        asyncSocket = BWSocket.getInstance();
        asyncSocket.setCallback(this);
        asyncSocket.getInfo();

        // On API 23 and up the storage permission is asked for at runtime, and reqPermission holds
        // off automatic playback until the answer arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                reqPermission=true;
            }
            }
        Log.e("arsen", "onCreate reqPermission"+reqPermission);

        autoPlayHandler = new Handler();

        // The six device actions here drive the play flags in mainReceiver.
        IntentFilter filter = new IntentFilter("com.jieli.dv.running2_verify");
        filter.addAction("com.jieli.dv.running2_replay");
        filter.addAction("com.jieli.dv.running2_autoplay");
        filter.addAction("com.jieli.dv.running2_waitingreplay");
        filter.addAction("com.jieli.dv.running2_notplay");
        filter.addAction("com.jieli.dv.running2_reconnect_ctp");
        getApplicationContext().registerReceiver(mainReceiver, filter);

        setContentView(R.layout.activity_home);
        // ButterKnife searches the inflated content, so binding has to follow setContentView.
        ButterKnife.bind(this);

        IntentFilter network_filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// 监听wifi的打开与关闭，与wifi的连接无关
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 监听wifi的连接状态即是否连上了一个有效无线路由
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // networkRec gets the same filter, including the device actions, but its onReceive acts
        // only on the three network actions.
        networkRec = new HomeActivityNetworkConnectChangedReceiver();
        registerReceiver(networkRec, filter);

        startPlay=true;
        // Built here so the monitor exists before onStart calls register.
        mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);

        mHelpButton.setVisibility(View.GONE);
        mSettingButton.setVisibility(View.GONE);
    }

    @Override
    public void didConnectToHost(String host, int port)
    {


    }

    @Override
    public void didDisconnectFromHost()
    {

    }

    @Override
    public void didGetInformation(HashMap<String, String> info)
    {
        // Device status info
        String methodString = info.get("METHOD");
        Log.e("arsen","methodString");
        if (methodString != null && methodString.compareTo("GETINFO") == 0) {
            String versionString = info.get("VERSION");
            if (versionString != null) {

                Log.e("arsen","1not auto play"+notAutoPlay);

                if(!notAutoPlay&&!reqPermission) {

                    if (versionString != null) {
                        // The prefix test ignores case; for example "W21.0" passes the
                        // two-character check. A version shorter than two characters, or a
                        // two-character one that is not w2, makes substring throw
                        // StringIndexOutOfBoundsException.
                        if ( (versionString.substring(0,2).equalsIgnoreCase("w2")  || versionString.substring(0,3).equalsIgnoreCase("EVJ") )) {

                            Log.e("arsen","startstartstartstartstartstartstart");
                            TaskCenter.sharedCenter().connect("192.168.1.1", 554);
                        }

                         }

                                   }

            }
        }
    }

    @Override
    public USBMonitor getUSBMonitor() {
        // Lets the USB camera dialog list devices through this activity's monitor.
        return mUSBMonitor;
    }

    @Override
    public void onDialogResult(boolean canceled){

    }

    /**
     * Only the play button has a case: it clears notAutoPlay and picks the screen by
     * isJianrongDevice, and the sdl path also arms startPlay so a later autoplay broadcast
     * launches again.
     */
    @OnClick({R.id.home_play_button, R.id.home_setting_button, R.id.home_help_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_play_button:
                Intent playIntent;
                Log.e("arsen", "asdasdasdisJianrongDevice" + isJianrongDevice);
                notAutoPlay=false;

                if (isJianrongDevice) {
                    playIntent = new Intent(HomeActivity.this, ControlPanelActivity.class);
                    startActivity(playIntent);
                } else {
                    startPlay=true;

                    playIntent = new Intent(HomeActivity.this, ControlPanelActivitysdl.class);
                    startActivity(playIntent);
                }


                // overridePendingTransition must follow startActivity directly for the slide
                // animation to apply to that launch.
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }

    }

    /**
     * Watches Wi-Fi and connectivity broadcasts; only CONNECTIVITY_ACTION leads to action, and the
     * Wi-Fi branches just log.
     */
    public class HomeActivityNetworkConnectChangedReceiver extends BroadcastReceiver {

        /**
         * Gives a log label for mobile or Wi-Fi and an empty string for any other type.
         */
        private String getConnectionType(int type) {
            String connType = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "3G网络数据";
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "WIFI网络";
            }
            return connType;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                //这个监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e(tag, "wifiState:" + wifiState);
                switch (wifiState) {



                }
            }
            //这个监听wifi的连接状态即是否连上了一个有效无线路由，当上边广播的状态是WifiManager
            // .WIFI_STATE_DISABLING，和WIFI_STATE_DISABLED的时候，根本不会接到这个广播。
            //在上边广播接到广播是WifiManager.WIFI_STATE_ENABLED状态的同时也会接到这个广播，当然刚打开wifi肯定还没有连接到有效的无线
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    Log.e(tag, "onReceive  isConnected:" + isConnected);


                }
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                // get the different network states
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if(info!=null) {
                    // Both CONNECTED and isAvailable are needed; any other combination falls to
                    // the else branch and is treated as a loss.
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if ((info.getType() == ConnectivityManager.TYPE_WIFI)
                                || (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                            Log.e(tag, getConnectionType(info.getType()) + "connect");
                            // Reconnects on a Wi-Fi or mobile connect; other connected types do
                            // nothing.
                            HomeActivity.this.connectDevice("192.168.1.1");
                        }
                    } else {

                        // Arms startPlay so the first autoplay broadcast after the link returns
                        // launches playback at once.
                        startPlay=true;
                        Log.e(tag, getConnectionType(info.getType()) + "disconnect");
                        ClientManager.getClient().disconnect();

                    }
                }
            }
        }
    }

    /**
     * Matches devices against only the first filter in R.xml.device_filter and returns null if the
     * monitor or the filter list is null; an empty filter list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public List<UsbDevice> getUsbDeviceList() {
        final List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.device_filter);
        final List<UsbDevice> result = mUSBMonitor != null && filter != null ? mUSBMonitor.getDeviceList(filter.get(0)) : null;
        return result;
    }

    /**
     * Requests permission when a matching camera is attached, and opens the UVC playback screen
     * once the monitor reports the connection.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            // Only devices that pass getUsbDeviceList's filter get a permission request; others
            // are ignored.
            if (getUsbDeviceList().contains(device)) mUSBMonitor.requestPermission(device);
        }

        @Override
        public void onDettach(final UsbDevice device) {
            Toast.makeText(HomeActivity.this, "USB_DEVICE_DETACHED", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {

           // Launches the UVC screen on every connect callback, whatever the play flags hold.
           Intent playIntent = new Intent(HomeActivity.this, ControlPanelActivityuvc.class);
           startActivity(playIntent);

        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {

        }

        @Override
        public void onCancel(final UsbDevice device) {
        }
    };

    /**
     * Unlike onStart it does not check isConnected first; it is called from onCreate, on a network
     * connect and on the reconnect_ctp broadcast.
     */
    public void connectDevice(String host) {
        Dbug.e("arsen", "Second,, connect device IP=" + host + ", isConnected=" + ClientManager.getClient().isConnected());
        MainApplication.getApplication().sendCommandToService(1, host);
        ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
    }

    /**
     * Turns device broadcasts into play decisions using the flags shared with the rest of the
     * activity.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts with a null context or intent, or with no action.
            if (context == null || intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case "com.jieli.dv.running2_version":
                    HW_V=  intent.getStringExtra("HW_version");
                    SW_V= intent.getStringExtra("SW_version");
                    Log.e("arsen", " h w"+HW_V+"   sw"+SW_V);
                    break;
                case "com.jieli.dv.running2_verify":
                    // Defaults to false when the extra is missing, so only an explicit true result
                    // triggers getPullStatus.
                    boolean ret = intent.getBooleanExtra("verify_ret", false);
                    isVerify=ret;
                    if(isVerify) {
                        HomeActivity.this.getPullStatus();
                    }
                    Log.e("arsen", "KEY_VERIFY_RET ret"+ret);
                    break;
                case "com.jieli.dv.running2_type":
                    intent.getStringExtra("PID");
                    break;
                case "com.jieli.dv.running2_batstatus":
                    intent.getStringExtra("PID");
                    break;

                // Replay launches the sdl screen without checking any play flag.
                case "com.jieli.dv.running2_replay":
                    Log.e("arsen", "ACTION_REPLAY ");
                    Intent playIntent = new Intent(HomeActivity.this, ControlPanelActivitysdl.class);
                    startActivity(playIntent);
                    break;

                case "com.jieli.dv.running2_autoplay":
                    Log.e("arsen", "ACTION_AUTO_PLAY1 notAutoPlay"+notAutoPlay+"reqPermission"+reqPermission);
                    // A notplay broadcast or a pending permission prompt drops this autoplay
                    // entirely and leaves startPlay and isAutoPlay unchanged.
                    if(notAutoPlay||reqPermission) break;

                    Log.e("arsen", "ACTION_AUTO_PLAY2 ");

                    // The first autoplay after startPlay was armed launches at once and disarms
                    // it; later ones launch only if a waitingreplay set isAutoPlay in between.
                    if(startPlay){

                        Log.e("arsen", "ACTION_AUTO_PLAY3 ");
                        Intent playIntent2 = new Intent(HomeActivity.this, ControlPanelActivitysdl.class);
                        startActivity(playIntent2);

                        startPlay=false;

                    }else {

                        Log.e("arsen", "isAutoPlay " + isAutoPlay);
                        if (isAutoPlay) {
                            Runnable myTask = new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("arsen", "ACTION_AUTO_PLAY ");
                                    Intent playIntent2 = new Intent(HomeActivity.this, ControlPanelActivitysdl.class);
                                    startActivity(playIntent2);
                                }
                            };
                            // isAutoPlay is cleared before posting, so a single waitingreplay
                            // leads to at most one delayed launch: waitingreplay, then autoplay,
                            // posts the launch, and a second autoplay then does nothing.
                            isAutoPlay = false;
                            Log.e("arsen", "set isAutoPlay " + isAutoPlay);
                            autoPlayHandler.removeCallbacks(myTask);
                            // The launch runs on the main thread 50 ms after this broadcast.
                            autoPlayHandler.postDelayed(myTask, 50);

                        }

                    }
                    break;

                case "com.jieli.dv.running2_waitingreplay":

                    if(startPlay){

                    }

                    // Arms the delayed launch for the next autoplay broadcast.
                    isAutoPlay=true;
                    Log.e("arsen", "ACTION_WAITING_REPLAY "+isAutoPlay);
                    break;

                case "com.jieli.dv.running2_reconnect_ctp":
                    Log.e("arsen", "ACTION_RECONNECT_CTP com.jieli.dv.running2_reconnect_ctp");
                    // Starts a fresh connect and registers the state listener again through
                    // connectDevice.
                    HomeActivity.this.connectDevice("192.168.1.1");
                    break;

                case "com.jieli.dv.running2_notplay":
                    // Stays set until onStart or a play click clears it.
                    notAutoPlay=true;

                    break;
            }
        }
    };

    /**
     * Runs after a successful verify and asks the device for its PULL_VIDEO_STATUS; a result code
     * other than 1 is only logged.
     */
    private void getPullStatus() {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("PULL_VIDEO_STATUS");
        settingCmd.setOperation("GET");
        ClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code!=1) {
                    Log.e(tag, "code"+code);
                }
            }
        });
    }

    /**
     * Handles every request code and ignores grantResults; without startPlay it does nothing, so
     * reqPermission stays true and autoplay stays blocked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("arsen", "requestCode"+requestCode);

        if(startPlay) {

            if(isJianrongDevice) {

                Log.e("arsen", "ACTION_AUTO_PLAY3 ");
                Intent playIntent2 = new Intent(HomeActivity.this, ControlPanelActivity.class);
                startActivity(playIntent2);

                startPlay=false;
            }else{

                Log.e("arsen", "ACTION_AUTO_PLAY3 ");
                Intent playIntent2 = new Intent(HomeActivity.this, ControlPanelActivitysdl.class);
                startActivity(playIntent2);

                startPlay=false;
            }
            reqPermission=false;
        }
    }
}

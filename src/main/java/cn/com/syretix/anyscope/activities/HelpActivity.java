/*
 * Shows a paged help screen with the app version and the device's firmware version. onCreate
 * builds the pager and then asks for the firmware version in three ways: a GETINFO request on the
 * BWSocket singleton, a CMD_VERSION command through the ClientManager client, and a message
 * callback on the TaskCenter singleton. All replies write to fwVerTextView, so whichever source
 * writes last sets the text. onDestroy undoes both singleton callbacks and the receiver, and page
 * scrolls keep the previous and next buttons in step with the current page.
 */
package cn.com.syretix.anyscope.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import cn.com.syretix.anyscope.BuildConfig;
import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.fragments.HelpPageFragment;
import cn.com.syretix.anyscope.jieli.ClientManager;
import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;
import cn.com.syretix.anyscope.widget.bwsocket.TaskCenter;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

import java.util.HashMap;

public class HelpActivity extends FragmentActivity implements BWSocket.BWSocketCallback {
    private String tag = "helpActivity";
    private PagerAdapter mPagerAdapter;

    @BindView(R.id.help_viewPager)
        ViewPager mViewPager;
    @BindView(R.id.help_backButton)
        ImageButton backButton;
    @BindView(R.id.help_prev_pageButton)
        ImageButton prevPageButton;
    @BindView(R.id.help_next_pageButton)
        ImageButton nextPageButton;
    @BindView(R.id.help_fw_version_textView)
        TextView fwVerTextView;
    @BindView(R.id.help_app_version_textView)
        TextView appVerTextView;

    private BWSocket asyncSocket;
    private String info;
    private String bat;
    /**
     * Last TaskCenter message. It is written on the callback's thread and read inside the Runnable
     * posted to the UI thread.
     */
    private String degree;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //隐藏手机电池条
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_help);
        // The annotated views are null until this bind, so it has to come before any view is used
        // below.
        ButterKnife.bind(this);

        mPagerAdapter = new HelpPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // The label stays hidden until a version broadcast or a GETINFO reply shows it. The
        // TaskCenter path only changes its text.
        fwVerTextView.setVisibility(View.INVISIBLE);

        asyncSocket = BWSocket.getInstance();
        // The callback is installed before getInfo so that the reply reaches didGetInformation.
        asyncSocket.setCallback(this);

        asyncSocket.getInfo();

        showAppVersion();

        IntentFilter filter = new IntentFilter("com.jieli.dv.running2_version");
        filter.addAction("com.jieli.dv.running2_type");
        filter.addAction("com.jieli.dv.running2_batstatus");

        // The receiver is registered before getVersion sends its command, so a version broadcast
        // that comes after the request can be caught.
        registerReceiver(helpReceiver, filter);
        getVersion();
        // Each TaskCenter message replaces the firmware label's text. setText is posted to the UI
        // thread because views may only be touched there.
        TaskCenter.sharedCenter().setReceivedCallback(new TaskCenter.OnReceiveCallbackBlock() {
            @Override
            public void callback(String receicedMessage) {
                degree=receicedMessage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        fwVerTextView.setText(degree);
                    }
                });

            }
        });

    }


    private BroadcastReceiver helpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (context == null || intent == null) return;

            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;

            // The sensor type and battery actions are only logged. Only the version action changes
            // the screen.
            switch (action) {
                case "com.jieli.dv.running2_type":
                    String pid = intent.getStringExtra("PID");
                    Log.e("arsen","SENSOR  0" +pid );

                    break;
                case "com.jieli.dv.running2_batstatus":
                    String level = intent.getStringExtra("level");
                    Log.e("arsen","bat level" +level );

                    break;
                // For example, HW_version "1.0" and SW_version "2.3" show "HW1.0 SW2.3". A missing
                // extra is concatenated as "null".
                case "com.jieli.dv.running2_version":
                    String sw = intent.getStringExtra("SW_version");
                    String hw = intent.getStringExtra("HW_version");

                    Log.e("arsen","help activity h w" + hw +"   sw" +sw);
                    fwVerTextView.setVisibility(View.VISIBLE);
                    fwVerTextView.setText("HW"+hw+" SW" + sw);
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and both callbacks are cleared so that neither the system
        // nor the singletons call into this activity after it is destroyed.
        unregisterReceiver(helpReceiver);
        asyncSocket.setCallback(null);
        TaskCenter.sharedCenter().setReceivedCallback(null);
        super.onDestroy();
    }

    //固件版本
    private void getVersion(){
        // Sends a GET on the CMD_VERSION topic. The SendResponse callback carries only an Integer
        // code, so the version itself must arrive by another path. Any code other than 1 is
        // logged.
        SettingCmd cmd2 = new SettingCmd();
        cmd2.setTopic("CMD_VERSION");
        cmd2.setOperation("GET");
        ClientManager.getClient().tryToPut(cmd2, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1){
                    Log.e(tag, "code" + code);
                }
            }
        });

    }

    /**
     * Follows the same pattern as getVersion for the CMD_SENSOR_TYPE topic.
     */
    private void getPid(){
        SettingCmd cmdSensor = new SettingCmd();
        cmdSensor.setTopic("CMD_SENSOR_TYPE");
        cmdSensor.setOperation("GET");
        ClientManager.getClient().tryToPut(cmdSensor, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1){
                    Log.e(tag, "code" + code);
                }
            }
        });
    }

    private void showAppVersion() {
        String version = BuildConfig.VERSION_NAME;
        appVerTextView.setText("App " + version);
    }

    private void updateButtonState() {
        HelpPagerAdapter adapter = (HelpPagerAdapter) mViewPager.getAdapter();
        // instantiateItem returns the fragment the adapter already holds for this position, or
        // creates one if there is none.
        HelpPageFragment fragment = (HelpPageFragment) adapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());

        int page_idx = fragment.getPageNumber();
        int page_cnt = HelpPageFragment.getPageNumbers();

        // With 3 pages, page 0 hides the previous button, page 2 hides the next button, and page 1
        // shows both. With a single page both are hidden.
        if (page_idx == 0)
            prevPageButton.setVisibility(View.INVISIBLE);
        else
            prevPageButton.setVisibility(View.VISIBLE);

        if (page_idx == (page_cnt -1))
            nextPageButton.setVisibility(View.INVISIBLE);
        else
            nextPageButton.setVisibility(View.VISIBLE);
    }

    /**
     * This runs on every scroll event rather than only on page selection, so the buttons update
     * while a swipe is still moving.
     */
    @SuppressWarnings("unused")
    @OnPageChange(value = R.id.help_viewPager, callback = OnPageChange.Callback.PAGE_SCROLLED)
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateButtonState();
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.help_backButton, R.id.help_prev_pageButton, R.id.help_next_pageButton})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_backButton:
                finish();
                break;
            // There is no bounds check here. ViewPager clamps the index to the adapter's range,
            // and updateButtonState hides each button at its end.
            case R.id.help_prev_pageButton:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.help_next_pageButton:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
        }
    }

    @Override
    public void didConnectToHost(String host, int port) {

    }

    @Override
    public void didDisconnectFromHost() {

    }

    @Override
    public void didGetInformation(HashMap<String, String> json) {
        // The label changes only when METHOD is exactly GETINFO and VERSION is present. For
        // example, VERSION "3.1" shows "Fw 3.1".
        String method = json.get("METHOD");
        if (method != null) {
            if (method.compareTo("GETINFO") == 0) {
                String version = json.get("VERSION");

                if (version != null) {
                    fwVerTextView.setText("Fw " + version);
                    fwVerTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds each page from its position. FragmentStatePagerAdapter may destroy off-screen
     * fragments and keep only their saved state, so code that needs the current page asks the
     * adapter for it.
     */
    private class HelpPagerAdapter extends FragmentStatePagerAdapter {
        public HelpPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return HelpPageFragment.create(position);
        }

        @Override
        public int getCount() {
            // This is the same count that updateButtonState compares the page index against.
            return HelpPageFragment.getPageNumbers();
        }
    }
}

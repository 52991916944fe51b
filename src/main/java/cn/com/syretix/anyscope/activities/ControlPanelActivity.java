/*
 * Plays the device's live video over TCP, restarts it when it drops, and takes still photos of it.
 * onCreate wires the three buttons, loads the shutter sound, registers mVideoViewSubscriber on the
 * video view's bus and starts playback. After that the bus drives the screen: a first frame hides
 * the background and spinner, a dropped stream shows them again and schedules a stop followed by a
 * restart, and a picture result goes to onTookPicture for the sound, media scan and toast.
 * onDestroy unregisters from the bus before it stops and releases the player and the sound pool.
 */
package cn.com.syretix.anyscope.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import syretix.common.Utilities;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.widget.media.IjkVideoView;

import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * The network device's player: shows the device's live stream, restarts it when it drops, takes
 * photos of it and opens the media list.
 */
public class ControlPanelActivity extends Activity {

    /**
     * Default device address, used only through MainApplication.deviceHost, which can replace it
     * with the device.host property.
     */
    private static final String DEVICE_ADDRESS = "192.168.1.1";
    public static final int STREAM_PORT = 3335;
    /**
     * Stored into MainApplication.nowUseDevice by onCreate to mark the network device as the one
     * in use.
     */
    public static final int NETWORK_DEVICE = 1;

    /**
     * Holds the shutter sound, limited to one stream at a time.
     */
    private SoundPool mSoundPool;
    private IjkVideoView mVideoView;                    // video view
    private ImageView mBackgroundView;                 // background image
    private ProgressBar mProgressBar;                  // loading progressbar
    private ImageButton mBackButton;                   // back button
    private ImageButton mTakePhotoButton;              // take photo button
    private ImageButton mReviewButton;                 // review button
    private String mVideoPath;

    /**
     * Render mode set at start and again after each restart, and also passed to takePicture.
     */
    private static final int VIDEO_VIEW_RENDER = 2;
    private static int VIDEO_VIEW_ASPECT     = 3;
    /**
     * Milliseconds between the stop of a dropped stream and its restart.
     */
    private static final int RECONNECT_INTERVAL = 500;

    /**
     * The video view's events. Otto finds @Subscribe methods only in the class of the object it is
     * given, not in its superclasses, so they sit in an object of their own and not in this
     * activity, which runs as ControlPanelActivitysdl too.
     */
    private final Object mVideoViewSubscriber = new Object() {
        // Dispatches each bus message by its what code; any other code is ignored.
        @Subscribe
        public void unhandledMessage(Message msg) {
            if (msg.what == IjkVideoView.MSG_STREAM_DROPPED) {
                stopAndRestartPlayback();
            } else if (msg.what == IjkVideoView.MSG_FIRST_FRAME) {
                onStartPlayback();
            } else if (msg.what == IjkVideoView.MSG_TOOK_PICTURE) {
                // arg1 carries the result code and obj the photo's file path.
                onTookPicture(msg.arg1, (String) msg.obj);
            }
        }
    };

    /**
     * 拍照
     * @param renderMode
     */
    private void takePhoto(int renderMode){
        // Directory and name come from Utilities, and the result reaches onTookPicture through the
        // bus's MSG_TOOK_PICTURE message.
        String photoFilePath=Utilities.getPhotoDirPath();
        String photoFileName=Utilities.getMediaFileName();
        Log.e("arsen","photoFilePath"+photoFilePath+" photoFileName"+photoFileName);
        // An exception here is only printed, so the user sees no toast for it.
        try {
            mVideoView.takePicture(photoFilePath,photoFileName,-1,-1,renderMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_control_panel);
        MainApplication.getApplication().nowUseDevice=NETWORK_DEVICE;
        mBackgroundView=findViewById(R.id.control_panel_backgroundView);
        mProgressBar=findViewById(R.id.control_panel_progressBar);
        mBackButton=findViewById(R.id.control_panel_back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        });
        mTakePhotoButton=findViewById(R.id.control_panel_take_photo_button);
        mTakePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto(VIDEO_VIEW_RENDER);
            }
        });
        mReviewButton=findViewById(R.id.control_panel_review_button);
        mReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ControlPanelActivity.this, MediaListActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        });

        // SoundPool.Builder exists only from Lollipop; older systems use the constructor with the
        // same single system-sound stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        } else {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }
        mSoundPool.load(this, R.raw.shutter, 1);

        mVideoView = findViewById(R.id.control_panel_video_view);
        // Registered before start so that first-frame and drop messages already have a receiver.
        mVideoView.getBus().register(mVideoViewSubscriber);
        mVideoPath = "tcp://" + MainApplication.deviceHost(DEVICE_ADDRESS) + ":" + STREAM_PORT;
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Same slide animation as the back button, so both ways out look alike.
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Result code 0 with an existing file plays the shutter, scans the file and toasts success
     * plus the path. Code 0 with a missing file plays the shutter but toasts failure. Code 0 with
     * a null name, or any positive code, shows nothing. Any negative code toasts failure.
     */
    public void onTookPicture(int resultCode, String fileName) {

        String toastText = getResources().getString(R.string.control_panel_alert_save_photo_fail);
        Log.e("arsen","resultCode"+resultCode+" fileName "+fileName);

        if(resultCode==0){
            // Sound 1 at full left and right volume, priority 0, no loop, normal rate.
            mSoundPool.play(1, 1, 1, 0, 0, 1);
        }
        if (resultCode == 0 && fileName != null) {
            File file = new File(fileName);
            if (file.exists()) {
                mediaScan(file);
                toastText = getResources().getString(R.string.control_panel_alert_save_photo_success) + fileName;
            }
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        }else if(resultCode<0){
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first, so no message reaches the subscriber while the player is being
        // stopped and released.
        mVideoView.getBus().unregister(mVideoViewSubscriber);
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mSoundPool.release();
    }

    private void onStartPlayback() {
        mBackgroundView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the background and spinner again until onStartPlayback hides them on the next first
     * frame.
     */
    private void stopAndRestartPlayback() {
        mBackgroundView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Playback is stopped right away and restarted RECONNECT_INTERVAL later.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });

        // Repeats onCreate's setup order (render, aspect, path, start) on the released view.
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    /**
     * Adds the new photo to the media store so other apps can find it; the completion callback
     * only logs.
     */
    private void mediaScan(File file){

        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.v("MediaScanWork", "file " + path + " was scanned seccessfully: " + uri);
            }
        });
    }
}

/*
 * Shows a live preview from a USB camera in a texture view, captures PNG stills and records MP4
 * video, and lets the user pan, zoom and rotate the preview by touch. The USB monitor listener
 * asks permission for filtered devices, opens the camera handler on connect and attaches the
 * view's surface in startPreview, and closes everything on disconnect. Capture and recording
 * outcomes come back through the handler's result listener, which routes them to onTookPicture and
 * onRecordVideo to update the chronometer, record button, free-space monitor and media index.
 * Touch events feed three gesture detectors whose listeners all post-multiply one shared Matrix
 * applied to the view. onCreate must build the monitor and handler before onStart registers the
 * monitor, and onDestroy releases both.
 */
package cn.com.syretix.anyscope.activities;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.Toast;

import syretix.common.Utilities;

import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.widget.freespacemonitor.FreeSpaceMonitor;
import cn.com.syretix.anyscope.widget.media.IjkVideoView;

import com.almeros.android.multitouch.RotateGestureDetector;
import com.serenegiant.common.BaseActivity;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.AbstractUVCCameraHandler;
import com.serenegiant.usbcameracommon.UVCCameraHandlerMultiSurface;
import com.serenegiant.widget.UVCCameraTextureView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.List;

public class ControlPanelActivityuvc extends BaseActivity implements CameraDialog.CameraDialogParent{
    
    /**
     * Used by the warning log in startPreview's surface attachment.
     */
    private static final String TAG = "ControlPanelActivity";
    protected static final int SETTINGS_HIDE_DELAY_MS = 2500;
    private static String videoFilePath = null;
    private boolean recording = false;
    private boolean takingPhoto = false;
    private boolean touchDebug=false;
    /**
     * Accumulates the negated rotation deltas, kept within (-360, 360) by Java's sign-preserving
     * %, e.g. -370 % 360 gives -10.
     */
    private float mRotationDegrees;
    private int mRotationDegree=0;
    /**
     * Main-looper handler that clears takingPhoto 1500 ms after a photo tap, on the same thread
     * that reads the flag.
     */
    private Handler takingPhotoHandler;
    /**
     * Holds the shutter sound loaded in onCreate; onTookPicture plays it by the literal sound ID
     * 1, not by the value load returned.
     */
    private SoundPool mSoundPool;

    private IjkVideoView mVideoView;                    // video view
    private UVCCameraTextureView mUVCCameraView;
    private ViewGroup mRightMenuBar;                   // right control menu bar
    private ImageView mBackgroundView;                 // background image
    private ProgressBar mProgressBar;                  // loading progressbar
    private Chronometer mChronometer;                  // Recording time
    private ImageButton mBackButton;                   // back button
    private ImageButton mTakePhotoButton;              // take photo button
    private ImageButton mRecordVideoButton;            // record video button
    private ImageButton mReviewButton;                 // review button
    private ImageButton mRotateScreenButton;           // screen rotate button
    private FreeSpaceMonitor mFreeSpaceMonitor;        // Monitor free space of storage
    private boolean mBackPressed;                      // indicate whether press back button
    private String mVideoPath;

    /**
     * Created once in onCreate, opened on each USB connect, closed by stopPreview, and released
     * then set to null in onDestroy so later disconnect callbacks skip it.
     */
    private UVCCameraHandlerMultiSurface mCameraHandler;
    private TableLayout mHudView;
    /**
     * Registered in onStart and destroyed in onDestroy; getUsbDeviceList and getUSBMonitor read
     * it.
     */
    private USBMonitor mUSBMonitor;
    private boolean isPreview;
    private boolean isRequest;
    private boolean b720p;
    private int degree;
    private int resolution;

    /**
     * Preview size and mode handed to UVCCameraHandlerMultiSurface.createHandler.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    private static final int PREVIEW_MODE = 1;

    /**
     * Render and aspect settings re-applied to the video view each time stopAndRestartPlayback
     * restarts it.
     */
    private static final int VIDEO_VIEW_RENDER = 2;
    private static int VIDEO_VIEW_ASPECT     = 3;

    private static final boolean USE_HW_RESOLUTION = false;
    private static final boolean USE_SURFACE_ENCODER = false;
    private static final int RTP_JPEG_PARSE_PACKET_METHOD = 1;
    /**
     * Hash code of the Surface wrapping the view's texture, used as the handler's key for that
     * surface; 0 means no surface is registered.
     */
    private int mPreviewSurfaceId;
    /**
     * Delay in milliseconds between stopping and restarting playback in stopAndRestartPlayback.
     */
    private static final int RECONNECT_INTERVAL = 500;
    public static final int PRIORITY = 0;
    /**
     * Static detectors rebuilt on every onCreate and fed from onTouchEvent.
     */
    public static GestureDetectorCompat mGestureDetectorCompat;
    public static RotateGestureDetector mRotateGestureDetector;
    public static ScaleGestureDetector mScaleGestureDetector;

    /**
     * Drives the camera lifecycle from USB events: attach requests permission, connect opens the
     * handler and starts preview, disconnect stops preview.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice usbDevice) {
            Toast.makeText(ControlPanelActivityuvc.this, "USB_DEVICE_ATTACHED", Toast.LENGTH_SHORT).show();

            // Permission is requested for the attached device only if it matches the first filter
            // in device_filter.
            if (getUsbDeviceList().contains(usbDevice)) mUSBMonitor.requestPermission(usbDevice);

        }

        @Override
        public void onConnect(final UsbDevice usbDevice, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            Toast.makeText(ControlPanelActivityuvc.this, "USB_DEVICE_CONNECT", Toast.LENGTH_SHORT).show();
            // The handler must be opened before startPreview, which starts the handler's preview
            // and adds the view's surface to it.
            mCameraHandler.open(ctrlBlock);
            startPreview();
        }

        // Reads the filters from device_filter on every call and returns the monitor's devices
        // matching only the first one; it returns null while the monitor is not yet created or the
        // filters could not be read.
        public List<UsbDevice> getUsbDeviceList() {

            List<DeviceFilter> deviceFilters = DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.device_filter);

            if (mUSBMonitor == null || deviceFilters == null) {
                return null;
            }
            List<UsbDevice> usbDeviceList = mUSBMonitor.getDeviceList(deviceFilters.get(0));
            return usbDeviceList;
        }

        @Override
        public void onDisconnect(final UsbDevice usbDevice, final USBMonitor.UsbControlBlock ctrlBlock) {
            // The null check skips callbacks arriving after onDestroy nulled the handler;
            // stopPreview is handed to BaseActivity.queueEvent with no delay instead of running in
            // the callback.
            if (mCameraHandler != null) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        stopPreview();
                    }
                }, 0);
            }
        }

        @Override
        public void onDettach(final UsbDevice usbDevice) {
            Toast.makeText(ControlPanelActivityuvc.this, "USB_DEVICE_DETACHED", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(final UsbDevice device) {

        }
    };



    /**
     * Running pan offset, moved by scroll and read by the scale listener.
     */
    private PointF topLeft = new PointF(0, 0);
    /**
     * First finger's down position, one end of the midpoint computed on ACTION_POINTER_DOWN.
     */
    private PointF finger1st = new PointF(0, 0);
    private PointF finger2nd = new PointF(0, 0);
    /**
     * Midpoint of the two fingers, the pivot for both rotation and scaling.
     */
    private PointF pointCenter = new PointF(0, 0);

    /**
     * twoFingers is refreshed on every touch event and makes onScroll ignore drags; onScale is
     * true between scale begin and end and makes onRotate do nothing, so zooming and rotating
     * never mix.
     */
    private boolean twoFingers = false;
    private boolean onScale = false;

    private RotateGestureDetector.SimpleOnRotateGestureListener mSimpleOnRotateGestureListener = new RotateGestureDetector.SimpleOnRotateGestureListener() {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (onScale) return true;
            // Deltas under half a degree, such as 0.3, neither change the matrix nor call
            // setTransform.
            if (Math.abs(detector.getRotationDegreesDelta()) < 0.5) return true;

            mRotationDegrees = mRotationDegrees + (-detector.getRotationDegreesDelta());
            mRotationDegrees = mRotationDegrees % 360;
            // postRotate composes this step on top of earlier pans and zooms, turning about the
            // current finger midpoint.
            mMatrix.postRotate(-detector.getRotationDegreesDelta(), pointCenter.x, pointCenter.y);
            mUVCCameraView.setTransform(mMatrix);
            return true;
        }
    };

    private float mOffsetScX = 0;
    private float mOffsetScY = 0;
    /**
     * distanceX and distanceY are previous minus current position, so subtracting them moves the
     * image with the finger: dragging 10 px right gives distanceX -10, topLeft.x += 10 and a
     * translation of +10.
     */
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning false on two-finger events keeps panning from fighting rotation and zoom.
            if (twoFingers) return false;

            Log.e("arsen","distanceX "+distanceX+" distanceY"+distanceY+"getx get y"+mUVCCameraView.getPivotX()+"  "+mUVCCameraView.getPivotY());
            topLeft.x -= distanceX;
            topLeft.y -= distanceY;
            Log.e("arsen","ijk topLeft.x"+topLeft.x+"  topLeft.y"+topLeft.y);

            mMatrix.postTranslate(-distanceX, -distanceY);
            mUVCCameraView.setTransform(mMatrix);


            return true;
        }
    };
    /**
     * Product of every scale step since the activity was created, starting at 1.
     */
    private float mScaleFactor = 1;
    /**
     * Snapshot of topLeft taken when a scale gesture begins.
     */
    private PointF lastLeft = new PointF(0, 0);

    /**
     * Shared by all three gesture listeners; each post-multiplies it and pushes the whole matrix
     * to setTransform, and nothing resets it, so transforms accumulate.
     */
    Matrix mMatrix = new Matrix();

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // stop zooming in once the accumulated scale exceeds 3x
            if (mScaleFactor > 3 && scaleGestureDetector.getScaleFactor() > 1) {
                return true;
            }

            // The cap is checked before multiplying, so one step can overshoot it: 2.9 × 1.2 gives
            // 3.48, after which only zoom-out steps are applied.
            mScaleFactor *= scaleGestureDetector.getScaleFactor();
            float nowW = mUVCCameraView.getWidth() * mScaleFactor;
            float nowH = mUVCCameraView.getHeight() * mScaleFactor;
            Log.e("arsen", "OnScaleGestureListener onScale: " + scaleGestureDetector.getScaleFactor() + "----" + mScaleFactor);

            float targetW = mUVCCameraView.getWidth() * mScaleFactor;
            float targetH = mUVCCameraView.getHeight() * mScaleFactor;
            float xfactor = (pointCenter.x - lastLeft.x) / mUVCCameraView.getWidth();
            float yfactor = (pointCenter.y - lastLeft.y) / mUVCCameraView.getHeight();

            float xOffset = (0.5f - xfactor) * (targetW - nowW);
            float yOffset = (0.5f - yfactor) * (targetH - nowH);

            topLeft.x += xOffset;
            topLeft.y += yOffset;

            // The matrix takes this event's incremental factor, not mScaleFactor, since postScale
            // compounds on earlier steps: two steps of 1.1 give 1.21 in both the matrix and
            // mScaleFactor.
            mMatrix.postScale(scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getScaleFactor(), pointCenter.x, pointCenter.y);
            mUVCCameraView.setTransform(mMatrix);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            Log.e("arsen", "onScaleBegin");

            // Captures the pan offset for this gesture and sets onScale, which blocks rotation
            // until onScaleEnd clears it.
            lastLeft.set(topLeft.x, topLeft.y);
            onScale = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            onScale = false;
            Log.e("arsen", "onScaleEnd");
        }
    };

    /**
     * 拍照
     * @param renderMode
     */
    private void takePhoto(int renderMode){
        // Builds the target from Utilities' photo directory and a generated media name, passes -1
        // for both size arguments, and prints and drops any exception.
        String photoFilePath=Utilities.getPhotoDirPath();
        String photoFileName=Utilities.getMediaFileName();
        Log.e("arsen","photoFilePath"+photoFilePath+" photoFileName"+photoFileName);
        try {
            mVideoView.takePicture(photoFilePath,photoFileName,-1,-1,renderMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始/停止录像
     *
     */
    private void recordVideo(){
        // recording is not changed here; only onRecordVideo's callbacks set or clear it, so the
        // button acts on the last state the handler reported.
        if(recording){
            mCameraHandler.stopRecording();

            showChronometer(false);
        }else
        {
            // A new monitor is made for each start, and onRecordVideo's resultCode 0 branch
            // attaches its listener and starts this same instance.
            mFreeSpaceMonitor=new FreeSpaceMonitor();
            if(mFreeSpaceMonitor.checkFreeSpace()){
                String videoFilePath=Utilities.getVideoDirPath();
                String videoFileName=Utilities.getMediaFileName();
                try {
                    // The file is the video directory plus "/", the generated name and ".mp4"; the
                    // handler reports start and finish asynchronously as result types 5 and 6.
                    mCameraHandler.startRecording(videoFilePath+"/"+videoFileName+".mp4");

                    showChronometer(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                // The threshold is divided by 1024*1024 for the alert text, e.g. 52428800 becomes
                // 50.
                float megabytes=mFreeSpaceMonitor.getThreshold()/(1024*1024);
                String toastString=getResources().getString(R.string.control_panel_insufficient_storage_alert,megabytes);
                Toast.makeText(this,toastString,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 显示\隐藏 录像时间
     * @param bShow
     */
    private void showChronometer(boolean bShow){
        // Setting the base to the current elapsed time restarts the display from zero; hiding also
        // stops the ticking and clears the text.
        if(bShow){
            mChronometer.setVisibility(View.VISIBLE);
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
        }else{
            mChronometer.stop();
            mChronometer.setVisibility(View.INVISIBLE);
            mChronometer.setText("");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView for the no-title flag to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_control_paneluvc);
        MainApplication.getApplication().nowUseDevice=3;
        mRightMenuBar=findViewById(R.id.control_panel_right_menubar);
        mBackgroundView=findViewById(R.id.control_panel_backgroundView);
        mProgressBar=findViewById(R.id.control_panel_progressBar);
        mChronometer=findViewById(R.id.control_panel_chronometer);
        mBackButton=findViewById(R.id.control_panel_back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackPressed = true;
                Log.e("arsen","hei"+mUVCCameraView.getHeight()+"  wid"+mUVCCameraView.getWidth());

                // overridePendingTransition right after finish applies the slide animations to
                // this exit.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        });
        mTakePhotoButton=findViewById(R.id.control_panel_take_photo_button);
        mTakePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String photoFilePath=Utilities.getPhotoDirPath();
                String photoFileName=Utilities.getMediaFileName();
                Log.e("arsen","path "+photoFilePath);
                // The still is saved as a PNG in the photo directory and reported back through
                // onCaptureResult type 4.
                mCameraHandler.captureStill(photoFilePath+"/"+photoFileName+".png");

                // takingPhoto stays true for 1500 ms after a tap; taps in that window return here
                // after their capture request has already been made.
                if (takingPhoto) {
                    Log.e("arsen","true return true return true return true return true return true return true return ");
                    return;
                } else {
                    takingPhoto = true;

                    Runnable myTask = new Runnable() {
                        @Override
                        public void run() {
                            Log.e("arsen", "running          ini sdasdasdasd ");

                            takingPhoto = false;
                        }
                    };
                    takingPhotoHandler.postDelayed(myTask, 1500);

                }

            }
        });


        mRecordVideoButton=findViewById(R.id.control_panel_record_video_button);
        mRecordVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recordVideo();
                Log.e("arsen","hei"+mUVCCameraView.getHeight()+"  wid"+mUVCCameraView.getWidth());

            }
        });
        mReviewButton=findViewById(R.id.control_panel_review_button);
        mReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ControlPanelActivityuvc.this, MediaListActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        });
        mRotateScreenButton=findViewById(R.id.control_panel_rotate_screen_button);
        mRotateScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // API 21 and later use the builder with system-stream audio attributes; older versions use
        // the legacy constructor; both allow a single stream.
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
        takingPhotoHandler=new Handler(Looper.getMainLooper());
        // Kept hidden until showChronometer(true) runs for a recording.
        mChronometer.setVisibility(View.GONE);

        mUVCCameraView = findViewById(R.id.camera_view);


        DisplayMetrics dm = getResources().getDisplayMetrics();

        Log.e("arsen","widthPixels"+dm.widthPixels+"heightPixels"+dm.heightPixels);
        // Matches the preview to the screen's shape, e.g. 1920 × 1080 gives about 1.78.
        mUVCCameraView.setAspectRatio((float)dm.widthPixels/(float)dm.heightPixels);
        mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        // Created after the view is found because the handler renders into it.
        mCameraHandler = UVCCameraHandlerMultiSurface.createHandler(this, mUVCCameraView, 1, PREVIEW_WIDTH, PREVIEW_HEIGHT, PREVIEW_MODE);
        //把回调方法onCaptureResult赋值给接口

        mCameraHandler.setOnResultListenner(new AbstractUVCCameraHandler.OnResultListener() {
            @Override
            public void onCaptureResult(int type, String picPath) {
                // Type 4 is handled as a finished still, type 5 as recording started (code 0) and
                // type 6 as recording finished (code 2); other types are only logged.
                if (type == 4) {
                    onTookPicture(0, picPath);
                } else if (type == 5) {
                    onRecordVideo(0, picPath);
                } else if (type == 6) {
                    onRecordVideo(2, picPath);
                }
                Log.e("arsen", " onCaptureResulttype"+type+"picPath"+picPath);
            }
        });

        // Built after mUVCCameraView is assigned because they take its context and their listeners
        // transform it.
        mRotateGestureDetector=new RotateGestureDetector(mUVCCameraView.getContext(),mSimpleOnRotateGestureListener);
        mGestureDetectorCompat=new GestureDetectorCompat(mUVCCameraView.getContext(),mSimpleOnGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(mUVCCameraView.getContext(), mScaleGestureListener);

    }

    @Override
    public void onBackPressed() {
        // Sets mBackPressed, then leaves with the same slide transition as the back button.
        mBackPressed = true;
        super.onBackPressed();
        Log.e("arsen","11111 onBackPressed");
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    protected void onStart() {
        super.onStart();
        // Registering starts the attach and connect callbacks handled by mOnDeviceConnectListener.
        mUSBMonitor.register();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while resumed; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {

        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A running recording is stopped when the activity pauses; the flag and button are reset
        // when the handler reports type 6 through onRecordVideo.
        if(recording){
            mCameraHandler.stopRecording();

            showChronometer(false);
        }
    }

    /**
     * May be called off the UI thread from the result listener, so all view and state changes are
     * posted to the main looper: negative codes mean a write error, 0 means started, and any other
     * value means finished with a file.
     */
    public void onRecordVideo(final int resultCode, final String fileName) {
        Log.e("arsen","resultCode"+resultCode+" fileName "+fileName);
        Handler handler=new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCode < 0) {
                    if(mFreeSpaceMonitor!=null)
                        mFreeSpaceMonitor.stop();
                    recording = false;
                    String noteText = getResources().getString(R.string.control_panel_alert_write_video_file_error);
                    Toast.makeText(ControlPanelActivityuvc.this, noteText, Toast.LENGTH_SHORT).show();
                    mRecordVideoButton.setImageResource(R.mipmap.con_video);
                    showChronometer(false);
                } else if(resultCode == 0){
                    recording = true;
                    showChronometer(true);
                    mRecordVideoButton.setImageResource(R.mipmap.con_video_h);

                    // When free space falls below the threshold, recording is stopped through the
                    // handler, which then reports the finish like a manual stop.
                    mFreeSpaceMonitor.setListener(new FreeSpaceMonitor.FreeSpaceCheckerListener() {
                        @Override
                        public void onExceed() {
                            if(recording && mCameraHandler != null){
                                mCameraHandler.stopRecording();
                            }
                        }
                    });
                    // Monitoring begins only after the handler confirms the start.
                    mFreeSpaceMonitor.start();
                } else {
                    if(mFreeSpaceMonitor!=null)
                        mFreeSpaceMonitor.stop();

                    // The finished file is passed to the media scanner so other apps can list it.
                    File file = new File(fileName);
                    mediaScan(file);

                    String noteText = getResources().getString(R.string.control_panel_alert_record_video_success);
                    Toast.makeText(ControlPanelActivityuvc.this, noteText + fileName, Toast.LENGTH_SHORT).show();
                    mRecordVideoButton.setImageResource(R.mipmap.con_video);
                    showChronometer(false);
                    recording = false;
                }
            }
        });

}

    /**
     * Plays the shutter sound for code 0 even when fileName is null; shows success only if the
     * file exists, otherwise the failure text; positive codes show nothing.
     */
    public void onTookPicture(int resultCode, String fileName) {

        String toastText = getResources().getString(R.string.control_panel_alert_save_photo_fail);
        Log.e("arsen","resultCode"+resultCode+" fileName "+fileName);

        if(resultCode==0){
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
        Log.e("arsen","onDestroy controlAc");

        // stopPreview removes the surface and closes the camera before the handler's own preview
        // stop and release; nulling it lets onDisconnect skip later callbacks.
        if (mCameraHandler != null) {
            stopPreview();
            mCameraHandler.stopPreview();
            mCameraHandler.release();
            mCameraHandler = null;
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
        mUVCCameraView = null;

        // Frees the shutter sound loaded in onCreate.
        mSoundPool.release();

    }

    /**
     * Hides the background image and loading spinner once playback is showing.
     */
    private void onStartPlayback() {
        mBackgroundView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the background and spinner while the video view is stopped, released and later
     * restarted.
     */
    private void stopAndRestartPlayback() {
        mBackgroundView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Playback is stopped right away and restarted RECONNECT_INTERVAL later, after the release
        // has run.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });

        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Render and aspect settings are re-applied before the path is set and playback
                // starts again.
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);


    }

    /**
     * Bus subscriber; only messages with what equal to 100 restart playback, others are ignored.
     */
    @Subscribe
    public void unhandledMessage(Message msg) {
        if (msg.what == 100) {
            stopAndRestartPlayback();
        }
    }


    /**
     * Asks the system media scanner to index one file; a null MIME type lets it infer the type
     * from the extension, and the completion callback only logs.
     */
    private void mediaScan(File file){

        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.v("MediaScanWork", "file " + path + " was scanned seccessfully: " + uri);
            }
        });
    }

    /**
     * Called from onConnect right after the handler is opened.
     */
    private void startPreview() {
        mUVCCameraView.resetFps();
        mCameraHandler.startPreview();
        // attach the view's surface texture to the camera handler on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The texture is null until the view has one; then no surface is added and
                    // mPreviewSurfaceId is left unchanged.
                    SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
                    if (st != null) {
                        Surface surface = new Surface(st);
                        // The hash code is the key passed to addSurface and later to removeSurface
                        // in stopPreview.
                        mPreviewSurfaceId = surface.hashCode();
                        mCameraHandler.addSurface(mPreviewSurfaceId, surface, false);
                    }
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        });
    }

    private void stopPreview() {
        // Zero marks that no surface is registered, so removeSurface is only called for one that
        // was added.
        if (mPreviewSurfaceId != 0) {
            mCameraHandler.removeSurface(mPreviewSurfaceId);
            mPreviewSurfaceId = 0;
        }
        // Closes the camera; the next onConnect opens it again with a fresh control block.
        mCameraHandler.close();
    }

    /**
     * Required by CameraDialog.CameraDialogParent so the dialog can use this activity's monitor.
     */
    @Override
    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    @Override
    public void onDialogResult(boolean canceled) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only exactly two pointers count as two fingers; one or three or more leave twoFingers
        // false.
        int pointCount = event.getPointerCount();
        final int action = event.getActionMasked();
        if(pointCount==2){
            twoFingers = true;
        } else {
            twoFingers = false;
        }
        // Every event reaches all three detectors; their listeners keep out of each other's way
        // through twoFingers and onScale.
        mRotateGestureDetector.onTouchEvent(event);
        mGestureDetectorCompat.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        switch (action) {

            case MotionEvent.ACTION_DOWN:{
                // The first finger's position is stored as one end of the pivot calculation.
                float x = event.getX(0);
                float y = event.getY(0);
                Log.e("arsen", "ACTION_DOWN pointerCount" + pointCount);
                Log.e("arsen", "x,y" + x + "," + y);
                finger1st.set(x, y);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:{
                // Pointer index 1 is taken as the second finger, and the pivot is set only here,
                // so it stays fixed for the whole gesture: fingers at (100,200) and (300,400) give
                // (200,300).
                float x = event.getX(1);
                float y = event.getY(1);
                finger2nd.set(x, y);
                pointCenter.set((finger1st.x + finger2nd.x) / 2,
                        (finger1st.y + finger2nd.y) / 2);
                break;
            }
            default:
                break;

        }
        // Returns the superclass result; the detectors' return values are not used.
        return super.onTouchEvent(event);
    }


}

/*
 * Checks the USB-camera screen, ControlPanelActivityuvc, with a video-class camera plugged in
 * before each test. It covers opening the screen from HomeActivity, taking photos until the camera
 * is detached, recording video under free-space rules set through ShadowStatFs, the review button
 * and the back key, and touch gestures that pan, zoom and rotate the screen's matrix. launch and
 * click both idle the main looper once, so whatever the screen posts has run before a test checks
 * views, files or toasts. The touch tests hand MotionEvents straight to onTouchEvent and read the
 * result back from mMatrix.
 */
package cn.com.syretix.anyscope.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.com.syretix.anyscope.AppTestBase;
import cn.com.syretix.anyscope.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import syretix.common.Utilities;

public class ControlPanelActivityuvcTest extends AppTestBase {

    private UsbDevice camera;
    private ControlPanelActivityuvc screen;
    private long eventTime;

    /**
     * The camera is attached and allowed in every test, so each test starts with it present;
     * connectedCameraTakesPhotosUntilItIsDetached removes it itself.
     */
    @Before
    public void plugInCamera() {
        camera = attachCamera();
    }

    private ControlPanelActivityuvc launch() {
        screen = Robolectric.buildActivity(ControlPanelActivityuvc.class).setup().get();
        idle(0);
        return screen;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Registers external storage as 2^20 blocks in all, with megabytes × 256 blocks free and
     * available. At Robolectric's 4096-byte block size, 256 blocks make one megabyte, so
     * freeSpace(50) reports 12800 blocks, which is 50 MB.
     */
    private void freeSpace(int megabytes) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, megabytes * 256, megabytes * 256);
    }

    private File[] files(String dir) {
        return new File(dir).listFiles();
    }

    @Test
    public void attachOnHomeOpensThisScreen() {
        // The grant comes first so that HomeActivity starts no permission request, which would
        // otherwise be the next started activity instead of the camera screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(HomeActivity.class).setup();

        // No attach broadcast is sent here, so the home screen must find the camera attached in
        // plugInCamera by itself when it starts.
        nextStarted(ControlPanelActivityuvc.class);
    }

    @Test
    public void connectedCameraTakesPhotosUntilItIsDetached() throws Exception {
        launch();

        click(R.id.control_panel_take_photo_button);
        File[] photos = files(Utilities.getPhotoDirPath());
        assertEquals(1, photos.length);
        // Photos from the USB camera are saved as .png, unlike the .jpg frames that the Wi-Fi
        // player writes.
        assertTrue(photos[0].getName().endsWith(".png") && photos[0].length() > 0);
        assertEquals("Photo saved: " + photos[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // Only the detach broadcast is sent, and the camera stays in UsbManager's list. The idles
        // and the real 200 ms sleep give the screen time to act on the detach before the photo
        // button is tried again, and that second try must add no file.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle(0);
        Thread.sleep(200);
        idle(2000);
        click(R.id.control_panel_take_photo_button);
        assertEquals(1, files(Utilities.getPhotoDirPath()).length);

        // After the camera is removed, a class-3 device is announced, which is not video class 14;
        // a device that is not a camera must not make the screen close.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(camera);
        announce(attachDevice(3));
        assertFalse("no camera to connect", screen.isFinishing());
    }

    @Test
    public void recordStartsAndStops() {
        // 1000 MB is far above the 100 MB that recording needs, as storageRules shows.
        freeSpace(1000);
        launch();

        click(R.id.control_panel_record_video_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.control_panel_chronometer).getVisibility());
        click(R.id.control_panel_record_video_button);
        File[] videos = files(Utilities.getVideoDirPath());
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertEquals("Video saved: " + videos[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.control_panel_chronometer).getVisibility());
    }

    @Test
    public void storageRules() {
        // At 50 MB the record button is refused with a toast and no file is written.
        freeSpace(50);
        launch();

        click(R.id.control_panel_record_video_button);
        assertEquals("Not enough storage: recording needs 100 MB free", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(Utilities.getVideoDirPath()).length);

        // At 101 MB recording starts. Dropping to 99 MB while it runs must stop and save the video
        // within 10 s of looper time, so free space has to be watched during recording, not only
        // when it starts.
        freeSpace(101);
        click(R.id.control_panel_record_video_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.control_panel_chronometer).getVisibility());
        freeSpace(99);
        idle(10000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Video saved: "));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.control_panel_chronometer).getVisibility());
    }

    @Test
    public void reviewOpensTheMediaListAndBackCloses() {
        launch();

        click(R.id.control_panel_review_button);
        nextStarted(MediaListActivity.class);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    /**
     * Sends one touch event with a pointer for each x,y pair in xy, using ids 0, 1 and so on in
     * order; for example, touch(ACTION_MOVE, 100, 100, 100, 400) is a two-finger move. eventTime
     * grows by 20 ms per call so that events keep rising times, while the down time stays 0. The
     * event goes to onTouchEvent directly, with no view hit-testing.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        eventTime += 20;
        screen.onTouchEvent(MotionEvent.obtain(0, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * Reads one of the nine values of the screen's mMatrix, indexed by Matrix constants such as
     * MTRANS_X or MSCALE_X.
     */
    private float matrix(int index) {
        float[] values = new float[9];
        screen.mMatrix.getValues(values);
        return values[index];
    }

    /**
     * Pointer index 1 sits in the action's index bits: ACTION_POINTER_DOWN is 5 | 1 << 8 = 261,
     * and ACTION_POINTER_UP is 6 | 1 << 8 = 262. Both describe the second finger.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void touchPansZoomsToThreeTimesAndRotatesOnlyWhenNotPinching() {
        launch();

        // A one-finger drag of (+50, +30) must translate the matrix by exactly that amount.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 130);
        touch(MotionEvent.ACTION_UP, 150, 130);
        assertEquals(50, matrix(Matrix.MTRANS_X), 0.01);
        assertEquals(30, matrix(Matrix.MTRANS_Y), 0.01);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger lands 200 px below the first. Each move then widens the span to 300,
        // 450, 675 and 1000, about ×1.5 per step and ×5 in all, which is enough to pass the zoom
        // limit.
        touch(SECOND_DOWN, 100, 100, 100, 300);
        for (int span : new int[]{300, 450, 675, 1000}) {
            touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 100 + span);
        }
        float scale = matrix(Matrix.MSCALE_X);
        assertTrue(scale > 3);
        // Widening the span further to 1500 must leave the scale where it stopped.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 1600);
        assertEquals("no zoom past 3x", scale, matrix(Matrix.MSCALE_X), 0.001);
        // Moving the second finger sideways turns the line between the fingers by about 11° (the
        // arctangent of 300/1500) and changes the span too. While a pinch is under way, the matrix
        // must gain no rotation term.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 400, 1600);
        assertEquals("no rotation while pinching", 0, matrix(Matrix.MSKEW_X), 0.0001);
        touch(SECOND_UP, 100, 100, 400, 1600);
        touch(MotionEvent.ACTION_UP, 100, 100);

        // The two fingers start 200 px apart on a level line centred at (200, 300). They then move
        // to points 100 px from that centre, turned by 10°, so the span stays at 200 and only the
        // angle changes; MSKEW_X must become non-zero.
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(SECOND_DOWN, 100, 300, 300, 300);
        double turn = Math.toRadians(10);
        touch(MotionEvent.ACTION_MOVE, 200 - 100 * (float) Math.cos(turn), 300 + 100 * (float) Math.sin(turn),
                200 + 100 * (float) Math.cos(turn), 300 - 100 * (float) Math.sin(turn));
        assertNotEquals(0, matrix(Matrix.MSKEW_X), 0.0001);
    }
}

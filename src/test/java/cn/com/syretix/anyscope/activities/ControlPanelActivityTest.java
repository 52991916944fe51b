/*
 * Drives the Wi-Fi player screen against DeviceStandIn. Each test launches ControlPanelActivitysdl
 * and waits through AppTestBase.waitUntil until the video view shows a frame. It then stops or
 * restarts the device, presses the screen's buttons or keys, and checks the views, the toasts and
 * the photo folder. launch keeps the screen in a field so that showsFrame and the test bodies read
 * the same instance.
 */
package cn.com.syretix.anyscope.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.syretix.anyscope.AppTestBase;
import cn.com.syretix.anyscope.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;
import syretix.common.Utilities;

public class ControlPanelActivityTest extends AppTestBase {

    private ControlPanelActivity player;

    private ControlPanelActivity launch() {
        ActivityController<ControlPanelActivitysdl> controller = Robolectric.buildActivity(ControlPanelActivitysdl.class).setup();
        return player = controller.get();
    }

    /**
     * All three must hold at once, so a screen that has hidden its loading views but has not yet
     * drawn an image does not count as showing a frame.
     */
    private boolean showsFrame() {
        return player.findViewById(R.id.control_panel_progressBar).getVisibility() == View.INVISIBLE
                && player.findViewById(R.id.control_panel_backgroundView).getVisibility() == View.INVISIBLE
                && ((ImageView) player.findViewById(R.id.control_panel_video_view)).getDrawable() != null;
    }

    @Test
    public void showsTheStreamAndRestartsItAfterADrop() throws Exception {
        launch();
        waitUntil(this::showsFrame);

        // Stopping the device ends the stream, and the screen must show its progress bar again.
        // Once a new DeviceStandIn listens, the screen must reconnect and draw a frame without any
        // call from the test.
        device.stop();
        waitUntil(() -> player.findViewById(R.id.control_panel_progressBar).getVisibility() == View.VISIBLE);
        device = DeviceStandIn.start();
        waitUntil(this::showsFrame);

        player.findViewById(R.id.control_panel_back_button).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void backKeyCloses() {
        launch();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void takePhotoSavesTheFrameIntoThePhotoFolder() throws Exception {
        launch();
        waitUntil(this::showsFrame);

        player.findViewById(R.id.control_panel_take_photo_button).performClick();
        // Lets the main looper run what is due now, so the file and the toast are in place before
        // they are read.
        idle(0);
        File[] photos = new File(Utilities.getPhotoDirPath()).listFiles();
        // The whole folder is listed, so any other file in it would break the count of one.
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg") && photos[0].length() > 0);
        assertEquals("Photo saved: " + photos[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutADeviceItKeepsRetryingAndTakesNoPhoto() throws Exception {
        // The device is stopped before launch, so the first connect fails. The two idles, with a
        // real 200 ms sleep between them, let the failing background connect finish and its result
        // reach the main looper.
        device.stop();
        launch();
        idle(2000);
        Thread.sleep(200);
        idle(2000);

        assertEquals(View.VISIBLE, player.findViewById(R.id.control_panel_progressBar).getVisibility());
        player.findViewById(R.id.control_panel_take_photo_button).performClick();
        idle(0);
        // With no frame received yet, the photo request fails, and the folder check shows that it
        // leaves no file behind.
        assertEquals("The photo could not be taken", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(Utilities.getPhotoDirPath()).listFiles().length);

        // A frame appears without relaunching the screen, which shows that the screen kept
        // retrying the connection.
        device = DeviceStandIn.start();
        waitUntil(this::showsFrame);
    }

    @Test
    public void reviewOpensTheMediaList() {
        launch();
        player.findViewById(R.id.control_panel_review_button).performClick();
        nextStarted(MediaListActivity.class);
    }
}

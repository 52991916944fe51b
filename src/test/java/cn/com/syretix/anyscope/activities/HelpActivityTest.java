/*
 * Tests HelpActivity's paging through the help pager with its prev, next and back buttons. It also
 * tests the firmware label, which must show whatever version reaches it: straight from
 * DeviceStandIn, through CommunicationService's client, or as a line on the task link. waitUntil
 * keeps the services and the main looper running while the label is filled in the background.
 */
package cn.com.syretix.anyscope.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.syretix.anyscope.AppTestBase;
import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.jieli.ClientManager;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.widget.bwsocket.TaskCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.DeviceStandIn;

public class HelpActivityTest extends AppTestBase {

    private HelpActivity help;

    private HelpActivity launch() {
        return help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    private int visibility(int id) {
        return help.findViewById(id).getVisibility();
    }

    private String fwLabel() {
        return ((TextView) help.findViewById(R.id.help_fw_version_textView)).getText().toString();
    }

    /** Ends the pager's scroll, as drawing the next frames would: Robolectric draws none. */
    private void settle(ViewPager pager) {
        // One second of looper time covers the smooth scroll, and computeScroll then applies its
        // final position.
        idle(1000);
        pager.computeScroll();
    }

    @Test
    public void pagesThroughTheHelp() {
        launch();
        ViewPager pager = help.findViewById(R.id.help_viewPager);
        idle(0);

        // On the first page only next shows, in the middle both show, and on the last page next is
        // hidden.
        assertEquals(View.INVISIBLE, visibility(R.id.help_prev_pageButton));
        assertEquals(View.VISIBLE, visibility(R.id.help_next_pageButton));
        help.findViewById(R.id.help_next_pageButton).performClick();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, visibility(R.id.help_prev_pageButton));
        assertEquals(View.VISIBLE, visibility(R.id.help_next_pageButton));
        // getCount() - 1 reaches the last page whatever the number of pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle(pager);
        assertEquals(View.INVISIBLE, visibility(R.id.help_next_pageButton));

        help.findViewById(R.id.help_backButton).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void showsTheAppAndTheFirmwareVersionFromGetInfo() throws Exception {
        launch();

        assertEquals("App 1.20", ((TextView) help.findViewById(R.id.help_app_version_textView)).getText().toString());
        waitUntil(() -> fwLabel().equals("Fw " + DeviceStandIn.FIRMWARE_VERSION));
        assertEquals(View.VISIBLE, visibility(R.id.help_fw_version_textView));
    }

    @Test
    public void showsTheVersionThatTheDeviceReportsThroughTheService() throws Exception {
        // Command 1 with the device address is the connect command that HomeActivity sends, as
        // HomeActivityTest checks. waitUntil runs the service it starts until the client is
        // connected, before the screen opens.
        MainApplication.getApplication().sendCommandToService(1, "192.168.1.1");
        waitUntil(() -> ClientManager.getClient().isConnected());
        launch();

        waitUntil(() -> fwLabel().equals("HW" + DeviceStandIn.HW_VERSION + " SW" + DeviceStandIn.SW_VERSION));
        // A version broadcast without extras sets the label to HWnull SWnull, so the label follows
        // each version broadcast that arrives.
        app.sendBroadcast(new Intent("com.jieli.dv.running2_version"));
        idle(0);
        assertEquals("HWnull SWnull", fwLabel());
    }

    @Test
    public void showsWhatTheTaskLinkReceives() throws Exception {
        // The task link is opened before the screen launches. The wait until DeviceStandIn counts
        // the connection keeps the line from being sent before the link is up.
        TaskCenter.sharedCenter().connect("192.168.1.1", DeviceStandIn.TASK_PORT);
        waitUntil(() -> device.taskConnections() > 0);
        launch();

        device.sendTaskLine("36.5");
        waitUntil(() -> fwLabel().equals("36.5"));
    }
}

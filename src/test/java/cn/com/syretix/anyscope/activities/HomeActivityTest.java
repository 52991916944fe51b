/*
 * Tests HomeActivity's start-up and the rules by which it opens a player. On launch it starts
 * CommunicationService, asks it to connect and requests storage access; once connected and
 * allowed, it opens ControlPanelActivitysdl. Broadcasts on the com.jieli.dv.running2_ topics
 * (autoplay, notplay, waitingreplay, replay, reconnect_ctp) decide when it opens the player again.
 * USB attach broadcasts open ControlPanelActivityuvc, and connectivity broadcasts drop and restore
 * the client's link. Tests that call waitUntil let AppTestBase run the started services; the
 * others only read the started intents.
 */
package cn.com.syretix.anyscope.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;

import cn.com.syretix.anyscope.AppTestBase;
import cn.com.syretix.anyscope.R;
import cn.com.syretix.anyscope.jieli.ClientManager;
import cn.com.syretix.anyscope.jieli.CommunicationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class HomeActivityTest extends AppTestBase {

    /**
     * The grant must come before the activity is built, because it decides whether start-up
     * requests storage access; that request then sits first among the started activities.
     */
    private HomeActivity launch(boolean storageAllowed) {
        if (storageAllowed) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * idle(0) lets the receiver run before the next check.
     */
    private void broadcast(String topic) {
        app.sendBroadcast(new Intent("com.jieli.dv.running2_" + topic));
        idle(0);
    }

    @Test
    public void launchShowsOnlyPlayConnectsAndAsksForStorage() {
        HomeActivity home = launch(false);

        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_play_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_setting_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_help_button).getVisibility());
        // Started services are read in order here, not run. The first intent starts
        // CommunicationService, and the second carries command 1 with the device address in
        // KEY_ARG.
        assertEquals(CommunicationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent connect = shadowOf(app).getNextStartedService();
        assertEquals(1, connect.getIntExtra(CommunicationService.KEY_CMD, 0));
        assertEquals("192.168.1.1", connect.getStringExtra(CommunicationService.KEY_ARG));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void grantedAccessVerifiesPullsStatusAndAutoplayOpensPlayer() throws Exception {
        launch(true);

        // waitUntil also runs the queued services, so the client connects to DeviceStandIn and the
        // player opens with no broadcast from the test.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(ControlPanelActivitysdl.class);
        assertTrue(ClientManager.getClient().isConnected());
    }

    @Test
    public void refusedAccessIsLoggedAndOpensNothing() throws Exception {
        // With access refused, the failure shows only in the log under the tag arsen. The extra
        // 100 ms then confirms that no screen is started late.
        device.refuseAccess(true);
        launch(true);

        waitUntil(() -> ShadowLog.getLogsForTag("arsen").stream().anyMatch(log -> log.msg.equals("Send failed!!!")));
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playButtonAndAutoplayRules() {
        HomeActivity home = launch(true);

        // notplay must stop the autoplay that follows, though the play button still opens the
        // player. After that, one autoplay opens the player again and a second autoplay does
        // nothing.
        broadcast("notplay");
        broadcast("autoplay");
        assertNull("notplay blocks autoplay", shadowOf(app).getNextStartedActivity());
        home.findViewById(R.id.home_play_button).performClick();
        nextStarted(ControlPanelActivitysdl.class);

        broadcast("autoplay");
        nextStarted(ControlPanelActivitysdl.class);
        broadcast("autoplay");
        assertNull("startPlay is spent", shadowOf(app).getNextStartedActivity());
        // After waitingreplay, an autoplay opens nothing at once but opens the player after 50 ms
        // of looper time; replay opens it at once.
        broadcast("waitingreplay");
        broadcast("autoplay");
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(50);
        nextStarted(ControlPanelActivitysdl.class);

        broadcast("replay");
        nextStarted(ControlPanelActivitysdl.class);
    }

    @Test
    public void permissionResultOpensPlayerAndEndsTheBlock() {
        HomeActivity home = launch(false);
        // Without the permission, the first started activity is the system request, and autoplay
        // stays blocked while it is unanswered. A granted result with request code 1 opens the
        // player.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        broadcast("autoplay");
        assertNull("a pending request blocks autoplay", shadowOf(app).getNextStartedActivity());

        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        nextStarted(ControlPanelActivitysdl.class);
        broadcast("waitingreplay");
        broadcast("autoplay");
        idle(50);
        nextStarted(ControlPanelActivitysdl.class);
    }

    @Test
    public void pausedScreenStillOpensTheCameraAndADestroyedOneNoPlayer() {
        // Built without a grant, so the permission request is taken off the queue first. The pause
        // and resume check that attach broadcasts still open the camera screen afterwards, and
        // that only a video-class device does so.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(app).getNextStartedActivity();
        home.pause().resume();

        announce(attachDevice(3));
        assertNull("a device that is no camera", shadowOf(app).getNextStartedActivity());
        announce(attachCamera());
        nextStarted(ControlPanelActivityuvc.class);

        // Once the screen is destroyed, a replay must open nothing.
        home.pause().stop().destroy();
        broadcast("replay");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void networkLossDropsTheLinkAndANetworkOrReconnectCtpReconnects() throws Exception {
        launch(false);
        waitUntil(() -> ClientManager.getClient().isConnected());

        // A lost Wi-Fi broadcast must disconnect the client at once, within sendNetwork's idle(0),
        // and a connected one lets waitUntil's service runs connect again. The second loss is
        // followed by reconnect_ctp instead, which must also reconnect.
        sendNetwork(NetworkInfo.State.DISCONNECTED);
        assertFalse(ClientManager.getClient().isConnected());
        sendNetwork(NetworkInfo.State.CONNECTED);
        waitUntil(() -> ClientManager.getClient().isConnected());

        sendNetwork(NetworkInfo.State.DISCONNECTED);
        broadcast("reconnect_ctp");
        waitUntil(() -> ClientManager.getClient().isConnected());
    }

    /**
     * Builds a Wi-Fi NetworkInfo whose detailed state matches the given state, marked available,
     * and sends it as CONNECTIVITY_ACTION's network-info extra.
     */
    private void sendNetwork(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        idle(0);
    }

    @Test
    public void w2FirmwareOpensTheTaskLinkOnPort554() throws Exception {
        // Only the opening of a task connection is checked, as counted by DeviceStandIn on its
        // task port.
        launch(true);

        waitUntil(() -> device.taskConnections() > 0);
    }
}

package cn.com.syretix.anyscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test (it asserts nothing, and the default test run leaves it out):
 * mvn test -Dtest=Start. It launches the manifest's launcher activity under Robolectric, with the
 * device stand-in on 127.0.0.1, and does Android's part for about ten seconds: it runs the
 * services and opens the screens that the app starts, answers permission requests with a grant,
 * and plugs in a USB camera half way. It prints the app's log and, at the end, the open screens.
 */
public class Start extends AppTestBase {
    private final List<Activity> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int tick = 0; tick < 250; tick++) {
            if (tick == 125) {
                System.out.println("start: a USB camera is plugged in");
                announce(attachCamera());
            }
            runStartedServices();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    grantPermissions();
                } else {
                    open(intent);
                }
            }
            idle(20);
            Thread.sleep(20);
        }
        System.out.println("start: open screens:");
        for (Activity screen : screens) {
            if (!screen.isFinishing()) System.out.println("  " + screen.getClass().getSimpleName());
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            System.out.println("start: the app asks another app for " + intent);
            return;
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start: screen opened: " + screen.getSimpleName());
        screens.add(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private void grantPermissions() {
        for (Activity screen : screens) {
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request == null || screen.checkSelfPermission(request.requestedPermissions[0]) == PackageManager.PERMISSION_GRANTED) continue;
            System.out.println("start: permission granted: " + Arrays.toString(request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }
}

package cn.com.syretix.anyscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import cn.com.syretix.anyscope.jieli.ClientManager;
import cn.com.syretix.anyscope.jieli.CommunicationService;
import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;
import cn.com.syretix.anyscope.widget.bwsocket.TaskCenter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceStandIn;

/**
 * Runs each test against the device stand-in on 127.0.0.1 (the build points device.host at it),
 * and does Android's part of what the app asks for: it runs the services it starts and lets the
 * main looper's time pass.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected DeviceStandIn device;
    protected Application app;
    private CommunicationService service;

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = DeviceStandIn.start();
    }

    @After
    public void stopDevice() {
        ClientManager.getClient().disconnect();
        idle(50);
        device.stop();
        if (service != null) service.onDestroy();
        // the app's singletons outlive a test in Robolectric's class loader: start each test anew
        ReflectionHelpers.setStaticField(ClientManager.class, "client", null);
        ReflectionHelpers.setStaticField(BWSocket.class, "instance", null);
        ReflectionHelpers.setStaticField(TaskCenter.class, "instance", null);
    }

    /** Starts (once) and runs CommunicationService for each command the app has sent it. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(CommunicationService.class).create().get();
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Lets the main looper run for the given time of its clock. */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs services and the main looper until the condition holds, for 5 seconds at the most. */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            runStartedServices();
            idle(20);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Plugs in a USB video camera that the app is allowed to use. */
    protected UsbDevice attachCamera() {
        return attachDevice(14);
    }

    /** Plugs in a USB device of the given class (14 is video) that the app is allowed to use. */
    protected UsbDevice attachDevice(int deviceClass) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/0" + deviceClass, 0x0c45, 0x6366, deviceClass, 1, 0, "maker", "device", "1.0",
                new UsbConfiguration[0], "1", false, false, false, false, deviceClass == 14).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Tells the app of a device just plugged in, as Android does. */
    protected void announce(UsbDevice device) {
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle(0);
    }

    /** The next activity the app started, which must be of the given class. */
    protected Intent nextStarted(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}

// Stand-in for the USB camera library's CameraDialog (not served by any registry): only the
// interface that its parent screens implement.
package com.serenegiant.usb;

public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}

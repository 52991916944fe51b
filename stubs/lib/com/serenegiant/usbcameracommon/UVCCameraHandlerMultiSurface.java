// Stand-in for the USB camera library's camera handler (not served by any registry). The camera is
// a device, so this is a plain stand-in: once opened, a still is a plain frame of the preview size
// written as PNG, and a recording is a file created at its start and closed at its stop.
package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Surface;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.widget.UVCCameraTextureView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class UVCCameraHandlerMultiSurface extends AbstractUVCCameraHandler {
    private final int width;
    private final int height;
    private final Map<Integer, Surface> surfaces = new HashMap<>();
    private USBMonitor.UsbControlBlock ctrlBlock;
    private OutputStream recording;
    private String recordingPath;

    private UVCCameraHandlerMultiSurface(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static UVCCameraHandlerMultiSurface createHandler(Activity parent, UVCCameraTextureView cameraView,
                                                             int encoderType, int width, int height, int format) {
        return new UVCCameraHandlerMultiSurface(width, height);
    }

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        this.ctrlBlock = ctrlBlock;
    }

    public synchronized void close() {
        stopRecording();
        ctrlBlock = null;
    }

    /** The stand-in camera sends no preview frames: there is nothing to start or stop. */
    public void startPreview() {
    }

    public void stopPreview() {
    }

    public synchronized void release() {
        close();
        for (Surface surface : surfaces.values()) {
            surface.release();
        }
        surfaces.clear();
    }

    public synchronized void addSurface(int surfaceId, Surface surface, boolean isRecordable) {
        surfaces.put(surfaceId, surface);
    }

    public synchronized void removeSurface(int surfaceId) {
        Surface surface = surfaces.remove(surfaceId);
        if (surface != null) surface.release();
    }

    public synchronized void captureStill(String path) {
        if (ctrlBlock == null) return;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        reportResult(TYPE_STILL, path);
    }

    public synchronized void startRecording(String path) {
        if (ctrlBlock == null || recording != null) return;
        try {
            recording = new FileOutputStream(path);
        } catch (IOException e) {
            return;
        }
        recordingPath = path;
        reportResult(TYPE_RECORD_START, path);
    }

    public synchronized void stopRecording() {
        if (recording == null) return;
        try {
            recording.close();
        } catch (IOException ignored) {
        }
        recording = null;
        reportResult(TYPE_RECORD_STOP, recordingPath);
    }
}

// Stand-in for the USB camera library's DeviceFilter (not served by any registry): the
// <usb-device> entries of an xml resource, matched against devices.
package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {
    /** -1 where the entry does not name the field: any value matches. */
    private final int vendorId, productId, deviceClass, deviceSubclass, deviceProtocol;

    private DeviceFilter(int vendorId, int productId, int deviceClass, int deviceSubclass, int deviceProtocol) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
        this.deviceProtocol = deviceProtocol;
    }

    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    // Only the five numeric attributes are read here, while the library's filter
                    // also reads manufacturer-name, product-name and serial-number and matches on
                    // them too.
                    filters.add(new DeviceFilter(attribute(parser, "vendor-id"), attribute(parser, "product-id"),
                            attribute(parser, "class"), attribute(parser, "subclass"), attribute(parser, "protocol")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("unreadable device filter", e);
        } finally {
            parser.close();
        }
        return filters;
    }

    private static int attribute(XmlResourceParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? -1 : Integer.decode(value);
    }

    /** Vendor and product of the device; class, subclass and protocol of the device or of one of its interfaces. */
    public boolean matches(UsbDevice device) {
        if (!field(vendorId, device.getVendorId()) || !field(productId, device.getProductId())) return false;
        if (matchesClass(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (matchesClass(usbInterface.getInterfaceClass(), usbInterface.getInterfaceSubclass(), usbInterface.getInterfaceProtocol())) return true;
        }
        return false;
    }

    private boolean matchesClass(int deviceClass, int subclass, int protocol) {
        return field(this.deviceClass, deviceClass) && field(deviceSubclass, subclass) && field(deviceProtocol, protocol);
    }

    private static boolean field(int wanted, int value) {
        return wanted == -1 || wanted == value;
    }
}

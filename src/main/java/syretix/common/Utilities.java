package syretix.common;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Where the photos and videos go, and how they are named. */
public class Utilities {
    private static final String MEDIA_DIR = "Scope";

    public static String getPhotoDirPath() {
        return mediaDir("Photo");
    }

    public static String getVideoDirPath() {
        return mediaDir("Video");
    }

    /** A name from the date and time, down to the millisecond, without an extension. */
    public static String getMediaFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    private static String mediaDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), MEDIA_DIR + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

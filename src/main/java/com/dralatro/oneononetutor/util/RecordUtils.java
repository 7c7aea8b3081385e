package com.dralatro.oneononetutor.util;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where a tutoring call's sound is recorded.
 */
public class RecordUtils {

    private static final String RECORD_DIR = "record";

    /**
     * A new file in the app's private record folder, named by the start time, e.g.
     * filesDir/record/20160301142530.amr. The folder is made when missing.
     */
    public static String getAudioPath(Context context) {
        File dir = new File(context.getFilesDir(), RECORD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".amr";
        return new File(dir, name).getAbsolutePath();
    }
}

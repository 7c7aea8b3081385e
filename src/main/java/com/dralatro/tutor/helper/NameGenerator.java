/*
 * Builds file names and request parameters tied to an order id; the constructor creates a
 * screenShot folder in the app cache directory for the files. setInfo must be called first, since
 * until then the order id is null and names read "null_…".
 */
package com.dralatro.tutor.helper;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NameGenerator {
    String strUserID;
    String strOrderID;

    File cacheDir;
    Context context;
    public NameGenerator(Context contx) {
        context = contx;
        cacheDir = new File(context.getCacheDir(), "screenShot");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public void setInfo(String strOrder, String strUser) {
        strOrderID = strOrder;
        strUserID = strUser;
    }

    /**
     * Returns only the file name, with no directory. getFirstShotName uses the same pattern for
     * index 0 but resolves it into cacheDir as an absolute path.
     */
    public String getTakePhotoName(int index) {
        return strOrderID + "_" + index + ".jpg";
    }

    public String getFirstShotName() {
        String result = strOrderID + "_" + 0 + ".jpg";
        result = new File(cacheDir, result).getAbsolutePath();
        return result;
    }

    /**
     * Each call returns a new map with two entries: uid from the argument and orderNum from
     * setInfo.
     */
    public synchronized Map<String, String> getPhotoParams(String userId,
                                                           int x, int y,
                                                           int mode, int pageNo,
                                                           int offset) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("orderNum", strOrderID);

        return params;
    }


}

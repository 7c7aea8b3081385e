package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateConfig (not served by any registry). The stand-in
 * service never offers an update, so none is forced.
 */
public class UpdateConfig {

    public static boolean isUpdateForce() {
        return false;
    }
}

package com.umeng.update;

import java.io.Serializable;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse (not served by any registry): the version
 * offered and its change log. The app puts it in a Bundle, so it is Serializable.
 */
public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String version;
    public String updateLog;
}

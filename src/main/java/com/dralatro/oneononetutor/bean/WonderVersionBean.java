package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Carries one int read from the JSON key version; it stays 0 when the key is absent.
 */
public class WonderVersionBean extends BaseBean {
    @Expose
    @SerializedName("version")
    private int version;

    public int getVersion() {
        return version;
    }
}

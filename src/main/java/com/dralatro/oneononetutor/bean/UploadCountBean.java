/*
 * Judges an upload response by its status field alone.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadCountBean extends BaseBean {

    @Expose
    @SerializedName("status")
    protected String status;

    /**
     * True only when status is exactly "success". null, different letter case or any other text
     * gives false.
     */
    @Override
    public boolean isSuccess() {
        boolean isSuccess = false;
        if ("success".equals(status)) {
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    public String toString() {
        return "UploadCountBean{" +
                "status='" + status + '\'' +
                '}';
    }
}

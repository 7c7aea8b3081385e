/*
 * Response carrying the highest version id next to the inherited status. With no SerializedName,
 * Gson matches the JSON key max_version_id by the field name itself.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;

public class MaxVersion extends BaseBean{

    @Expose
    private int max_version_id;

    public int getMax_version_id() {
        return max_version_id;
    }

    public void setMax_version_id(int max_version_id) {
        this.max_version_id = max_version_id;
    }

    @Override
    public String toString() {
        return "MaxVersion{" +
                "max_version_id=" + max_version_id +
                '}';
    }
}

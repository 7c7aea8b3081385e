/*
 * Holds a system public message list deserialized by Gson, with F_total mapped to Total and F_list
 * to messages. Both fields carry @Expose, so a Gson set to skip unexposed fields still fills them.
 */
package com.dralatro.oneononetutor.notification.contract;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dralatro.oneononetutor.square.contract.BaseResp;

import java.util.List;

public class SysPublicMessageResp extends BaseResp {

    /*

        "F_total": 5,
        "F_list": [
             {
                 SysPublicMessage
             },
             ...
        ]
    */
    @Expose
    @SerializedName("F_total")
    private int                   Total;
    @Expose
    @SerializedName("F_list")
    private List<SysPublicMessage> messages;

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public List<SysPublicMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<SysPublicMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        // A plain Gson ignores @Expose, so the output includes every non-transient field,
        // inherited ones too.
        return new Gson().toJson(this);
    }
}

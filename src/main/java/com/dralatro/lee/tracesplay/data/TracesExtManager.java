/*
 * Subclasses TracesManager and forwards the constructor, setup and init arguments unchanged to the
 * parent, so it behaves like TracesManager.
 */
package com.dralatro.lee.tracesplay.data;

import android.content.Context;

import com.dralatro.lee.tracesplay.bean.PictureBean;

import java.util.ArrayList;

public class TracesExtManager extends TracesManager {

    public TracesExtManager(Context context, String cachePath) {
        super(context, cachePath);
    }

    @Override
    public void setup(String orderId) {
        super.setup(orderId);
    }

    @Override
    public void init(String traceUrl, String soundUrl, ArrayList<PictureBean> pictures) {
        super.init(traceUrl, soundUrl, pictures);
    }
}

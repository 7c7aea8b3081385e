package com.dralatro.oneononetutor.activities.newui;

import android.content.Context;
import android.content.Intent;

import com.dralatro.yu.feekbackandcomment.activity.ActivityMore;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;

import java.util.ArrayList;

/**
 * The app's "more" screen: the feedback library's ActivityMore, hosting the fragments named in the
 * ParamsInfo list (the first one is shown at start) under the given title.
 */
public class MoreActivity extends ActivityMore {

    /**
     * dataPkg is written to CommentUtils.DATA_PKG by ActivityMore when the screen starts.
     */
    public static void startMoreActivity(Context context, ArrayList<ParamsInfo> info, String title, String dataPkg) {
        Intent intent = new Intent(context, MoreActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_DATA_PKG, dataPkg);
        intent.putParcelableArrayListExtra(KEY_PARAMS, info);
        context.startActivity(intent);
    }
}

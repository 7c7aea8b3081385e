/*
 * Asks the server how many messages are newer than the last locally stored message id, saves a
 * positive count, and sets or clears the message-update flag. Unlike the comment and feedback
 * checkers, it sends the request without checking whether the uid is empty, using message-specific
 * headers. The request is tagged "check info update", which stop cancels. Both callbacks notify
 * the listener first and write the flag afterwards.
 */
package com.dralatro.yu.feekbackandcomment.checker;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.bean.MsgUpdateInfo;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.GsonRequest;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBOpenHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;

public class MsgChecker extends CheckerBase{
    private static final String TAG = "InfoChecker";
    private int infoVersion;

    Response.Listener<MsgUpdateInfo> infoNeedUpdateListener = new Response.Listener<MsgUpdateInfo>() {
        @Override
        public void onResponse(MsgUpdateInfo info) {
            if ( info != null){
                // Only a positive count is saved and reported as true; 0 or a negative count goes
                // to the false path without touching the saved number.
                if (info.getCount() > 0) {
                    CacheDataUtils.saveMsgUpdateNum(App.getContext(), info.getCount());
                    callBackListenerTrue();
                } else {
                    callBackListenerFalse();
                }
            } else {
                LogHelper.E(TAG,"status is null");
                callBackListenerFalse();
            }
        }
    };
    Response.ErrorListener infoNeedUpdateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.d(TAG,"isNeedUpdateListener request error:"+volleyError.getMessage());
            callBackListenerFalse();
            // On a network error the listener receives two calls in order: checkFinish(false),
            // then checkFinishError with the same error.
            callBackListenerError(volleyError);
        }
    };

    @Override
    public void startCheckUpdate(Context context) {
        LibFACPersonalCenterHelper.reReadGrade();
        DBOpenHelper.initMicroHelper(context);
        App.setContext(context.getApplicationContext());
        // Stored for the base class, but never tested here; the request below goes out even when
        // it is empty.
        uid = LibFACPersonalCenterHelper.getUID();

        Log.i(TAG,"start request");
        super.startCheckUpdate(context);
        // Each call queues a new request; nothing prevents a second one while loading is already
        // true.
        RequestManager.addRequest(new GsonRequest(Request.Method.GET, ApiHelper.getCheckMsgUpdateAddress(getLastId()), MsgUpdateInfo.class, ApiHelper.getMsgHeaders(context), infoNeedUpdateListener, infoNeedUpdateErrorListener), "check info update");
    }

    /**
     * @return 本地保存的最新消息记录
     */
    private String getLastId() {
        return DBHelper.getInstance().queryMsgLastId();
    }


    private String getPkg(Context context) {
        AppInfoUtils appInfoUtils = new AppInfoUtils(context);
        return appInfoUtils.getAppPkgName();
    }

    @Override
    protected void callBackListenerTrue() {
        super.callBackListenerTrue();
        CacheDataUtils.saveMsgUpdate(App.getContext(), true);
    }

    @Override
    protected void callBackListenerFalse() {
        super.callBackListenerFalse();
        // The flag is cleared only when no saved count remains. A count of 3 saved earlier keeps
        // it set even though the listener hears false.
        if ( CacheDataUtils.getMsgUpdateNum(App.getContext()) <= 0) {
            CacheDataUtils.saveMsgUpdate(App.getContext(), false);
        }
    }

    public void stop() {
        RequestManager.cancelAll("check info update");
    }
}

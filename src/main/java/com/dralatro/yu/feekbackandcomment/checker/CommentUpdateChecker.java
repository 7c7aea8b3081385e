/*
 * Asks the server whether there are comments newer than the newest one stored locally, and records
 * the answer in the cache. startCheckUpdate prepares the grade data, the database helper and the
 * application context, then reads the uid. Only when that uid is non-empty does it queue a GET
 * tagged "check update", whose listener picks the true or false callback. The overridden callbacks
 * write the need-update flag before delegating, and stop cancels by the same tag.
 */
package com.dralatro.yu.feekbackandcomment.checker;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.bean.CommentUpdateInfo;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.GsonRequest;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBOpenHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;

/**
 * 检测评论更新的逻辑
 */
public class CommentUpdateChecker extends CheckerBase{
    private static final String TAG = "CommentUpdateChecker";
    Response.Listener<CommentUpdateInfo> isNeedUpdateListener = new Response.Listener<CommentUpdateInfo>() {
        @Override
        public void onResponse(CommentUpdateInfo status) {
            CommentUpdateInfo info = status;
            if ( status != null){
                LibFACPersonalCenterHelper.reReadGrade();
                LogHelper.D(TAG,"CommentUpdateChecker request success " + info);
                // An update is reported when the count is positive or when the current uid differs
                // from the one captured at start, for example after an account switch mid-request.
                // In that second case a count of 0 is still saved.
                if (status.getUpdateTotal() > 0 || !uid.equals(LibFACPersonalCenterHelper.getUID())) {
                    CacheDataUtils.saveCommentUpdateNum(App.getContext(),status.getUpdateTotal());
                    callBackListenerTrue();
                } else{
                    callBackListenerFalse();
                }
            } else {
                LogHelper.E(TAG,"status is null");
                callBackListenerFalse();
            }
        }
    };
    Response.ErrorListener isNeedUpdateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.d(TAG,"isNeedUpdateListener request error:"+volleyError.getMessage());
            // Failures end with the false callback, not callBackListenerError, so checkFinishError
            // is never reached from this class.
            callBackListenerFalse();
        }
    };


    @Override
    public void startCheckUpdate(Context context) {
        // A null context does nothing: no request is made and the listener is not called.
        if ( context != null ) {
            LibFACPersonalCenterHelper.reReadGrade();
            DBOpenHelper.initMicroHelper(context);
            App.setContext(context.getApplicationContext());
            uid = LibFACPersonalCenterHelper.getUID();
            // With an empty uid the method returns without a request or any callback, and loading
            // stays unchanged.
            if (!TextUtils.isEmpty(uid)) {
                super.startCheckUpdate(context);
                RequestManager.addRequest(new GsonRequest(Request.Method.GET, ApiHelper.getCheckCommentNeedUpdateAddress(getlatestId()), CommentUpdateInfo.class, ApiHelper.getCommentHeaders(context, null), isNeedUpdateListener, isNeedUpdateErrorListener), "check update");
            }
        }
    }

    /**
     * @return 本地评论保存的最新评论记录
     */
    private String getlatestId() {
        return DBHelper.getInstance().queryCommentLastId();
    }

    @Override
    protected void callBackListenerFalse() {
        // The flag is cleared only when no saved count remains. If an earlier check saved, say, 4,
        // the flag stays set even though the listener hears false.
        if ( CacheDataUtils.getCommentUpdateNum(App.getContext()) <= 0) {
            CacheDataUtils.saveNeedCommentUpdate(App.getContext(), false);
        }
        super.callBackListenerFalse();
    }

    @Override
    protected void callBackListenerTrue() {
        // The flag is written before the base call, so it is already set when the listener runs.
        CacheDataUtils.saveNeedCommentUpdate(App.getContext(), true);
        super.callBackListenerTrue();
    }

    public void stop() {
        RequestManager.cancelAll("check update");
    }
}

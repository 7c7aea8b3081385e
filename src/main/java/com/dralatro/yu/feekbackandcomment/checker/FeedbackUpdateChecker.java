/*
 * Checks whether feedback items have replies that are not yet stored locally, either for the
 * current user or, when a teacherId is given, for that id. Each check fetches the feedback list
 * with uid and pkg headers and parses it in a background task. It counts replies whose feedback id
 * has no stored reply, then either saves the count, inserts the list and reports true, or reports
 * false. The key for cached counts and flags is teacherId when it is non-empty, else the current
 * uid, worked out again at each use. Requests are tagged "feedback" so that stop can cancel them.
 */
package com.dralatro.yu.feekbackandcomment.checker;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.bean.FeedBack;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBOpenHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedbackUpdateChecker extends CheckerBase{
    private static final String TAG = "FeedbackUpdateChecker";
    /**
     * Null or empty means check for the current user; otherwise this id is used as the uid header
     * and the cache key.
     */
    String teacherId;

    public FeedbackUpdateChecker(){

    }


    public FeedbackUpdateChecker(String teacherId){
        this.teacherId = teacherId;
    }


    /**
     * A counter shared across checks; each background parse resets it to 0 before counting.
     */
    int count = 0;
    @Override
    public void startCheckUpdate(Context context) {
        // Setup runs before any branch, so even the cached-flag result below has the database
        // helper and application context ready.
        LibFACPersonalCenterHelper.reReadGrade();
        DBOpenHelper.initMicroHelper(context);
        App.setContext(context.getApplicationContext());
        // Without a teacher id, a request is made only when the current uid is non-empty; an empty
        // uid ends with no callback.
        if ( TextUtils.isEmpty(teacherId) ) {
            uid = LibFACPersonalCenterHelper.getUID();
            if (!TextUtils.isEmpty(uid)) {
                doCheck(context);
            }
        } else {
            // With a teacher id, a cached need-update flag short-circuits to true without any
            // network call. Here the ternary always picks teacherId, because this branch only runs
            // when teacherId is non-empty.
            if (CacheDataUtils.getNeedFeedbackUpdate(App.getContext(), TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID():teacherId)) {
                callBackListenerTrue();
            } else {
                doCheck(context);
            }
        }
    }

    private void doCheck( final Context context ) {
        // Headers are rebuilt by Volley on demand, so uid and pkg travel as HTTP headers. The
        // one-argument getParams is the outer class's, named as such because Request's own
        // getParams hides it inside the anonymous class.
        super.startCheckUpdate(context);
        RequestManager.addRequest(new StringRequest(ApiHelper.getFeedbackListAddress(), loadFeedbackResponse, loadFeedbackErrorResponse) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return FeedbackUpdateChecker.this.getParams(context);
            }
        }, "feedback");
    }

    /**
     * Builds the header map that doCheck sends: uid is teacherId or the current uid, and pkg comes
     * from CommentUtils.getDataPkg.
     */
    private Map<String,String> getParams( Context context ) {
        Map<String , String > map = new HashMap<>();
        map.put("uid", TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID():teacherId);
        map.put("pkg",CommentUtils.getDataPkg(context));
        return map;
    }

    Response.Listener<String> loadFeedbackResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(final String res) {
            // A null body is dropped with no callback, so loading stays true.
            if ( res != null ) {
                LogHelper.d(TAG,"FeedbackUpdateChecker request success " + res);
                // Parsing and database work run in an AsyncTask, so every callback below fires on
                // that background thread, not the main thread.
                TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ArrayList<FeedBack> feeds = null;
                        // Malformed JSON is caught and printed, which leaves feeds null.
                        try {
                            feeds = new Gson().fromJson(res, new TypeToken<ArrayList<FeedBack>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        count = 0;
                        if (!CommentUtils.listisEmpty(feeds)) {
                            // 只统计有回复且本地尚未保存该回复的反馈
                            for (int i = 0; i < feeds.size(); i++) {
                                FeedBack fd = feeds.get(i);
                                if (!TextUtils.isEmpty(fd.getReply_content())) {
                                    // A reply counts only when the database holds no reply text
                                    // for that feedback id. For example, three replied feeds with
                                    // one reply already stored give count 2.
                                    if (TextUtils.isEmpty(DBHelper.getInstance().queryFeedbackReply(fd.getId()))) {
                                        if (!TextUtils.isEmpty(fd.getReply_content()))
                                            count++;
                                    }
                                }
                            }

                            if (count != 0) {
                                CacheDataUtils.saveFeedBackUpdateNum(App.getContext(), count, TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID():teacherId);
                                // The whole list is inserted, including feeds without replies, and
                                // only when at least one new reply was found.
                                DBHelper.getInstance().insertFeedBack( TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID():teacherId, feeds.toArray(new FeedBack[feeds.size()]));
                                callBackListenerTrue();
                            } else {
                                callBackListenerFalse();
                            }
                        } else {
                            callBackListenerFalse();
                        }
                        return null;
                    }
                }, new Void[0]);
            }
        }
    };

    Response.ErrorListener loadFeedbackErrorResponse = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.D(TAG, "FeedbackUpdateChecker request error");
            // A network failure reports false, never an error, to the listener.
            callBackListenerFalse();
        }
    };



    @Override
    protected void callBackListenerTrue() {
        super.callBackListenerTrue();
        // The flag is saved after the base call, so the listener runs before it is written, which
        // is the reverse of the comment checker.
        CacheDataUtils.saveNeedFeedbackUpdate(App.getContext(), true, TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID():teacherId);
    }

    @Override
    protected void callBackListenerFalse() {
        // A positive stored count turns this false path into a true report. If an earlier check
        // saved 2 and this one finds nothing new, the listener still hears true. The base true is
        // called directly, so the flag is not rewritten.
        if ( CacheDataUtils.getFeedBackUpdateNum(App.getContext(), TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID():teacherId) <= 0) {
            CacheDataUtils.saveNeedFeedbackUpdate(App.getContext(), false, TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID():teacherId);
            super.callBackListenerFalse();
        }else {
            super.callBackListenerTrue();
        }
    }

    public void stop() {
        RequestManager.cancelAll("feedback");
    }
}

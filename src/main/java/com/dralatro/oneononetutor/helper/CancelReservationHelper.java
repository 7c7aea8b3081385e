/*
 * Cancels the student's course reservation through the user socket on a background AsyncTask and
 * reports back to an optional listener. Before the task starts the listener gets preStart, and
 * after it finishes it gets onSuccess or onError, with a short toast on failure. On success the
 * teacher id is also removed from FamousTeacherClassFragment's static reservationMap. Calling
 * destroy, or creating the helper in background mode, drops the result so that no listener call,
 * map change or toast happens.
 */
package com.dralatro.oneononetutor.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.oneononetutor.bean.CancelReservationBean;
import com.dralatro.oneononetutor.fragment.FamousTeacherClassFragment;
import com.dralatro.oneononetutor.socket.UserSocketManager;
import com.dralatro.oneononetutor.util.ToastUtils;

import net.sourceforge.simcpux.TaskUtils;

/**
 * Description : 取消预约课程.
 */
public class CancelReservationHelper {

    private Context mContext;
    private RequestListener mRequestListener;
    /**
     * When true, onPostExecute returns early, so the caller gets only preStart and never a result.
     */
    private boolean isBackGround;
    private boolean isDestroy;

    private static final String TAG = "CancelReservationHelper";

    public CancelReservationHelper(Context mContext) {
        this(mContext, false);
    }

    public CancelReservationHelper(Context mContext, boolean isBackGround) {
        this.mContext = mContext;
        this.isBackGround = isBackGround;
    }

    public void doCancelReservation(final String teacherId) {
        // preStart runs on the caller's thread before the task is queued, so set the listener
        // before calling this.
        if (mRequestListener != null) mRequestListener.preStart();
        AsyncTask<String, Void, CancelReservationBean> doCancelReservationTask = new AsyncTask<String, Void, CancelReservationBean>() {
            // This field is filled from params[0] on the background thread and read in
            // onPostExecute, so the id used for the map removal is the one passed to
            // executeAsyncTask.
            private String teacherId;

            @Override
            protected CancelReservationBean doInBackground(String... params) {
                teacherId = params[0];
                String result = UserSocketManager.getInstance().studentCancelReservation();
                LogHelper.LOGD(TAG, "doCancelReservationTask:" + result);
                // A null result, like a JSON syntax error, gives a null bean and leads to the
                // failure toast and onError.
                if (result == null) {
                    return null;
                }

                CancelReservationBean bean = null;
                try {
                    bean = new Gson().fromJson(result, CancelReservationBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                return bean;
            }

            @Override
            protected void onPostExecute(CancelReservationBean bean) {
                super.onPostExecute(bean);
                if (mContext == null || isDestroy || isBackGround) return;
                LogHelper.LOGD(TAG, "cancel reservation :" + (bean != null ? bean.toString() : ""));
                if (bean != null && bean.isSuccess()) {
                    FamousTeacherClassFragment.reservationMap.remove(teacherId);
                    if (mRequestListener != null)
                        mRequestListener.onSuccess();
                } else {
                    ToastUtils.showShort("取消失败！");
                    if (mRequestListener != null)
                        mRequestListener.onError();
                }
            }
        };
        TaskUtils.executeAsyncTask(doCancelReservationTask,teacherId);
    }


    public void setmRequestListener(RequestListener mRequestListener) {
        this.mRequestListener = mRequestListener;
    }

    /**
     * Sets the flag and drops the context, so a task still running discards its result when it
     * finishes.
     */
    public void destroy() {
        isDestroy = true;
        mContext = null;
    }

}

/*
 * Reserves a teacher through a socket call on a background task and keeps
 * FamousTeacherClassFragment's static reservationMap in step with the result. doReservation marks
 * the teacher with -1, and the task parses the socket reply as a ReservationBean. onPostExecute
 * then either shows the queue dialog and keeps only this teacher with its queue number, or removes
 * the entry and shows a toast. The optional RequestListener is told before the start and on either
 * outcome. Background instances and destroyed ones skip the whole result step, leaving the -1
 * entry in place.
 */
package com.dralatro.oneononetutor.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.bean.ReservationBean;
import com.dralatro.oneononetutor.fragment.FamousTeacherClassFragment;
import com.dralatro.oneononetutor.socket.UserSocketManager;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.ThemeDialog;

import net.sourceforge.simcpux.TaskUtils;

public class ReservationHelper {

    private static final String TAG = "ReservationHelper";

    private Context mContext;
    /**
     * Either flag makes onPostExecute skip every dialog, toast, listener and map update;
     * isBackGround is fixed at construction, and isDestroy is set by destroy().
     */
    private boolean isDestroy;
    private boolean isBackGround;
    private ThemeDialog yourTurnTipDialog;
    private RequestListener mRequestListener;

    public ReservationHelper(Context context){
        this(context,false);
    }

    public ReservationHelper(Context context, boolean isBackGround){
        mContext = context;
        this.isBackGround = isBackGround;
    }

    /**
     * 预约教师
     *
     * @param teacherId 教师id
     */
    public void doReservation(final String teacherId) {
        // -1 marks the teacher as pending until the reply is handled; other entries stay until a
        // success clears the map.
        FamousTeacherClassFragment.reservationMap.put(teacherId, -1);
        if(mRequestListener != null){
            mRequestListener.preStart();
        }
        AsyncTask<String, Void, ReservationBean> doReservationTask = new AsyncTask<String, Void, ReservationBean>() {

            // Set from params[0] in the background, which is the id passed to executeAsyncTask
            // below, and read again in onPostExecute.
            String teacherId;
            @Override
            protected ReservationBean doInBackground(String... params) {
                teacherId = params[0];
                // A null result or unparseable JSON leaves the bean null, which takes the failure
                // path with the generic reserve_fail text instead of the server's error
                // description.
                String result = UserSocketManager.getInstance().studentReservation(teacherId);
                LogHelper.LOGD(TAG, "doReservationTask:" + result);
                ReservationBean bean = null;
                if (result != null) {
                    try {
                        bean = new Gson().fromJson(result, ReservationBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ReservationBean reservationBean) {
                super.onPostExecute(reservationBean);
                LogHelper.LOGD(TAG, "reservation :" + (reservationBean != null ? reservationBean.toString() : ""));
                if(mContext != null && (!isDestroy) && (!isBackGround)){
                    if (reservationBean != null && reservationBean.isSuccess()) {
                        showYourTurnTipDialog(reservationBean);
                        // After a success the map holds only this teacher, mapped to its queue
                        // number.
                        FamousTeacherClassFragment.reservationMap.clear();
                        FamousTeacherClassFragment.reservationMap.put(teacherId, reservationBean.getQueueNum());
                        if(mRequestListener != null){
                            mRequestListener.onSuccess();
                        }
                    } else {
                        FamousTeacherClassFragment.reservationMap.remove(teacherId);
                        String errorMsg;
                        if (reservationBean != null) {
                            errorMsg = reservationBean.getReservationErrorDesc();
                        } else {
                            errorMsg = mContext.getString(R.string.reserve_fail);
                        }

                        ToastUtils.showShort(errorMsg);
                        if(mRequestListener != null){
                            mRequestListener.onError();
                        }
                    }
                }
            }
        };
        TaskUtils.executeAsyncTask(doReservationTask, teacherId);
    }


    /**
     * 展示排队提示框
     *
     * @param reservationBean 预约结果
     */
    private void showYourTurnTipDialog(ReservationBean reservationBean) {
        yourTurnTipDialog = new ThemeDialog(mContext, R.style.mode_dialog);
        String msg;
        // Queue number 0 picks the your_turn2 text and any other number picks your_turn; both are
        // formatted with the number.
        if(reservationBean.getQueueNum() == 0){
            msg = String.format(mContext.getString(R.string.your_turn2), reservationBean.getQueueNum());
        }else{
            msg = String.format(mContext.getString(R.string.your_turn), reservationBean.getQueueNum());
        }
        if (reservationBean.isTeacherWorkDown()) {
            msg += mContext.getString(R.string.teacher_down_tip);
        }
        // The dialog cannot be cancelled, so only its button closes it.
        yourTurnTipDialog.setDialogTitle(mContext.getString(R.string.student_DlgDefaultTitle))
                .setDialogInfo(msg).setCertainBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yourTurnTipDialog.dismiss();
            }
        }).setCancelable(false);
        yourTurnTipDialog.show();
    }

    /**
     * 关闭等待提示框
     */
    public void cancelYourTurnTipDialog(){
        // Only the most recent dialog is tracked, and nothing is dismissed once destroy() has
        // cleared the context.
        if (yourTurnTipDialog != null && mContext != null) {
            yourTurnTipDialog.dismiss();
        }
    }

    public void setmRequestListener(RequestListener mRequestListener) {
        this.mRequestListener = mRequestListener;
    }

    public void destroy(){
        isDestroy = true;
        mContext = null;
    }

}

/*
 * Shows a non-cancelable end-of-lesson rating dialog and reports the student's choice to the
 * server. handle() builds the dialog on first use and then shows it. The confirm button and the
 * dismiss listener each pick a teaching URL from the checked radio button (good, normal or bad,
 * with good as the default) and send the flower count as a teacher score. The shared isEvaluate
 * flag means the pair of requests goes out at most once per instance, whichever path fires first.
 * Both network calls run on a background executor and report their outcome with toasts.
 */
package com.dralatro.oneononetutor.chat.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.login.R;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateProcessor extends BaseStateProcessor{
    /**
     * Set true on the first submission and never reset, so later confirms or dismissals send
     * nothing.
     */
    boolean isEvaluate;
    /**
     * Order id placed in the body of both the evaluation request and the score request.
     */
    private String strOrderID;
    /**
     * Built lazily by initEvaluateDialog and reused on later handle() calls.
     */
    private AlertDialog evaluateDlg;
    private final String TAG = "evaluateProcessor";


    public EvaluateProcessor() {
        super(ChatFlowStateEnum.O_Evaluate);
    }

    @Override
    public void handle() {
        // Must run before show() because it creates evaluateDlg on the first call.
        initEvaluateDialog();
        evaluateDlg.show();
        evaluateDlg.getWindow().setWindowAnimations(R.style.Base_Animation_AppCompat_Dialog);
    }

    private void initEvaluateDialog(){
        // Guard keeps views and listeners from being rebuilt, so a second handle() reshows the
        // same dialog with its earlier selections.
        if (evaluateDlg == null){
            View view = LayoutInflater.from(mContext).inflate(com.dralatro.justalkstudent.R.layout.dlg_chat_finish,null);
            // With setCancelable(false), back presses and outside touches do not close the dialog;
            // in this code only the confirm button dismisses it.
            evaluateDlg = new AlertDialog.Builder(mContext).setCancelable(false).setView(view).create();
            final CircleImageView teacherHeader = (CircleImageView)view.findViewById(com.dralatro.justalkstudent.R.id.imgTeacherHeader);
            TextView tutorOverTime = (TextView)view.findViewById(com.dralatro.justalkstudent.R.id.tutor_over_time);
            final RadioButton good = (RadioButton)view.findViewById(com.dralatro.justalkstudent.R.id.chat_good);
            final RadioButton normal = (RadioButton)view.findViewById(com.dralatro.justalkstudent.R.id.chat_normal);
            final RadioButton bad = (RadioButton)view.findViewById(com.dralatro.justalkstudent.R.id.chat_bad);
            // Default selection; the final else branches below treat this case as a good (up)
            // evaluation.
            good.setChecked(true);
            final RatingBar flowersBar = (RatingBar)view.findViewById(com.dralatro.justalkstudent.R.id.flower_bar);
            flowersBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Pushes a rating changed to 0 back up to 1. The setRating call re-enters this
                    // listener with 1, which is left alone.
                    if (rating ==0){
                       ratingBar.setRating(1.0f);
                    }
                }
            });

            view.findViewById(R.id.btn_certain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit only once. The dismiss() call below fires the dismiss listener, which
                    // sees the flag already set and skips its own submission.
                    if (!isEvaluate){
                        isEvaluate = true;
                        final String url;
                        if (bad.isChecked()){
                            url = ServerAddressFactory.getBuilder().getTeachingDown();
                        }else if (normal.isChecked()){
                            url = ServerAddressFactory.getBuilder().getTeachingNormal();
                        }else {
                            url = ServerAddressFactory.getBuilder().getTeachingUp();
                        }
                        sendEvaluateToServer(url);
                        // The int cast truncates, so a rating of 3.5 is sent as "3".
                        sendScoreToServer(ServerAddressFactory.getBuilder().getTeachingTeacherScore(),String.valueOf((int)flowersBar.getRating()));
                    }
                    evaluateDlg.dismiss();

                }
            });
            // 对话框关闭时若尚未评价则提交当前评价
            evaluateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Same submission as the confirm button, run only if confirm has not already
                    // sent it.
                    if (!isEvaluate) {
                        isEvaluate = true;
                        final String url;
                        if (bad.isChecked()) {
                            url = ServerAddressFactory.getBuilder().getTeachingDown();
                        } else if (normal.isChecked()) {
                            url = ServerAddressFactory.getBuilder().getTeachingNormal();
                        } else {
                            url = ServerAddressFactory.getBuilder().getTeachingUp();
                        }
                        sendEvaluateToServer(url);
                        sendScoreToServer(ServerAddressFactory.getBuilder().getTeachingTeacherScore(), String.valueOf((int) flowersBar.getRating()));
                    }
                }
            });
        }
    }

    private void sendEvaluateToServer(final String url){
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. A null or empty reply, a non-zero responseNo or
                // unparsable JSON each show the failure toast. Success stays silent, leaving the
                // success toast to the score request.
                String ret = NetHelper.postHttpResult(url,NetHelper.getEvaluateArg(strOrderID,PersonalCenterHelper.getUserid()));
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        int update = jsonObject.getInt("responseNo");
                        if (update != 0){
                            String responeMsg = jsonObject.getString("responseMsg");
                            ToastUtils.showShort(com.dralatro.justalkstudent.R.string.student_evaluate_fail);
                            LogManager.d(TAG,"评论失败:"+responeMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(com.dralatro.justalkstudent.R.string.student_evaluate_fail);
                        Log.e(TAG, "Getting json data of record feedback for online version error !");
                    }
                }else {
                    ToastUtils.showShort(com.dralatro.justalkstudent.R.string.student_evaluate_fail);
                }
            }
        });
    }


    private void sendScoreToServer(final String url,final String score){
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Uses PUT with the score. A responseNo of 0 shows the success toast; any other
                // code, an empty reply or bad JSON shows the failure toast.
                String ret = NetHelper.putHttpResult(url,NetHelper.getEvaluateScoreArg(strOrderID,score,PersonalCenterHelper.getUserid()));
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        int update = jsonObject.getInt("responseNo");
                        if (update  == 0){
                            ToastUtils.showShort(com.dralatro.justalkstudent.R.string.student_evaluate_success);
                        }else {
                            String responeMsg = jsonObject.getString("responseMsg");
                            ToastUtils.showShort(com.dralatro.justalkstudent.R.string.student_evaluate_fail);
                            LogManager.d(TAG,"评论失败:"+responeMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(com.dralatro.justalkstudent.R.string.student_evaluate_fail);
                        Log.e(TAG, "Getting json data of record feedback for online version error !");
                    }
                }else {
                    ToastUtils.showShort(com.dralatro.justalkstudent.R.string.student_evaluate_fail);
                }
            }
        });
    }

}

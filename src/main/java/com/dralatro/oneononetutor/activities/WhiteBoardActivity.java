/*
 * Runs the student side of a live tutoring call. onCreate reads the teacher id, starts a waiting
 * sound and audio setup, and a background task logs in to the call service and asks the socket
 * server to place the call. Call-state broadcasts reach the static receiver registered in
 * init(Context), which parses each JSON payload and forwards it to the instance held in sActivity.
 * Handler messages drive the dialogs, the 90 s connect and 30 s audio timeouts, the chat clock and
 * a 100 ms trace-drawing loop. After startChat, strokes are exchanged with the teacher, photos
 * upload through FileTransManager, and ending the chat leads to a rating dialog and finish.
 */
package com.dralatro.oneononetutor.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gallerio.libDroid.app.BaseActivity;
import com.github.gallerio.libDroid.util.LightUtils;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.cloud.lemon.MtcMdm;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.libcamera.CaptureActivity;
import com.dralatro.libcommon.Constant;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.Utils;
import com.dralatro.oneononetutor.data.CallInfo;
import com.dralatro.oneononetutor.helper.FormatHelper;
import com.dralatro.oneononetutor.helper.NetHelper;
import com.dralatro.oneononetutor.socket.UserSocketManager;
import com.dralatro.oneononetutor.util.AnalysisProcessorUtils;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.RecordUtils;
import com.dralatro.oneononetutor.util.Statistics;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.ThemeDialog;
import com.dralatro.sendFile.AbsSender;
import com.dralatro.sendFile.FileTransManager;
import com.dralatro.sendFile.HttpSender;
import com.dralatro.sendFile.SimpleTransListenerListener;
import com.dralatro.tutor.helper.AudioHelper;
import com.dralatro.tutor.helper.MediaPlayerHelper;
import com.dralatro.tutor.helper.NameGenerator;
import com.dralatro.tutor.socket.BaseProcessor;
import com.dralatro.tutor.socket.ForwardMsgProcessor;
import com.dralatro.tutor.socket.ProcessorType;
import com.dralatro.tutor.socket.SimpleProcessListener;
import com.dralatro.tutor.whiteboard.data.ImageFeed;
import com.dralatro.tutor.whiteboard.data.TraceRecord;
import com.dralatro.tutor.whiteboard.data.UserType;
import com.dralatro.tutor.whiteboard.view.CircleImageView;
import com.dralatro.tutor.whiteboard.widget.PageContainer;
import com.dralatro.tutor.whiteboard.widget.iml.AnyChatActionIml;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One session is tracked at a time through the static sActivity. The static notification handlers
 * reach the live instance only through that field. onDestroy clears it only while it still points
 * to this instance, so a newer instance that already replaced it keeps receiving call events.
 */
@SuppressWarnings({"FieldCanBeLocal", "ResultOfMethodCallIgnored", "ConstantConditions"})
public class WhiteBoardActivity extends BaseActivity implements View.OnClickListener {
    // Intent extra keys. loadParam reads the teacher id, name and head image URL. onMtcCallError
    // and onMtcCallTermed write TERMED and CALL_ID when they relaunch the activity because no
    // instance is alive.
    public static final String PARA_TEACHER_ID = "teacherID";
    public static final String PARA_TEACHER_NAME = "teacherName";
    public static final String PARA_HEAD_IMG_URL = "headImgUrl";
    public static final String PARA_RESERVATION_ID = "reservationID";
    public static final String PARA_CALL_ID = "callId";
    public static final String PARA_CALL_INFO = "callInfo";
    public static final String PARA_USER_ID = "userID";
    public static final String PARA_TEACHER_NOTIFY = "teacherNotify";
    public static final String REQUEST_CODE = "requestCode";
    public static final String SIGH_KEY = "signKey";
    public static final String NUMBER = "extra_number";
    public static final String TERMED = "extra_termed";
    public static final String IS_CALL_REFERIN = "extra_is_call_referin";
    public static final String CALL_ID = "extra_call_id";
    public static final String VIDEO = "extra_video";
    static final String TAG = "WhiteBoardActivity";

    static final int REQUEST_CAMERA = 100;

    // Message codes for handleHandlerMessage. The switch dispatches on these values, so they must
    // stay distinct from each other. They must also stay distinct from the 39064 code that this
    // class sends to the same handler.
    static final int MSG_START = 1024;
    static final int MSG_UPDATE_ALERT_INFO_DLG_MESSAGE = 1025; // 弹出提示
    static final int MSG_SHOW_ALERT_INFO_DLG = 1026;
    static final int MSG_HIDE_ALERT_INFO_DLG = 1027;
    static final int MSG_HIDE_CANCEL_DLG = 1028;
    static final int MSG_CHAT_FINISH = 1030; // 结束聊天
    static final int MSG_UPDATE_CHAT_TIME = 1031;
    static final int MSG_CHAT_START = 1032;
    static final int MSG_UPDATE_PRG_MSG = 1033;
    static final int MSG_HID_PRG_DLG = 1034;
    static final int MSG_DLG_IMG_PROCESS = 1035;
    static final int MSG_SEND_FILE_PRG = 1036; // 发送图片进度
    static final int MSG_CHAT_FINISH_UPLOAD = 1039; // 聊天结束
    static final int MSG_SHOW_ALERT_EVALUATE_DLG = 1040; // 显示评价dialog
    static final int MSG_HIDE_ALERT_EVALUATE_DLG = 1041;
    static final int MSG_UPDATE_TRACE = 1042;
    static final int MSG_SHOW_CANCEL_DLG = 1043;
    static final int MSG_DISCONNECTED = 1047;
    static final int MSG_CONNECT_MAX_TIME = 1048; // 连接最长时间
    static final int MSG_UPDATE_CANCEL_DLG_MSG = 1049;

    // System broadcast action that netReceiver listens for to notice network loss or recovery.
    static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final int ACTION_TAKE_PHOTO = 17;
    private static final int ACTION_OPEN_ALBUM = 18;
    // Static and public, so it outlives the instance. onDestroy resets it to null.
    public static String strReservationId;
    static final int MSG_CHECK_AUDIO_TIME = 1050;
    private static int currVolume = 0;
    String strTeacherName;
    String strUserID = null;
    String strTeacherID = null;
    String strOrderID = null;
    boolean bANECamera = false;
    // Counter of photos taken in this session. startSystemCamera increments it before building the
    // file name, and a cancelled capture, a failed launch or a missing picture path decrements it
    // again. sendImage refuses once it passes 8, and the value travels with outgoing images in
    // sendForwardMsg.
    int imageIndex = 0;
    ThemeDialog alertInfo;
    View dlgCamera;
    View dlgExit;
    TextView dlgTime;
    TextView dlgTimeTips;
    TextView dlgImgProcessTips;
    // Stays 0 until startChat stores the elapsed-realtime start. getChatTime then formats 0
    // instead of a duration, and onBackPressed treats 0 as not yet chatting.
    long chatStartTime = 0;
    // Set in onDestroy. Upload callbacks check it and stop posting UI work to a destroyed
    // activity.
    boolean isStop = false;
    ThemeDialog prg;
    CircleImageView imgTeacherHeader;
    TextView txtConnectTeacher;
    MediaPlayerHelper mediaPlayer;
    String strTeacherHeadImg;
    PageContainer whiteboard;
    FileTransManager fileTransManager;
    private String fileName = "test.jpg";
    // Passed to whiteboard.setEnableWrite in startChat. It decides whether the student can draw
    // once the board is initialised.
    boolean enableWrite = false;
    // Set true at the end of a successful startChat and false by the cancel button. It decides
    // whether an ending shows the rating dialog or just closes, and whether incoming stroke frames
    // are accepted.
    boolean isChatStarted = false;
    // Highest upload progress reported so far for the current file. onBeforeTrans resets it to 0,
    // and onProgress drops any value below it, so the progress bar does not move backwards.
    int prePrg = 0;
    NameGenerator nameGen;
    BroadcastReceiver netReceiver;
    BroadcastReceiver headsetReceiver;
    private AudioManager mAudioManager;
    private int voiceMode;

    private ThemeDialog cancelDialog = null;
    private ThemeDialog ExitDialog = null;

    private RelativeLayout whiteboardLayout;
    private AlertDialog evaluateDlg;
    // Guards against submitting the rating twice. Both the confirm button and the dialog's dismiss
    // listener check and set it, and the confirm path itself dismisses the dialog.
    boolean isEvaluate = false;

    ImageView cameraTips;
    // Makes setCallMode run its audio setup once until clearCallMode resets the flag.
    private boolean mCallMode; // 电话模式
    // Stays -1 until mtcCall stores the id from the refer notification. Every terminate, volume,
    // peer-name and statistics call in this class uses it.
    private int mCallId = -1;
    private Statistics mStatistics;
    boolean mIsRecording = false;

    private String mCurrentPhotoPath;
    private Bitmap croppedBmp;
    private static WhiteBoardActivity sActivity;

    AudioHelper audioHelper;

    // Guards tracesList. onTransBufferHandle fills the list from the socket listener, and
    // drawTraces drains it from the handler.
    private final Object tracesLock = new Object();
    LinkedList<TraceRecord> tracesList = new LinkedList<>();
    // Set in onDestroy and also by the cancel button. It stops the login loop in the call-request
    // task, makes that task's result count as an aborted request, and stops dialog messages from
    // touching windows.
    private boolean isDestroyed;
    // Start time for the 90 s connect timeout polled by MSG_CONNECT_MAX_TIME. It is taken in
    // onCreate, before the cancel dialog appears.
    private long connectTime = 0;
    // Start time for the 30 s audio timeout polled by MSG_CHECK_AUDIO_TIME. mtcCallConnecting
    // resets it.
    private long initAudioTime = 0;
    // Each outcome event (success, cancel, timeout, device failure, request error) checks and sets
    // this flag, so whichever outcome happens first is the one reported. For example, cancel
    // followed by a timeout reports only the cancel. The session-count event at the end of
    // onCreate does not use it.
    private boolean hasRequestStat = false; // 在activity生命周期内的只统计一个数据，请求结果：成功、完成、连线、聊天
    private static final String TYPE_TUTOR_REQUEST = "tutorRequest";

    // Set on network status -3 and cleared by the next status other than -3. A pending
    // MSG_DISCONNECTED alert is cancelled only while this flag is set.
    boolean isDisconnected;
    private static final String NOT_LOGIN_CYVABEX = "notLoginCyvabex";

    // Context saved by init(Context). The static handlers use it to relaunch this activity when a
    // call ends or fails while no instance is alive.
    private static Context sContext;

    private SimpleProcessListener listener = null;

    // Set by the socket listener when MainApplication reports a repeated login. onResume then
    // terminates the call and finishes, and the listener stops the waiting sound.
    private boolean isLoginChange = false;
    private boolean isTeacherNotify = false;

    // Parsed from the refer user data in mtcCall. Its flag filters incoming stroke frames and tags
    // outgoing images, and its order number becomes strOrderID.
    private CallInfo callInfo;

    private static final String TUTOR = "tutor";

    // Reads MtcCallNetworkStatusKey from the extra_info JSON. Status -3 shows a reconnecting
    // progress dialog, stops the waiting sound and arms MSG_DISCONNECTED for 75 000 ms later. If
    // any other status arrives first, the pending alert is cancelled, so the session is declared
    // lost only after 75 s without recovery. Parse or runtime exceptions are caught and logged.
    private static void onMtcCallNetworkStatusChanged(Intent intent) {
        try {
            String strInfo = intent.getStringExtra("extra_info");
            LogManager.i(TAG, "MtcCallNetworkStatusChangedNotification,info=" + strInfo);
            JSONObject jsonObj = (JSONObject) new JSONTokener(strInfo).nextValue();
            String strNetworkStatus = jsonObj
                    .getString("MtcCallNetworkStatusKey");

            //-3：断开连接
            int nStatus = Integer.parseInt(strNetworkStatus);
            // The recovery check runs before the switch, so a non -3 status after a disconnect
            // hides the progress dialog before the status is handled.
            if (sActivity.isDisconnected) {
                if (nStatus != -3) {
                    sActivity.isDisconnected = false;
                    sActivity.getHandler()
                            .sendEmptyMessage(MSG_HID_PRG_DLG);
                    sActivity.getHandler().removeMessages(
                            MSG_DISCONNECTED);
                }
            }
            switch (nStatus) {
                case -3:
                    sActivity.getHandler()
                            .obtainMessage(MSG_UPDATE_PRG_MSG,
                                    "网络断开，正在重新连接...").sendToTarget();
                    sActivity.isDisconnected = true;
                    sActivity.getHandler().sendEmptyMessageDelayed(
                            MSG_DISCONNECTED, 75 * 1000);
                    if (sActivity.mediaPlayer != null) {
                        sActivity.mediaPlayer.stopPlay();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Takes the call id, status code and description from the payload. If any key is missing it
    // returns without acting. A live instance handles the error as a termination. Otherwise the
    // activity is relaunched with TERMED and the call id, and the clear-top and single-top flags
    // reuse an existing task instance.
    private static void onMtcCallError(Intent intent) {
        String strInfo;
        int callId;
        int dwStatusCode;
        String strDescription;
        try {
            strInfo = intent.getStringExtra("extra_info");
            LogManager.i(TAG, "MtcCallErrorNotification,info=" + strInfo);
            JSONObject jsonObj = (JSONObject) new JSONTokener(strInfo).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            dwStatusCode = jsonObj.getInt("MtcCallStatusCodeKey");
            strDescription = jsonObj
                    .getString("MtcCallDescriptionKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (sActivity != null) {
            sActivity.mtcCallTermed(callId, dwStatusCode, strDescription);
        } else {
            Intent ringingIntent = new Intent(sContext, WhiteBoardActivity.class);
            ringingIntent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ringingIntent.putExtra(WhiteBoardActivity.TERMED, true);
            ringingIntent.putExtra(WhiteBoardActivity.CALL_ID, callId);
            sContext.startActivity(ringingIntent);
        }
    }

    // Unlike onMtcCallError, a parse failure does not return early. The -1 defaults reach
    // mtcCallTermed, which finishes the activity on them without showing a message.
    private static void onMtcCallTermed(Intent intent) {
        String strInfo;
        int callId = -1;
        int dwStatusCode = -1;
        String strDescription = null;
        try {
            strInfo = intent.getStringExtra("extra_info");
            LogManager.i(TAG, "MtcCallTermedNotification,info=" + strInfo);
            JSONObject jsonObj = (JSONObject) new JSONTokener(strInfo).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            dwStatusCode = jsonObj.getInt("MtcCallStatusCodeKey");
            strDescription = jsonObj.getString("MtcCallDescriptionKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sActivity != null) {
            sActivity.mtcCallTermed(callId, dwStatusCode, strDescription);
        } else {
            Intent ringingIntent = new Intent(sContext,
                    WhiteBoardActivity.class);
            ringingIntent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ringingIntent.putExtra(WhiteBoardActivity.TERMED, true);
            ringingIntent.putExtra(WhiteBoardActivity.CALL_ID, callId);
            sContext.startActivity(ringingIntent);
        }
    }

    // Forwards the talking event to the live instance. With no instance or an unreadable payload,
    // nothing happens.
    private static void onMtcCallTalking(Intent intent) {
        String strInfo;
        int callId;
        try {
            strInfo = intent.getStringExtra("extra_info");
            LogManager.i(TAG, "MtcCallTalkingNotification,info=" + strInfo);
            JSONObject jsonObj = (JSONObject) new JSONTokener(strInfo).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (sActivity != null) {
            sActivity.mtcCallTalking(callId);
        }
    }

    // Forwards the connecting event, which stops the waiting sound and starts the audio timeout.
    private static void onMtcConnecting(Intent intent) {
        String strInfo;
        int callId;
        try {
            strInfo = intent.getStringExtra("extra_info");
            LogManager.i(TAG, "MtcCallConnectingNotification,info=" + strInfo);
            JSONObject jsonObj = (JSONObject) new JSONTokener(strInfo).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (sActivity != null) {
            sActivity.mtcCallConnecting(callId);
        }
    }

    // Parses the alert type, but mtcCallAlerted only reacts to an earlier audio-initialisation
    // failure.
    private static void onMtcCallAlerted(Intent intent) {
        String strInfo;
        int callId;
        int dwAlertType;
        try {
            strInfo = intent.getStringExtra("extra_info");
            LogManager.i(TAG, "MtcCallAlertedNotification,info=" + strInfo);
            JSONObject jsonObj = (JSONObject) new JSONTokener(strInfo).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            dwAlertType = jsonObj.getInt("MtcCallAlertTypeKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (sActivity != null) {
            sActivity.mtcCallAlerted(callId, dwAlertType);
        }
    }

    // The call id and alert type are not consulted. The method only reacts when audioStart has
    // already flagged an audio failure.
    public void mtcCallAlerted(int callId, int dwAlertType) {

        if (isInitAudioFail) {
            initAudioFail();
        }
    }

    // Runs when the teacher accepts. It stops the waiting sound, replaces the cancel-dialog text
    // with the teacher name plus a fixed suffix (the suffix alone when the name is empty), and
    // starts the once-per-second audio timeout poll.
    public void mtcCallConnecting(int callId) {
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        if (isInitAudioFail) {
            initAudioFail();
        }
        String name;
        if (TextUtils.isEmpty(strTeacherName)) {
            name = "老师";
        } else {
            name = strTeacherName + "老师";
        }
        getHandler()
                .obtainMessage(MSG_UPDATE_CANCEL_DLG_MSG,
                        name + "已同意辅导，正在和老师连接...")
                .sendToTarget();
        // Resetting the start time makes the 30 000 ms limit count from this event rather than
        // from onCreate.
        initAudioTime = SystemClock.elapsedRealtime();
        getHandler().sendEmptyMessage(MSG_CHECK_AUDIO_TIME);
    }

    // Retries every 30 ms until isInitAudioOver is set. That happens either in audioStart's
    // onPostExecute or when MSG_CHECK_AUDIO_TIME times out, both on the main thread, so startChat
    // runs only after one of those.
    public void mtcCallTalking(final int callId) {
        if (isInitAudioFail) {
            initAudioFail();
        } else if (!isInitAudioOver) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mtcCallTalking(callId);
                }
            }, 30);
        } else {
            // Removing the audio poll before startChat stops the 30 s timeout from terminating a
            // call that has just started talking.
            getHandler().removeMessages(MSG_CHECK_AUDIO_TIME);
            startChat();
        }
    }

    // Stops the sound, the connect poll and the chat clock, then turns the status code into a
    // message. Each message goes to showAlert, whose OK button finishes the activity. Status 1000
    // with a description opens the rating dialog if the chat had started. With a description and
    // no chat yet, no dialog is raised here.
    public void mtcCallTermed(int callId, int dwStatusCode,
                              String strDescription) {
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        getHandler().removeMessages(MSG_CONNECT_MAX_TIME);
        getHandler().removeMessages(MSG_UPDATE_CHAT_TIME);
        // The -1 values come from onMtcCallTermed's defaults when its payload could not be parsed.
        if (callId == -1 || dwStatusCode == -1) {
            LogManager.e(TAG, "error termed tutor!");
            finish();
            return;
        }
        // Releases the audio streams and audio mode before any dialog appears, so the ended call
        // stops holding the microphone.
        clearCallMode();
        String msg;
        switch (dwStatusCode) {
            // For 1000 the description decides the path: non-empty means the chat ended normally,
            // empty means no answer before the chat or a plain end after it.
            case 1000:
                if (!TextUtils.isEmpty(strDescription)) {
                    if (isChatStarted) {
                        getHandler().sendEmptyMessage(MSG_SHOW_ALERT_EVALUATE_DLG);
                    }
                } else {
                    if (!isChatStarted) {
                        msg = "很抱歉，老师无应答，请选择其他老师或稍后连接！";
                        showAlert(msg);
                    } else {
                        showAlert("辅导结束！");
                    }
                }
                break;
            case 1001:
                msg = "很抱歉，老师正忙，请稍后连接！";
                showAlert(msg);
                break;
            case 1002:
                msg = "很抱歉，老师因有事取消了辅导，请选择其他老师或稍后连接！";
                showAlert(msg);
                break;
            case 1100:
                msg = "很抱歉，老师无应答，请选择其他老师或稍后连接！";
                showAlert(msg);
                break;
            case 1101:
                msg = "很抱歉，老师已离线，请选择其他老师！";
                showAlert(msg);
                break;
            case 1200:
                msg = "很抱歉，聊天因未知原因结束！";
                showAlert(msg);
                break;
            case 1201:
                showAlert("很抱歉，认证失败！");
                break;
            case 1203:
                showAlert("很抱歉，聊天功能给禁止了，请查看相关问题！");
                break;
            default:
                showAlert("聊天结束！");
                break;
        }

    }

    public void mtcCallInComing(int mCallId, String data) {
    }

    // Terminates the call with status 1000 and the device-failure text, then shows the same text
    // in an alert whose OK finishes the activity. The callers are the alerted, connecting, talking
    // and refer paths, audioStart, and the audio timeout.
    private void initAudioFail() {
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        MtcCall.Mtc_CallTerm(mCallId, 1000,
                getString(R.string.student_deviceInitFailed));
        showAlert(getString(R.string.student_deviceInitFailed));
        LogManager.i(TAG, getString(R.string.student_deviceInitFailed));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // View and dialog work is funnelled through these messages. Code on the socket listener,
    // upload callbacks and executor tasks posts a message here instead of touching views.
    @Override
    public void handleHandlerMessage(Message msg) {
        String strMsg;
        switch (msg.what) {
            case MSG_UPDATE_TRACE:
                drawTraces();
                break;
            case MSG_UPDATE_ALERT_INFO_DLG_MESSAGE:// 弹出提示
                // showAlert sends this message before MSG_SHOW_ALERT_INFO_DLG. Because the handler
                // keeps message order, the dialog exists and has its text before it is shown. arg1
                // carries an icon id that this case does not read.
                initAlertInfo();
                if (msg.obj != null) {
                    strMsg = msg.obj.toString();
                    alertInfo.setDialogInfo(strMsg);
                    alertInfo.setCancelable(false);
                }
                break;
            case MSG_SHOW_ALERT_INFO_DLG:
                if (alertInfo == null || isFinishing() || isDestroyed) {
                    return;
                }
                alertInfo.show();
                break;
            // Nulling the dialog after dismissal makes the next showAlert build a fresh one
            // through initAlertInfo.
            case MSG_HIDE_ALERT_INFO_DLG:
                if (alertInfo == null || isFinishing() || isDestroyed) {
                    return;
                }
                alertInfo.dismiss();
                alertInfo = null;
                break;
            // Also arms MSG_CHAT_FINISH_UPLOAD for 10 000 ms later. If the student does nothing,
            // the dialog is dismissed at 10 s, its dismiss listener submits the preselected
            // rating, and the activity finishes.
            case MSG_SHOW_ALERT_EVALUATE_DLG:
                initEvaluateDialog();
                if (!isDestroyed && !isFinishing()) {
                    evaluateDlg.show();
                }
                getHandler().sendEmptyMessageDelayed(MSG_CHAT_FINISH_UPLOAD,
                        10 * 1000);
                break;
            case MSG_HIDE_ALERT_EVALUATE_DLG:
                if (evaluateDlg != null && evaluateDlg.isShowing() && !isDestroyed) {
                    evaluateDlg.dismiss();
                }
                break;
            case MSG_HIDE_CANCEL_DLG:
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
                break;
            // Hiding the rating dialog first triggers its dismiss listener, which submits the
            // rating if the student has not. finish is then run on the shared executor.
            case MSG_CHAT_FINISH_UPLOAD:
                getHandler().sendEmptyMessage(MSG_HIDE_ALERT_EVALUATE_DLG);
                MiscUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                break;
            // Writing is disabled on the handler right away, and the terminate and finish work in
            // chatFinish runs on the executor. A null obj becomes an empty reason, which
            // chatFinish ends with status 1000.
            case MSG_CHAT_FINISH:
                whiteboard.setEnableWrite(false);
                final String reason = msg.obj == null ? "" : msg.obj.toString();
                MiscUtils.getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        chatFinish(reason);
                    }
                });
                break;
            case MSG_CHAT_START:
                startChat();
                break;
            // The clock re-arms itself every 1000 ms. The loop stops only when removeMessage or
            // mtcCallTermed removes the message.
            case MSG_UPDATE_CHAT_TIME:
                if (dlgTime != null) {
                    dlgTime.setText(getChatTime());
                }
                getHandler().sendEmptyMessageDelayed(MSG_UPDATE_CHAT_TIME,
                        1000);
                break;
            case MSG_UPDATE_PRG_MSG:
                strMsg = msg.obj == null ? getString(R.string.student_chat_exiting)
                        : msg.obj.toString();
                if (prg != null && !isDestroyed && !isFinishing()) {
                    prg.setDialogInfo(strMsg).setIsLoading(true);
                    prg.show();
                }
                break;
            case MSG_HID_PRG_DLG:
                if (prg != null && prg.isShowing() && !isDestroyed) {
                    prg.dismiss();
                }
                break;
            // arg1 0 shows the tip and any other value hides it. onFinish posts the result text
            // with arg1 0 and, 300 ms later, an empty message with arg1 1, so the result stays
            // visible for about 300 ms.
            case MSG_DLG_IMG_PROCESS:
                if (dlgImgProcessTips != null) {
                    if (msg.arg1 == 0) {
                        dlgImgProcessTips.setVisibility(View.VISIBLE);
                    } else {
                        dlgImgProcessTips.setVisibility(View.GONE);
                    }
                    dlgImgProcessTips.setText(msg.obj == null ? "" : msg.obj
                            .toString());
                }
                break;
            // arg1 is the target page and arg2 the progress value from the sender, passed to the
            // whiteboard's per-page upload indicator.
            case MSG_SEND_FILE_PRG:
                if (whiteboard != null) {
                    whiteboard.preSendImage(msg.arg1, msg.arg2);
                }
                break;
            // Arrives 75 s after a -3 network status unless a later status cancelled it. The loss
            // alert is shown only when the progress dialog exists.
            case MSG_DISCONNECTED:
                if (prg != null) {
                    prg.dismiss();
                    showAlert("已失去连接，请退出");
                }
                LogManager.d(TAG, "alertinfo lost connected");
                break;
            // Polls once a second. When more than 90 000 ms have passed since connectTime, the
            // poll terminates the call with "teacherNoAnswer", records a timeout if nothing was
            // recorded yet, and shows the no-answer alert. For example, a check at 91 s ends the
            // call, while a check at 89 s re-arms for 1 s later. startChat and mtcCallTermed
            // remove the message to stop the poll.
            case MSG_CONNECT_MAX_TIME:
                if (SystemClock.elapsedRealtime() - connectTime > 90 * 1000) {
                    getHandler().removeMessages(MSG_CONNECT_MAX_TIME);
                    getHandler().sendEmptyMessage(MSG_HIDE_CANCEL_DLG);
                    if (mediaPlayer != null) {
                        mediaPlayer.stopPlay();
                    }
                    MtcCall.Mtc_CallTerm(mCallId, 1000,
                            "teacherNoAnswer");
                    if (!hasRequestStat) {
                        Map<String, String> map1 = new HashMap<>();
                        map1.put(TYPE_TUTOR_REQUEST, "连线超时");
                        MobclickAgent.onEvent(this, TUTOR, map1);
                        hasRequestStat = true;
                    }
                    strMsg = "很抱歉，老师无应答，请选择其他老师或稍后连接！";
                    showAlert(strMsg);
                    LogManager.i(TAG, "连接并未响应！");
                    return;
                }

                getHandler().sendEmptyMessageDelayed(MSG_CONNECT_MAX_TIME, 1000);
                break;
            // Removing before sending keeps a single polling chain. Because connectTime is not
            // reset here, the 90 s still counts from onCreate.
            case MSG_SHOW_CANCEL_DLG:
                if (cancelDialog != null) {
                    cancelDialog.show();
                    // start counting time;
                    getHandler().removeMessages(MSG_CONNECT_MAX_TIME);
                    getHandler().sendEmptyMessage(MSG_CONNECT_MAX_TIME);
                }
                break;
            // Empty or missing text leaves the previous dialog text in place.
            case MSG_UPDATE_CANCEL_DLG_MSG:

                if (cancelDialog != null) {
                    if (msg.obj != null) {
                        String msgs = msg.obj.toString();
                        if (!TextUtils.isEmpty(msgs)) {
                            cancelDialog.setDialogInfo(msgs);
                        }
                    }
                }
                break;
            // Polls once a second from mtcCallConnecting. After 30 000 ms, if audio setup has
            // finished, the teacher connection timed out and the call is terminated with the
            // connect-failed text. If setup is still running, the device is treated as failed, and
            // setting isInitAudioOver ends the 30 ms retry loop in mtcCallTalking.
            case MSG_CHECK_AUDIO_TIME:
                if (SystemClock.elapsedRealtime() - initAudioTime > 30 * 1000) {
                    getHandler().removeMessages(MSG_CHECK_AUDIO_TIME);
                    getHandler().sendEmptyMessage(MSG_HIDE_CANCEL_DLG);
                    if (mediaPlayer != null) {
                        mediaPlayer.stopPlay();
                    }
                    Map<String, String> map1 = new HashMap<>();
                    if (isInitAudioOver) {//声音已经初始化完成，但老师接通超时
                        MtcCall.Mtc_CallTerm(mCallId, 1000, getString(R.string.student_ConnectFailed));
                        if (!hasRequestStat) {
                            map1.put(TYPE_TUTOR_REQUEST, "连线超时");
                            MobclickAgent.onEvent(this, TUTOR, map1);
                            hasRequestStat = true;
                        }
                        showAlert(getString(R.string.student_ConnectFailed));
                    } else {
                        isInitAudioOver = true;
                        initAudioFail();
                        if (!hasRequestStat) {
                            map1.put(TYPE_TUTOR_REQUEST, "设备初始化失败");
                            MobclickAgent.onEvent(this, TUTOR, map1);
                            hasRequestStat = true;
                        }
                        showAlert(getString(R.string.student_ConnectFailed));

                    }
                    return;
                }

                getHandler().sendEmptyMessageDelayed(MSG_CHECK_AUDIO_TIME, 1000);
                break;
            default:
                break;
        }
    }

    // Sorts queued records by trace number, asks analysisTrace how long an in-order prefix is
    // ready, and moves that prefix out while holding the lock. The board is drawn after the lock
    // is released, so the socket side can keep queueing. The method re-arms itself every 100 ms,
    // and removing first keeps the chain single when onTransBufferHandle forces an early run.
    private void drawTraces() {
        if (tracesList != null && tracesList.size() > 0) {
            ArrayList<TraceRecord> list = new ArrayList<>();
            synchronized (tracesLock) {
                Collections.sort(tracesList, new Comparator<TraceRecord>() {
                    @Override
                    public int compare(TraceRecord lhs, TraceRecord rhs) {
                        return lhs.getTracesNum() - rhs.getTracesNum();
                    }
                });
                int endIndex = analysisTrace(tracesList);
                // With endIndex -1 nothing is taken, so records waiting for a gap stay queued for
                // the next tick.
                for (int i = 0; i <= endIndex && !tracesList.isEmpty(); i++) {
                    list.add(tracesList.removeFirst());
                }
            }
            if (!list.isEmpty()) {
                long time = System.currentTimeMillis();
                whiteboard.addTrace(list);
            }
        }

        // Re-arming happens even when the queue was empty, so the loop keeps running until
        // removeMessage removes it.
        getHandler().removeMessages(MSG_UPDATE_TRACE);
        getHandler().sendEmptyMessageDelayed(MSG_UPDATE_TRACE, 100);
    }

    // Number of the last record handed to the whiteboard. Starting at -1 lets a record numbered 0
    // pass as in order.
    int lastDrawNum = -1;

    /**
     * 分析接收到的数据包按序号排序计算出可以绘制的数据
     *
     * @param records
     * @return 可以绘制的最后一个数据的下标，没有时为-1
     */
    private int analysisTrace(LinkedList<TraceRecord> records) {
        if (records == null || records.isEmpty()) {
            return -1;
        }
        int result = -1;
        for (int i = 0; i < records.size(); i++) {
            TraceRecord record = records.get(i);
            int num = record.getTracesNum();
            // A record is ready when its number is at most one above the last drawn, so duplicates
            // and older numbers also pass. Example: lastDrawNum 4 and queue 5, 6, 8 gives 5 and 6
            // ready, and 8 waits, returning index 1.
            if (num - lastDrawNum <= 1) {
                result = i;
                lastDrawNum = num;
            } else {
                // A record that has waited past its gap for more than 1000 ms after its
                // lastCalcTime is drawn anyway, and the missing numbers are skipped. An action of
                // 2 on such a record is rewritten to 0 first.
                if (record.lastCalcTime + 1000 < SystemClock.elapsedRealtime()) {
                    if (record.getAction() == 2) {
                        record.setAction(0);
                    }
                    result = i;
                    lastDrawNum = num;
                } else {
                    break;
                }
            }
        }
        return result;
    }

    // Maps the reason to a terminate status: "UserCancel" gives 1001, "UserDecline" gives 1002,
    // and any other reason, including the empty one, gives 1000. Runs on the executor from
    // MSG_CHAT_FINISH.
    void chatFinish(String reason) {
        if (reason == null) {
            reason = "";
        }
        if (reason.equals("UserCancel")) {
            MtcCall.Mtc_CallTerm(mCallId, 1001, reason);
            LogManager.d(TAG, "Mtc_CallTerm:mCallId:" + mCallId + ",status:1001,reason:" + reason);
        } else if (reason.equals("UserDecline")) {
            MtcCall.Mtc_CallTerm(mCallId, 1002, reason);
            LogManager.d(TAG, "Mtc_CallTerm:mCallId:" + mCallId + ",status:1002,reason:" + reason);
        } else {
            MtcCall.Mtc_CallTerm(mCallId, 1000, reason);
            LogManager.d(TAG, "Mtc_CallTerm:mCallId:" + mCallId + ",status:1000,reason:" + reason);
        }
        getHandler().sendEmptyMessage(MSG_HID_PRG_DLG);
        // After a started chat, only the timers and dialogs are cleared here, because the rating
        // dialog and its 10 s timeout close the activity. Before a chat, audio is released and the
        // activity finishes at once.
        if (isChatStarted) {

            removeMessage();
        } else {
            clearCallMode();
            finish();
        }
    }

    // Creates the helper lazily, using the audio mode that setCallMode stored in voiceMode, then
    // starts its volume increase with 0.9f.
    void startAudioIncrease() {
        if (audioHelper == null) {
            audioHelper = new AudioHelper(this, voiceMode, mAudioManager);
        }
        audioHelper.startIncrease(0.9f);
    }

    /**
     * 开始聊天
     */
    void startChat() {

        // Records success only if no earlier outcome was recorded, for example when the student
        // had not already cancelled.
        if (!hasRequestStat) {
            HashMap<String, String> map = new HashMap<>();
            map.put(TYPE_TUTOR_REQUEST, "辅导成功");
            MobclickAgent.onEvent(this, TUTOR, map);
            hasRequestStat = true;
        }
        // Replaces the RESULT_CANCELED set in onCreate, so the caller learns that the session
        // actually started.
        setResult(RESULT_OK);
        LogManager.d(TAG, "start to chat!");
        initNameGen();
        nameGen.setInfo(strOrderID, strUserID);
        sActivity.getHandler().removeMessages(MSG_CONNECT_MAX_TIME);
        if (dlgTime != null) {
            dlgTime.setText(getChatTime());
        }
        whiteboard.reset();
        try {
            whiteboard.setPaintColor(Color.BLACK);
            whiteboard.setEnableWrite(enableWrite);
            // Outgoing strokes are sent as IM text to a URI built from the call's peer name, and a
            // non-zero return from Mtc_ImSendText is logged. Images are sent on the executor as a
            // socket forward message tagged with the call flag and the current imageIndex, and are
            // skipped when the teacher id or image is null.
            whiteboard.initAnyChat(new AnyChatActionIml.SendMessage() {

                @Override
                public void send(final String msg) {
                    String student = MtcCall.Mtc_CallGetPeerName(mCallId);
                    String strPeerUri = MtcUser.Mtc_UserFormUri(3, student);
                    // If the whiteboard setup above throws, the catch shows a toast and routes
                    // through MSG_CHAT_FINISH. Because isChatStarted is still false, chatFinish
                    // then releases audio and finishes.
                    if (0 != MtcIm.Mtc_ImSendText(0L, strPeerUri, msg, null)) {
                        Log.e(TAG, "text send fail");
                    }
                }

                @Override
                public void sendImage(final String img) {
                    MiscUtils.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (strTeacherID == null || img == null) {
                                return;
                            }
                            UserSocketManager.getInstance()
                                    .sendForwardMsg(callInfo.getXyFlag(), imageIndex, strTeacherID, img);
                        }
                    });
                }
            }, strOrderID, UserType.User);
        } catch (Exception e) {
            LogManager.e(TAG, e);
            showToast(getString(R.string.student_ChatInitFailed));
            getHandler()
                    .obtainMessage(MSG_CHAT_FINISH,
                            getString(R.string.student_ChatInitFailed))
                    .sendToTarget();
            return;
        }
        onRecord();
        // Set only after the whiteboard is initialised, so incoming stroke frames accepted from
        // now on have a board to draw on.
        isChatStarted = true;
        chatStartTime = SystemClock.elapsedRealtime();
        getHandler().sendEmptyMessage(39064);
        getHandler().sendEmptyMessage(MSG_UPDATE_CHAT_TIME);
        getHandler().sendEmptyMessage(MSG_HIDE_CANCEL_DLG);
        // Starts the 100 ms trace-drawing loop. The clock and cancel-dialog messages above run
        // first.
        getHandler().sendEmptyMessage(MSG_UPDATE_TRACE);
        getHandler().removeMessages(MSG_CONNECT_MAX_TIME);
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        // Shows the camera hint on the first session ever and stores first_tutor false, so later
        // sessions and startSystemCamera hide it.
        if (isFirstTutor()) {
            cameraTips.setVisibility(View.VISIBLE);
            SharedPreferences sp = getSharedPreferences("firstClickCamera", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_tutor", false);
            editor.apply();
        } else {
            cameraTips.setVisibility(View.GONE);
        }
        // Sets the speaker volume for this call to 20, then the helper raises the volume
        // gradually.
        MtcCall.Mtc_CallSetSpkVol(mCallId, 20);
        startAudioIncrease();
    }

    /**
     * 初始化进度条对话框
     */
    void initProgressDlg() {
        // Built once and made non-cancelable, so the reconnecting and exiting messages cannot be
        // dismissed by the user.
        if (prg == null) {
            prg = new ThemeDialog(this, R.style.mode_dialog);
            prg.setDialogTitle(getString(R.string.student_DlgDefaultTitle));
            prg.setCancelable(false);
            prg.setCanceledOnTouchOutside(false);
        }
    }

    // Computes 600 000 ms minus the elapsed time, which goes negative after 10 minutes. Past that
    // point each call flips the tip's visibility and returns true, so repeated calls make it
    // blink. Example: 610 000 ms elapsed gives -10 000, so the method returns true and toggles the
    // tip.
    public boolean remindUser(long detal) {
        boolean result = false;
        detal = 10 * 60 * 1000 - detal;
        if (detal < 0 && dlgTimeTips != null) {
            if (dlgTimeTips.getVisibility() == View.GONE) {
                dlgTimeTips.setVisibility(View.VISIBLE);
            } else {
                dlgTimeTips.setVisibility(View.GONE);
            }
        }
        if (detal < 0) {
            result = true;
        }
        return result;
    }

    /**
     * 获取聊天计时
     *
     * @return 聊天计时
     */
    private String getChatTime() {
        // Before startChat sets chatStartTime, the display shows the formatted value of 0.
        String chatTime;
        if (chatStartTime != 0) {
            long tmp = SystemClock.elapsedRealtime() - chatStartTime;
            chatTime = FormatHelper.formatChatTime(tmp);
        } else {
            chatTime = FormatHelper.formatChatTime(0);
        }
        return chatTime;
    }

    @Override
    public void setViewsEnability(boolean b) {
        if (dlgCamera != null) {
            dlgCamera.setEnabled(b);
        }
        if (dlgExit != null) {
            dlgExit.setEnabled(b);
        }
        if (dlgTime != null) {
            dlgTime.setEnabled(b);
        }
    }

    // Builds the alert once with an OK button that finishes the activity. A dialog left in the
    // loading state by earlier use is switched back to a message dialog, and the finishing
    // listener is attached again.
    void initAlertInfo() {
        if (alertInfo == null) {
            alertInfo = new ThemeDialog(this, R.style.mode_dialog);
            alertInfo.setDialogTitle(
                    getString(R.string.student_DlgDefaultTitle))
                    .setCertainBtnListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        if (alertInfo.isLoading()) {
            alertInfo.setIsLoading(false)
                    .setCertainBtnListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }

    void showAlert(String msg) {
        showAlert(msg, android.R.drawable.ic_dialog_info);
    }

    // Two messages are sent in order, filling the text first and then showing the dialog. Calls
    // from worker threads therefore do not touch the dialog directly.
    void showAlert(String msg, int iconId) {
        getHandler().obtainMessage(MSG_UPDATE_ALERT_INFO_DLG_MESSAGE, iconId, 0, msg).sendToTarget();
        getHandler().sendEmptyMessage(
                MSG_SHOW_ALERT_INFO_DLG);
    }

    /**
     * 设置退出聊天按钮
     */
    private void setExit() {
        // Built once during onCreate. Confirm dismisses the dialog and, if a chat is running,
        // opens the rating dialog, then ends the call with "UserManualClose" (status 1000). Cancel
        // or an outside touch only dismisses it.
        if (ExitDialog == null) {
            ExitDialog = new ThemeDialog(this, R.style.mode_dialog);
            ExitDialog.setDialogTitle(getString(R.string.student_DlgDefaultTitle))
                    .setDialogInfo(getString(R.string.student_Dlg_exitConfirm))
                    .setCertainBtnListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MiscUtils.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    ExitDialog.dismiss();
                                    if (isChatStarted) {
                                        getHandler().sendEmptyMessage(MSG_SHOW_ALERT_EVALUATE_DLG);
                                    }
                                    getHandler().obtainMessage(MSG_CHAT_FINISH, "UserManualClose")
                                            .sendToTarget();
                                }
                            });
                        }
                    })
                    .setCancelBtnListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ExitDialog.dismiss();
                        }
                    }).setCancelable(true);
            ExitDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (whiteboard != null) {
            whiteboard.onLowMemory();
        }
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Before the chat (chatStartTime 0) the exit confirmation opens. During the first 6000 ms
        // of a chat, back and the exit button do nothing; for example, a press 3 s in is ignored.
        if ((chatStartTime == 0 || SystemClock.elapsedRealtime() - chatStartTime >= 6 * 1000) && ExitDialog != null) {
            ExitDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logLifeStatus("onNewIntent: "
                + (intent == null ? " empty" : intent.toString()));
    }

    /**
     * arg:teacherID,teacherName
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Published before setup so call notifications that arrive during onCreate reach this
        // instance.
        sActivity = this;
        isDestroyed = false;
        // Default result until startChat reports RESULT_OK.
        setResult(RESULT_CANCELED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        logLifeStatus("onCreate: savedInstanceState is NULL="
                + (savedInstanceState == null));
        super.onCreate(savedInstanceState);
        // Without a teacher id there is no one to call, and loadParam has already shown the
        // failure toast.
        if (!loadParam(getIntent())) {
            finish();
            return;
        }
        LogManager.d(TAG, "strTeacherID=" + strTeacherID);
        Constant.loadValues(this, 0, R.dimen.student_chat_rightWidth);
        LogManager.i(TAG, "Constant.Width/Height=" + Constant.Width + "/" + Constant.Height);
        // A zero width or height from Constant.loadValues means the board cannot be sized, so the
        // activity closes.
        if (Constant.Width == 0 || Constant.Height == 0) {
            finish();
            return;
        }
        // Rounds both sizes down to a multiple of 6. Example: a width of 1283 loses 1283 % 6 = 5
        // and becomes 1278.
        if (Constant.Width % 6 != 0) {
            Constant.Width -= Constant.Width % 6;
        }
        if (Constant.Height % 6 != 0) {
            Constant.Height -= Constant.Height % 6;
        }
        // Window features must be requested before setContentView, which comes a few lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        registerReceivers();
        setExit();
        setContentView(R.layout.layout_chat);

        // Starts the 90 s connect clock here, before the call request is even sent.
        connectTime = SystemClock.elapsedRealtime();
        initUI();
        initProgressDlg();
        // Handles every finished socket processor. Successful forward-message frames go to
        // onTransBufferHandle, a repeated login sets isLoginChange and stops the sound, and a
        // non-empty tutor-status order number means the tutoring dropped before connecting, which
        // shows the connect-failed alert.
        listener = new SimpleProcessListener() {
            @Override
            public void onProcessFinished(BaseProcessor processor, boolean success) {
                if (processor != null && processor.getType() == ProcessorType.ForwardMessage) {
                    if (success) {
                        onTransBufferHandle(processor);
                    }
                }
                if (MainApplication.isAccountRepeatLogin(processor)) {
                    isLoginChange = true;
                }

                if (isLoginChange && mediaPlayer != null) {
                    mediaPlayer.stopPlay();
                }
                String orderNum = AnalysisProcessorUtils.getTuTorStatusOrder(processor);
                if (!TextUtils.isEmpty(orderNum)) {
                    LogManager.e(TAG, "辅导在未正常连接成功前就断开了，orderNum is " + orderNum);
                    showAlert(getString(R.string.student_ConnectFailed));
                }
                super.onProcessFinished(processor, success);
            }
        };
        // Added on the executor. onDestroy removes the same listener object the same way.
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UserSocketManager.getInstance().addProcessListener(listener);
            }
        });
        initCancelDialog();

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayerHelper(getApplicationContext());
        }
        // The waiting sound plays until a later event stops it: connecting, a request error, a
        // timeout, a cancel or the end of the call.
        mediaPlayer.start(com.jit.video.R.raw.audio, 0);
        // Logs in to the call service if needed, then sends the call request for the teacher. The
        // result is the responseNo field, null, or NOT_LOGIN_CYVABEX.
        new AsyncTask<String, Void, String>() {
            String teacherId = "";

            @Override
            protected String doInBackground(String... params) {
                String responseNo = null;
                // Allows three login attempts. num goes 2 to 1 to 0 on the first two, and the
                // third drops it to -1, which returns NOT_LOGIN_CYVABEX. While a login is in
                // progress, the loop sleeps 300 ms and checks again.
                int num = 2;
                // The loop ends early once isDestroyed is set, for example by the cancel button,
                // and the call request is then skipped.
                while (!isDestroyed) {
                    if (PersonalCenterHelper
                            .getJusLoginStatus() == PersonalCenterHelper.LoginStatus.notLogin
                            || PersonalCenterHelper
                            .getJusLoginStatus() == PersonalCenterHelper.LoginStatus.loginFailed) {
                        MainApplication.loginCyvabex();
                        num--;
                        if (num < 0) {
                            return NOT_LOGIN_CYVABEX;
                        }
                        LogManager.d(TAG, "not login jus:" + num);
                    } else if (PersonalCenterHelper
                            .getJusLoginStatus() == PersonalCenterHelper.LoginStatus.logining) {

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LogManager.d(TAG, "logining jus..");
                    } else {
                        LogManager.d(TAG, "logined jus..");
                        break;
                    }

                }
                // A null reply or unreadable JSON leaves responseNo null, which onPostExecute
                // reports as a failed request.
                if (!isDestroyed) {
                    String str = UserSocketManager.getInstance().studentCallRequest(
                            params[0]);
                    if (str != null) {
                        teacherId = params[0];
                        try {
                            JSONObject json = new JSONObject(str);
                            responseNo = json.getString("responseNo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                return responseNo;
            }

            @Override
            protected void onPostExecute(String str) {
                Map<String, String> map = new HashMap<>();
                // Checked first, so a cancel or destroy during the request only stops the sound
                // and records an aborted request, with no alert.
                if (isDestroyed) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stopPlay();
                    }
                    if (!hasRequestStat) {
                        map.put(TYPE_TUTOR_REQUEST, "请求异常");
                        MobclickAgent.onEvent(WhiteBoardActivity.this, TUTOR, map);
                        hasRequestStat = true;
                    }
                } else if (NOT_LOGIN_CYVABEX.equals(str)) {
                    LogManager.d(TAG, "not login cyvabex , error");
                    if (mediaPlayer != null) {
                        mediaPlayer.stopPlay();
                    }
                    if (!hasRequestStat) {
                        map.put(TYPE_TUTOR_REQUEST, "请求异常");
                        MobclickAgent.onEvent(WhiteBoardActivity.this, TUTOR, map);
                        hasRequestStat = true;
                    }
                    showAlert("连接语音服务器失败，请稍后重试！");
                } else {
                    if (TextUtils.isEmpty(str)) {
                        if (!hasRequestStat) {
                            map.put(TYPE_TUTOR_REQUEST, "请求异常");
                            MobclickAgent.onEvent(WhiteBoardActivity.this, TUTOR, map);
                            hasRequestStat = true;
                        }
                        LogManager.d(TAG, "socket StudentCall return str is null!");
                        getHandler().removeMessages(MSG_HID_PRG_DLG);
                        getHandler()
                                .obtainMessage(MSG_UPDATE_PRG_MSG,
                                        getString(R.string.student_ConnectFailed))
                                .sendToTarget();
                        getHandler().sendEmptyMessageDelayed(
                                MSG_CHAT_FINISH_UPLOAD, 3000);
                    } else {
                        int code = Integer.valueOf(str);
                        this.cancel(true);
                        boolean stopPlay = true;
                        LogManager.e(TAG, "socket StudentCall response code:" + code);
                        switch (code) {
                            // Code 0 means the server accepted the call request. The waiting sound
                            // keeps playing until the call-state events arrive. Each other listed
                            // code shows its own text, unknown codes show a generic text followed
                            // by the number, and all of them stop the sound and record a failed
                            // request.
                            case 0:
                                stopPlay = false;
                                LogManager.d(TAG, "dream服务器向菊风服务器发起makecall成功");
                                break;
                            case -1:
                                showAlert(getString(R.string.tutor_connect_fail));
                                break;
                            case -10:
                                showAlert(getString(R.string.tutor_connect_param_error));
                                break;
                            case -101:
                                showAlert(getString(R.string.tutor_connect_user_center_server_error));
                                break;
                            case -102:
                                showAlert(getString(R.string.tutor_connect_no_activation));
                                break;
                            case -103:
                                showAlert(getString(R.string.tutor_connect_in_counseling));
                                break;
                            case -104:
                                showAlert(getString(R.string.tutor_connect_not_login_cyvabex_server));
                                break;
                            case -105:
                                showAlert(getString(R.string.tutor_connect_counseling));
                                break;
                            case -106:
                                showAlert(getString(R.string.tutor_connect_teacher_offline));
                                break;
                            case -111:
                                showAlert(getString(R.string.tutor_connect_teacher_is_called));
                                break;
                            case -109:
                                showAlert(getString(R.string.tutor_connect_token_timeout));
                                break;
                            case -110:
                                showAlert(getString(R.string.tutor_connect_login_on_other_machine));
                                break;
                            case -112:
                                showAlert(getString(R.string.tutor_connect_disconnect));
                                break;
                            case -113:
                                showAlert(getString(R.string.tutor_connect_teacher_no_activation));
                                break;
                            case -114:
                                showAlert(getString(R.string.tutor_connect_teacher_not_login_cyvabex_server));
                                break;
                            case -115:
                                showAlert(getString(R.string.tutor_connect_teacher_is_tutoring));
                                break;
                            case -119:
                                showAlert(getString(R.string.tutor_connect_not_enough_coin));
                                break;
                            default:
                                showAlert(getString(R.string.tutor_connect_other_error) + code);
                                break;

                        }

                        if (stopPlay) {
                            if (mediaPlayer != null) {
                                mediaPlayer.stopPlay();
                            }
                            if (!hasRequestStat) {
                                map.put(TYPE_TUTOR_REQUEST, "请求异常");
                                MobclickAgent.onEvent(WhiteBoardActivity.this, TUTOR, map);
                                hasRequestStat = true;
                            }
                        }
                    }
                }


            }

        }.execute(strTeacherID);
        // Showing the cancel dialog also starts the once-per-second connect-timeout poll.
        getHandler().sendEmptyMessage(MSG_SHOW_CANCEL_DLG);
        // Resets the static counter on TraceRecord at the start of each session.
        TraceRecord.LAST_TRACES_NUM = 0;
        // Starts audio setup in the background. Its result arrives through isInitAudioOver and
        // isInitAudioFail before the call reaches talking.
        setCallMode();
        // Counts every session attempt. Unlike the outcome events, this one does not use
        // hasRequestStat.
        HashMap<String, String> map = new HashMap<>();
        map.put(TYPE_TUTOR_REQUEST, "辅导总数");
        MobclickAgent.onEvent(this, TUTOR, map);
    }

    // Accepts a stroke frame only after the chat has started and only when its flag equals this
    // call's flag, which keeps frames from another session off the board. Accepted records are
    // queued under the lock. When more than 50 are waiting, drawing is triggered at once instead
    // of at the next 100 ms tick.
    private void onTransBufferHandle(BaseProcessor processor) {
        if (processor == null) {
            return;
        }
        ForwardMsgProcessor forward = (ForwardMsgProcessor) processor;
        // A frame's flag and records are taken together, so a dropped frame leaves nothing queued.
        String flag = forward.getFlag();
        List<TraceRecord> temp = forward.getRecords();
        if (!isChatStarted) {
            LogManager.e(TAG, "it's not start to chat!");
            return;
        }
        if (TextUtils.isEmpty(flag)) {
            LogManager.e(TAG, "not had point flag!");
            return;
        }
        if (!flag.equals(callInfo.getXyFlag())) {
            LogManager.e(TAG, "point flag is not this tutor flag!teacher flag:" + flag + ",stu flag:" + callInfo.getXyFlag());
            return;
        }
        synchronized (tracesLock) {
            if (temp != null && temp.size() > 0) {
                tracesList.addAll(temp);
                if (tracesList.size() > 50) {
                    getHandler().removeMessages(MSG_UPDATE_TRACE);
                    getHandler().sendEmptyMessage(MSG_UPDATE_TRACE);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        logLifeStatus("onResume");
        MobclickAgent.onPageStart("WhiteBoardActivity");
        MobclickAgent.onResume(this);

        // The repeated-login shutdown is deferred to onResume. The listener only sets the flag,
        // and the call is ended when the activity next comes to the front.
        if (isLoginChange) {
            MtcCall.Mtc_CallTerm(mCallId, 1000, "RepeatLoginAccount");
            LogManager.d(TAG, "Mtc_CallTerm:mCallId:" + mCallId + ",status:1000,reason:RepeatLoginAccount");
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        logLifeStatus("onPause");
        MobclickAgent.onPageEnd("WhiteBoardActivity");
        MobclickAgent.onPause(this);
    }

    private void registerReceivers() {
        // Any network in the CONNECTED state hides the progress dialog. With none connected and no
        // chat started yet, the receiver stops the waiting sound and shows the reconnecting
        // message.
        netReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo[] netWorkInfos = manager.getAllNetworkInfo();
                    for (int i = 0; i < netWorkInfos.length; i++) {
                        NetworkInfo.State state = netWorkInfos[i].getState();
                        if (NetworkInfo.State.CONNECTED == state) {
                            getHandler().sendEmptyMessage(MSG_HID_PRG_DLG);
                            return;
                        }
                    }
                }
                if (!isChatStarted) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stopPlay();
                    }
                    getHandler().obtainMessage(MSG_UPDATE_PRG_MSG, "网络断开，正在重新连接...")
                            .sendToTarget();
                }
            }

        };
        registerReceiver(netReceiver, new IntentFilter(CONNECTIVITY_CHANGE_ACTION));
        // The headset plug broadcast carries state 0 for unplugged and 1 for plugged. Unplugging
        // turns the speaker on and plugging turns it off. The default of 2 matches neither branch,
        // so a missing state changes nothing.
        headsetReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 2) == 0) {
                        mAudioManager.setSpeakerphoneOn(true);
                        LogManager.i(TAG, "speakerphoneOn -> true");
                    } else if (intent.getIntExtra("state", 2) == 1) {
                        mAudioManager.setSpeakerphoneOn(false);
                        LogManager.i(TAG, "speakerphoneOn -> false");
                    }
                }
            }
        };
        registerReceiver(headsetReceiver, new IntentFilter(
                Intent.ACTION_HEADSET_PLUG));
    }

    // Returns false for a null intent, a read error or an empty teacher id, each after showing the
    // connect-failed toast except the null case. The name and head image may be null.
    boolean loadParam(Intent intent) {
        boolean result = false;
        if (intent != null) {
            try {
                strTeacherID = intent
                        .getStringExtra(PARA_TEACHER_ID);

                strTeacherName = intent
                        .getStringExtra(PARA_TEACHER_NAME);
                strTeacherHeadImg = intent
                        .getStringExtra(PARA_HEAD_IMG_URL);
            } catch (Exception e) {
                LogManager.d(TAG + " Parameters invalid.", intent);
                showToast(getString(R.string.student_ConnectFailed));
                return result;
            }
            if (TextUtils.isEmpty(strTeacherID)) {
                showToast(getString(R.string.student_ConnectFailed));
                return result;
            }
            result = true;
        }
        return result;
    }

    // The board is sized with the width and height trimmed to multiples of 6 in onCreate. The
    // teacher avatar loads through Glide with a default image as placeholder and fallback. Camera,
    // exit and time views start disabled.
    void initUI() {
        whiteboard = (PageContainer) findViewById(R.id.RunTimeLinearLayout);
        whiteboard.initSize(Constant.Width, Constant.Height);
        whiteboard.setUserType(UserType.User);

        dlgCamera = findViewById(R.id.btnCamera);
        dlgExit = findViewById(R.id.btnExit);
        dlgTime = (TextView) findViewById(R.id.timeCount);
        dlgTimeTips = (TextView) findViewById(R.id.chatTips);
        dlgImgProcessTips = (TextView) findViewById(R.id.imgProcessTips);
        imgTeacherHeader = (CircleImageView) findViewById(R.id.imgTeacherHeader);
        txtConnectTeacher = (TextView) findViewById(R.id.ConnTeacherInfo);
        cameraTips = (ImageView) findViewById(R.id.img_camera_tips);

        dlgCamera.setOnClickListener(this);
        dlgExit.setOnClickListener(this);
        Glide.with(getApplicationContext()).load(strTeacherHeadImg).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .animate(com.jit.video.R.anim.abc_fade_in).error(R.drawable.default_image)
                .placeholder(R.drawable.default_image).into(imgTeacherHeader);
        setViewsEnability(false);
        whiteboardLayout = (RelativeLayout) findViewById(R.id.white_borad_layout);
        findViewById(R.id.btn_statistic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatistic(v);
            }
        });
    }

    // Needs initUI to have run first, because it writes txtConnectTeacher. The connect message
    // includes the teacher name when one was passed.
    private void initCancelDialog() {
        cancelDialog = new ThemeDialog(this, R.style.mode_dialog);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the activity destroyed stops the login loop and makes the request result
                // count as aborted. The finish message with "UserCancel" then terminates with
                // status 1001 and closes, since isChatStarted was just cleared.
                isDestroyed = true;
                isChatStarted = false;
                if(!hasRequestStat) {
                    Map<String, String> map = new HashMap<>();
                    map.put(TYPE_TUTOR_REQUEST, "辅导取消");
                    MobclickAgent.onEvent(WhiteBoardActivity.this, TUTOR, map);
                    hasRequestStat = true;
                }
                getHandler().obtainMessage(MSG_CHAT_FINISH, "UserCancel").sendToTarget();

            }
        };

        String msg;
        if (!TextUtils.isEmpty(strTeacherName)) {
            msg = getString(R.string.student_Chat_connMsg, strTeacherName);
            txtConnectTeacher.setText(getString(R.string.student_Chat_connecting, strTeacherName));
        } else {
            msg = getString(R.string.student_Chat_connDefaultMsg);
            txtConnectTeacher.setText(R.string.student_Chat_connectingTeacherDefaultMsg);
        }
        cancelDialog
                .setDialogTitle(getString(R.string.student_Chata_ConnTitle))
                .setDialogInfo(msg)
                .setCancelBtnListener(onClickListener).setCancelable(false);
    }

    /**
     * @param data 呼叫信息
     */
    private void mtcCall(String data, int mCallId) {
        // The id comes from the refer notification. The terminate, volume and statistics calls
        // made after this point use it.
        this.mCallId = mCallId;
        if (isInitAudioFail) {
            initAudioFail();
        }

        callInfo = CallInfo.analysisCallInfo(data);
        strOrderID = callInfo.getOrderNumber();

    }

    // Runs once per call mode. Uses MODE_NORMAL when the library's output device is STREAM_MUSIC
    // and otherwise the mode the library reports, requests voice-call focus, starts audio in the
    // background, sets the speaker by headset state, and keeps the mode for AudioHelper.
    private void setCallMode() {
        if (!mCallMode) {
            mCallMode = true;
            int nMode;
            if (MtcMdm.Mtc_MdmGetAndroidAudioOutputDevice().equals("STREAM_MUSIC")) {
                nMode = AudioManager.MODE_NORMAL;
            } else {
                nMode = MtcMdm.Mtc_MdmGetAndroidAudioMode();
            }
            if (nMode != mAudioManager.getMode()) {
                mAudioManager.setMode(nMode);
            }

            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
            audioStart();

            // 检查是否开启外放
            boolean nIsheadsetOn = mAudioManager.isWiredHeadsetOn();
            if (nIsheadsetOn) {
                if (mAudioManager.isSpeakerphoneOn()) {
                    mAudioManager.setSpeakerphoneOn(false);
                }
            } else {
                if (!mAudioManager.isSpeakerphoneOn()) {
                    mAudioManager.setSpeakerphoneOn(true);
                }
            }
            voiceMode = nMode;
        }
    }

    // Written by audioStart. Over means setup has finished, and Fail means at least one stream did
    // not start. mtcCallTalking waits on Over before starting the chat.
    boolean isInitAudioOver = false;//设备初始化是否完成
    boolean isInitAudioFail = false;//设备初始化是否出错
    // Start results stay Integer.MIN_VALUE until audioStart stores them. A value of 0 counts as a
    // successful start.
    int zmfInput = Integer.MIN_VALUE;
    int zmfOutput = Integer.MIN_VALUE;

    // Starts output, then input with echo cancellation and gain control as the library reports
    // them, holding the activity lock that clearCallMode also takes. A stop therefore cannot
    // interleave with a start. Success requires both results to be 0, and any failure is recorded
    // once as a device-initialisation stat.
    private void audioStart() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (WhiteBoardActivity.this) {
                    zmfOutput = ZmfAudio.outputStart(MtcMdm.Mtc_MdmGetAndroidAudioOutputDevice(), 0, 0);
                    int nEnableAec = MtcMdm.Mtc_MdmGetOsAec() ? 1 : 0;
                    int nEnableAgc = MtcMdm.Mtc_MdmGetOsAgc() ? 1 : 0;
                    zmfInput = ZmfAudio.inputStart(MtcMdm.Mtc_MdmGetAndroidAudioInputDevice(), 0, 0,
                            nEnableAec, nEnableAgc);

                    LogManager.i(TAG, "ZMfAudio input:" + zmfInput + "    ZmfAudio output:" + zmfOutput);
                    if ((0 == zmfInput) && (0 == zmfOutput)) {
                        isInitAudioFail = false;
                        LogManager.i(TAG, "ZMfAudio is success!");
                    } else {
                        isInitAudioFail = true;
                        if (!hasRequestStat) {
                            Map<String, String> map = new HashMap<>();
                            map.put(TYPE_TUTOR_REQUEST, "设备初始化失败");
                            MobclickAgent.onEvent(WhiteBoardActivity.this, TUTOR, map);
                            hasRequestStat = true;
                        }
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                isInitAudioOver = true;
                if (isInitAudioFail) {
                    initAudioFail();
                }
                LogManager.d(TAG, "---------------complete audio---------------");
            }
        }.execute();
    }

    // Stops the trace loop, disconnect alert, chat clock and connect poll, and hides the cancel,
    // progress and alert dialogs. Called from chatFinish, finish and onDestroy.
    private void removeMessage() {
        getHandler().removeMessages(MSG_UPDATE_TRACE);
        getHandler().removeMessages(MSG_DISCONNECTED);
        getHandler().sendEmptyMessage(MSG_HIDE_CANCEL_DLG);
        getHandler().sendEmptyMessage(MSG_HID_PRG_DLG);
        getHandler().sendEmptyMessage(MSG_HIDE_ALERT_INFO_DLG);
        getHandler().removeMessages(MSG_UPDATE_CHAT_TIME);
        getHandler().removeMessages(MSG_CONNECT_MAX_TIME);
    }

    @Override
    protected void onStart() {
        // Acquired here and released in onStop, so the lock is held only while the activity is
        // visible.
        LightUtils.acquireLock(this.getApplicationContext());
        super.onStart();
        logLifeStatus("onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logLifeStatus("onRestart");
    }

    private void logLifeStatus(String msg) {
    }

    @Override
    protected void onStop() {
        LightUtils.releaseLock(this.getApplicationContext());
        super.onStop();
        logLifeStatus("onStop");
    }

    /**
     * 聊天结束释放资源
     */
    @Override
    protected void onDestroy() {
        logLifeStatus("onDestroy");
        // The coin request is posted with a 600 ms delay and is not among the messages
        // removeMessage cancels, so it still runs after the activity is gone.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.sendCoinRequest();
            }
        }, 600);
        strReservationId = null;
        isDestroyed = true;
        // Clears the static reference only if it is still this instance, so a newer session keeps
        // receiving call events.
        if (sActivity == this) {
            sActivity = null;
        }
        clearCallMode();
        removeMessage();
        getHandler().removeMessages(MSG_CHAT_FINISH_UPLOAD);
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UserSocketManager.getInstance().removeProcessListener(listener);
            }
        });
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        if (audioHelper != null) {
            audioHelper.onDestroy();
        }
        isStop = true;
        if (whiteboard != null) {
            whiteboard.onDestroy();
        }
        super.onDestroy();

    }

    // Stops the sound and any recording, clears the handler work, then makes sure the name
    // generator and transfer manager exist so the transfer manager can be stopped before the
    // activity closes.
    @Override
    public void finish() {
        LogManager.d(TAG, "finish called.");
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
        }
        if (mIsRecording) {
            mtcStopRecord();
        }
        removeMessage();
        initNameGen();
        initSendFileRunnable();
        if (fileTransManager != null) {
            fileTransManager.stop();
        }
        super.finish();
    }

    // Sends message 39064 to the handler, then handles the capture result. A successful capture is
    // processed, and a no-selection result re-enables the buttons and undoes the imageIndex
    // increment from startSystemCamera.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getHandler().obtainMessage(39064, 0, 0).sendToTarget();
        switch (requestCode) {
            case CaptureActivity.START_CAMERA:
                if (resultCode == RESULT_OK) {
                    handleCameraPhoto(data);
                } else if (resultCode == CaptureActivity.RESULT_NO_SELECT) {
                    LogManager.e(TAG, "cancel------------------");
                    setViewClickable(true);
                    imageIndex--;
                }
                break;


            default:
                break;
        }
    }

    private boolean checkCameraHardware() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    // A next-empty-page value of -1 means every page holds an image, so only a toast is shown. The
    // camera opens only when the device has camera hardware. Exit follows the same rules as back.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCamera:
                delayEnableViews();
                if (whiteboard.getNextEmptyPage() == -1) {//判断当前是否还有空白页面
                    showToast(getString(R.string.student_Chat_ImgFulled));
                } else if (checkCameraHardware()) {
                    startSystemCamera();
                } else {
                    showToast(getString(R.string.student_openCameraFailed));
                }
                break;
            case R.id.btnExit:
                onBackPressed();
                break;
        }
    }

    private boolean isFirstClickCamera() {
        SharedPreferences sp = getSharedPreferences("firstClickCamera", Context.MODE_PRIVATE);
        return sp.getBoolean("first_click_camera", true);
    }

    // Defaults to true until startChat first stores false, in the same preferences file as the
    // camera flag.
    private boolean isFirstTutor() {
        SharedPreferences sp = getSharedPreferences("firstClickCamera", Context.MODE_PRIVATE);
        return sp.getBoolean("first_tutor", true);
    }

    // Increments imageIndex before building the file name, so the name carries the new photo's
    // number.
    protected void startSystemCamera() {
        if (!isFirstTutor()) {
            cameraTips.setVisibility(View.GONE);
        }
        imageIndex++;
        initNameGen();
        fileName = nameGen.getTakePhotoName(imageIndex);
        dispatchTakePictureIntent();
    }

    private void initNameGen() {
        if (nameGen == null) {
            nameGen = new NameGenerator(this);
        }
    }

    // If the capture screen cannot be started, the increment from startSystemCamera is rolled
    // back.
    private void dispatchTakePictureIntent() {
        if (!CaptureActivity.startCaptureActivity(this, "cn.dorvemex.android.fullMark.Client", fileName, false)) {
            imageIndex--;
        }
    }

    // The picture path comes from the picPath extra. Camera shots are added to the media scanner
    // and album picks are not. A missing path shows a save-failed toast and rolls back imageIndex.
    private void handleCameraPhoto(Intent data) {
        mCurrentPhotoPath = null;
        mCurrentPhotoPath = data.getStringExtra("picPath");
        boolean isAlbum = data.getBooleanExtra("isAlbum", false);
        setViewClickable(true);
        if (mCurrentPhotoPath != null) {
            if (!isAlbum) {
                galleryAddPic(mCurrentPhotoPath);
            }
            sendImage(mCurrentPhotoPath);
        } else {
            ToastUtils.showShort(getString(R.string.student_savePic_fail));
            imageIndex--;
        }
    }

    // Broadcasts the file URI to the media scanner so the new photo appears in the device gallery.
    private void galleryAddPic(String photoPath) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * @param fileName
     * @Description:上传图片资源
     */
    private void sendImage(String fileName) {
        // Caps uploads by imageIndex: numbers 1 to 8 are sent, and a ninth photo only gets the
        // full toast.
        if (imageIndex <= 8) {

            int page = whiteboard.getNextEmptyPage();
            if (page < 0) {
                showToast(getString(R.string.student_Chat_ImgFulled));
                return;
            }
            whiteboard.preSendImageStart(page, fileName);
            initSendFileRunnable();
            initNameGen();
            String date = Utils.getDate();
            String token = PersonalCenterHelper.getToken();
            // The sign key is the date string followed by the MD5 of the token concatenated with
            // that date.
            String signKey = date + Utils.stringToMD5(token + date);
            Map<String, String> httpPara = nameGen.getPhotoParams(
                    PersonalCenterHelper.getUserid(), 0, 0,
                    1, imageIndex, page * 100);

            // The page is reserved on the board before the upload, and the sender carries it.
            // Progress and finish callbacks use it to update the right page.
            fileTransManager.setMode(1);
            fileTransManager.setHttpInfo(httpPara, signKey, fileName);
            fileTransManager.setParaPage(page);
            fileTransManager.send();
        } else {
            showToast(getString(R.string.student_Chat_ImgFulled));
        }
    }

    private void setViewClickable(boolean clickable) {
        dlgCamera.setClickable(clickable);
        dlgCamera.setLongClickable(clickable);
        dlgExit.setClickable(clickable);
    }

    // Created lazily with an HttpSender whose speed limit is 1024 * 40 = 40960. Screenshot
    // transfers skip every progress and result callback, and after onDestroy sets isStop the
    // callbacks post nothing. View work goes through runOnUiThread or handler messages.
    void initSendFileRunnable() {
        if (fileTransManager == null) {
            HttpSender sender = new HttpSender();
            sender.setSpeedLimit(1024 * 40);
            fileTransManager = new FileTransManager(sender);
            fileTransManager
                    .setProgressListener(new SimpleTransListenerListener() {

                        @Override
                        public void onBeforeTrans() {
                            if (isStop || fileTransManager.isSendScreenShot()) {
                                return;
                            }
                            prePrg = 0;
                            getHandler()
                                    .obtainMessage(
                                            MSG_DLG_IMG_PROCESS,
                                            0,
                                            0,
                                            getString(R.string.student_Chat_UploadPic))
                                    .sendToTarget();
                        }

                        @Override
                        public void onTransFinish(final AbsSender sender, final String msg, int pageIndex) {
                            // An empty server reply is ignored. Otherwise the image is placed on
                            // its page locally, and its reply is sent to the teacher through the
                            // whiteboard.
                            if (fileTransManager.isSendScreenShot() || StringUtils.isNullOrEmpty(msg)) {
                                return;
                            }
                            if (isStop) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteboard.addImage(new ImageFeed(sender
                                            .getFileName(), sender.getMode(),
                                            sender.getX(), sender.getY(), sender
                                            .getParaPage()));
                                    LogManager.d(TAG, "index:" + imageIndex + ",msg:"
                                            + msg);
                                    whiteboard.sendAddImageBuffer(msg,
                                            sender.getX(), sender.getY(),
                                            sender.getParaPage(),
                                            sender.getMode());
                                }
                            });

                        }

                        @Override
                        public void onProgress(AbsSender sender, int progress) {
                            // Reports below prePrg are dropped, so the page indicator only moves
                            // forward.
                            if (prePrg > progress || isStop
                                    || fileTransManager.isSendScreenShot()) {
                                return;
                            }
                            prePrg = progress;
                            getHandler()
                                    .obtainMessage(MSG_SEND_FILE_PRG,
                                            sender.getParaPage(), progress)
                                    .sendToTarget();
                        }

                        // Clears the page's pending state, posts the success or failure text, and
                        // hides the tip 300 ms later. Also sends message 39064 to the handler.
                        @Override
                        public void onFinish(final AbsSender sender,
                                             boolean isSuccess) {// 上传照片成功或失败

                            if (isStop) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteboard.preSendImageFinish(sender.getParaPage());
                                }
                            });
                            String msg = isSuccess ? getString(R.string.student_Chat_UploadSuccess)
                                    : getString(R.string.student_Chat_UploadFailed);
                            getHandler().obtainMessage(MSG_DLG_IMG_PROCESS, msg)
                                    .sendToTarget();
                            // arg1 1 hides the tip. The 300 ms delay lets the result text show
                            // before it disappears.
                            final Message message = getHandler().obtainMessage(MSG_DLG_IMG_PROCESS, 1, 0);
                            getHandler().sendMessageDelayed(message, 300);
                            getHandler().obtainMessage(39064, 0, 0).sendToTarget();
                        }
                    });
        }
    }

    // Called from mtcCallTermed, chatFinish and onDestroy. The streams are stopped under the same
    // lock audioStart holds, and the audio mode is restored to MODE_NORMAL when it differs. Before
    // onCreate sets mAudioManager, only the flag is reset.
    private void clearCallMode() {
        mCallMode = false;
        if (mAudioManager != null) {
            synchronized (this) {
                ZmfAudio.inputStopAll();
                ZmfAudio.outputStopAll();
            }
            mAudioManager.abandonAudioFocus(null);
            if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    // The first call adds the overlay to fill whiteboardLayout (-1 is MATCH_PARENT). Later calls
    // copy the current call id into the static Statistics field. Each call toggles the overlay
    // between shown and hidden.
    public void onStatistic(View view) {
        if (mStatistics == null) {
            mStatistics = new Statistics(getApplicationContext(), mCallId);
            whiteboardLayout.addView(mStatistics, -1, -1);
        } else {
            Statistics.mCallId = mCallId;
        }
        if (mStatistics.isShow()) {
            mStatistics.hideStat();
        } else {
            mStatistics.showStat();
        }
    }

    // Toggles call recording. When recording is off, it starts a recording of call -1 into the
    // path from RecordUtils with the value 7.
    public void onRecord() {
        if (mIsRecording) {
            mtcStopRecord();
        } else {
            String strSavePath = RecordUtils.getAudioPath(this);
            MtcCall.Mtc_CallRecCallStart(-1, strSavePath,
                    (short) 7);
            mIsRecording = true;
        }
    }

    private void mtcStopRecord() {
        if (mIsRecording) {
            MtcCall.Mtc_CallRecCallStop(-1);
            mIsRecording = false;
        }
    }

    // Built once, copying the teacher avatar and the current chat time at build time. Good is
    // preselected, and the flower rating cannot drop to 0 because a 0 is reset to 1. A bad choice
    // posts to the down address, a normal choice to the normal address, and anything else to the
    // up address, together with the flower score.
    private void initEvaluateDialog() {
        if (evaluateDlg == null) {
            View chatFinishView = LayoutInflater.from(this).inflate(R.layout.dlg_chat_finish, null);
            evaluateDlg = new AlertDialog.Builder(this).setCancelable(false).setView(chatFinishView).create();
            com.dralatro.libcommon.Utils.setDialogAnimations(evaluateDlg);
            //设置老师头像
            CircleImageView img = (CircleImageView) chatFinishView.findViewById(R.id.imgTeacherHeader);
            img.setImageDrawable(imgTeacherHeader.getDrawable());
            //设置辅导时长
            TextView time = (TextView) chatFinishView.findViewById(R.id.tutor_over_time);
            time.setText("辅导时长：" + dlgTime.getText());

            final RadioButton good = (RadioButton) chatFinishView.findViewById(R.id.chat_good);
            final RadioButton normal = (RadioButton) chatFinishView.findViewById(R.id.chat_normal);
            final RadioButton bad = (RadioButton) chatFinishView.findViewById(R.id.chat_bad);
            good.setChecked(true);
            final RatingBar flowersBar = (RatingBar) chatFinishView.findViewById(R.id.flower_bar);
            flowersBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Resetting to 1 keeps the submitted score at 1 or more.
                    if (rating == 0) {
                        ratingBar.setRating(1);
                    }
                }
            });

            chatFinishView.findViewById(com.jit.video.R.id.btn_certain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm submits and closes the activity. Its own dismiss call also fires the
                    // dismiss listener, which then finds isEvaluate set and sends nothing more.
                    if (!isEvaluate) {
                        isEvaluate = true;
                        final String teachingUrl;
                        if (bad.isChecked()) {
                            teachingUrl = ServerAddressFactory.getBuilder().getTeachingDown();
                        } else if (normal.isChecked()) {
                            teachingUrl = ServerAddressFactory.getBuilder().getTeachingNormal();
                        } else {
                            teachingUrl = ServerAddressFactory.getBuilder().getTeachingUp();
                        }
                        sendEvaluateToServer(teachingUrl);
                        sendScoreToServer(ServerAddressFactory.getBuilder().getTeachingTeacherScore(),
                                String.valueOf((int) flowersBar.getRating()));
                        evaluateDlg.dismiss();
                        finish();
                    }
                }
            });

            // Covers dismissal without confirm, such as the 10 s auto-close. The current selection
            // is submitted once and the activity is left open for the pending finish.
            evaluateDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isEvaluate) {
                        isEvaluate = true;
                        final String teachingUrl;
                        if (bad.isChecked()) {
                            teachingUrl = ServerAddressFactory.getBuilder().getTeachingDown();
                        } else if (normal.isChecked()) {
                            teachingUrl = ServerAddressFactory.getBuilder().getTeachingNormal();
                        } else {
                            teachingUrl = ServerAddressFactory.getBuilder().getTeachingUp();
                        }
                        sendEvaluateToServer(teachingUrl);
                        sendScoreToServer(ServerAddressFactory.getBuilder().getTeachingTeacherScore(),
                                String.valueOf((int) flowersBar.getRating()));
                    }
                }
            });
        }

    }

    // Posts the chosen rating. A non-zero responseNo, an unreadable or an empty reply shows the failure toast.
    private void sendEvaluateToServer(final String url) {
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String strEvaluate = NetHelper.postHttpResult(url,
                        NetHelper.getEvaluateArg(strOrderID, PersonalCenterHelper.getUserid()));
                if (!TextUtils.isEmpty(strEvaluate)) {
                    int statusCode;
                    try {
                        JSONObject jsonObject = new JSONObject(strEvaluate);
                        statusCode = jsonObject.getInt("responseNo");
                        if (statusCode != 0) {
                            String strEvaluateMsg = jsonObject.getString("responseMsg");
                            showToast(getString(R.string.student_evaluate_fail));
                            LogManager.d(TAG, "评论失败:" + strEvaluateMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.student_evaluate_fail));
                        Log.e(TAG, "Getting json data of record feedback for online version error !");
                    }
                } else {
                    showToast(getString(R.string.student_evaluate_fail));
                }
            }
        });
    }

    // Sends the flower score with a PUT. This request's reply produces the success toast, so a
    // fully successful rating shows one success toast.
    private void sendScoreToServer(final String url, final String score) {
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String strEvaluate = NetHelper.putHttpResult(url,
                        NetHelper.getEvaluateScoreArg(strOrderID, score, PersonalCenterHelper.getUserid()));
                if (!TextUtils.isEmpty(strEvaluate)) {
                    int statusCode;
                    try {
                        JSONObject jsonObject = new JSONObject(strEvaluate);
                        statusCode = jsonObject.getInt("responseNo");
                        if (statusCode == 0) {
                            showToast(getString(R.string.student_evaluate_success));
                        } else {
                            String strEvaluateMsg = jsonObject.getString("responseMsg");
                            showToast(getString(R.string.student_evaluate_fail));
                            LogManager.d(TAG, "评论失败:" + strEvaluateMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.student_evaluate_fail));
                        Log.e(TAG, "Getting json data of record feedback for online version error !");
                    }
                } else {
                    showToast(getString(R.string.student_evaluate_fail));
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Must be called before a call is placed, because the static receiver registered here is the
    // only route for call notifications into this class. It listens for eight actions on the local
    // broadcast manager and routes each action string to its handler.
    public static void init(Context context) {
        sContext = context;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MtcCallReferInNotification");
        filter.addAction("MtcCallAlertedNotification");
        filter.addAction("MtcCallConnectingNotification");
        filter.addAction("MtcCallTalkingNotification");
        filter.addAction("MtcCallTermedNotification");
        filter.addAction("MtcCallErrorNotification");
        filter.addAction("MtcCallNetworkStatusChangedNotification");
        filter.addAction("MtcCallIncomingNotification");
        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("MtcCallReferInNotification".equals(intent.getAction())) {
                    onMtcCallRefer(intent);
                } else if ("MtcCallAlertedNotification".equals(intent.getAction())) {
                    onMtcCallAlerted(intent);
                } else if ("MtcCallConnectingNotification".equals(intent.getAction())) {
                    onMtcConnecting(intent);
                } else if ("MtcCallTalkingNotification".equals(intent.getAction())) {
                    onMtcCallTalking(intent);
                } else if ("MtcCallTermedNotification".equals(intent.getAction())) {
                    onMtcCallTermed(intent);
                } else if ("MtcCallErrorNotification".equals(intent.getAction())) {
                    onMtcCallError(intent);
                } else if ("MtcCallNetworkStatusChangedNotification".equals(intent.getAction())) {
                    onMtcCallNetworkStatusChanged(intent);
                } else if ("MtcCallIncomingNotification".equals(intent.getAction())) {
                    onMtcCallInComing(context, intent);
                }
            }
        }, filter);
    }

    // Parses the call id and user data only to validate and log the payload. No instance method is
    // called.
    private static void onMtcCallInComing(Context context, Intent intent) {
        String strInfo;
        try {
            strInfo = intent.getStringExtra("extra_info");
            LogManager.i(TAG, "MtcCallIncomingNotification,info=" + strInfo);
            JSONObject jsonObj = (JSONObject) new JSONTokener(strInfo).nextValue();
            jsonObj.getInt("MtcCallIdKey");
            jsonObj.getString("MtcUserDataKey");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the call id and user data from the refer payload, places the call with Mtc_CallOut,
    // and hands the data to the live instance, which parses the call info and order number. An
    // unreadable payload stops before the call is placed.
    private static void onMtcCallRefer(Intent intent) {
        String strInfo;
        int mCallId;
        String data;
        try {
            strInfo = intent.getStringExtra("extra_info");
            LogManager.i(TAG, "MtcCallReferInNotification,info=" + strInfo);
            JSONObject jsonObj = (JSONObject) new JSONTokener(strInfo).nextValue();
            mCallId = jsonObj.getInt("MtcCallIdKey");
            jsonObj.getBoolean("MtcCallIsVideoKey");
            data = jsonObj.getString("MtcUserDataKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The call is placed even when no instance is alive. In that case the user data is not
        // stored anywhere.
        MtcCall.Mtc_CallOut(mCallId, 0L);
        if (sActivity != null) {
            sActivity.mtcCall(data, mCallId);
        }
    }
}

/*
 * Shows one teacher's profile, passed in as a parcelable TeacherBean, and offers a tutoring
 * request or a reservation depending on the teacher's state. onCreate reads the bean, inflates and
 * injects the views, fills them in bindView and starts a handler loop. Each loop step,
 * checkTeacherStatus, rereads the static online-teacher list and reservation map in
 * FamousTeacherClassFragment, updates the two status fields, rebinds and schedules the next step.
 * Button handlers send local broadcasts or call the reservation helpers, and notifyUpdate pulls
 * the next poll forward. Two radio buttons swap an intro fragment and a show fragment in one
 * container.
 */
package com.dralatro.oneononetutor.activities.newui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.bean.OnlineTeacherBean;
import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.oneononetutor.fragment.FamousTeacherClassFragment;
import com.dralatro.oneononetutor.fragment.teacherdetail.TeacherIntroFragment;
import com.dralatro.oneononetutor.fragment.teacherdetail.TeacherShowFragment;
import com.dralatro.oneononetutor.helper.CancelReservationHelper;
import com.dralatro.oneononetutor.helper.MainActivityStartHelper;
import com.dralatro.oneononetutor.helper.RequestListener;
import com.dralatro.oneononetutor.helper.ReservationHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.view.ThemeDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Also serves as the simple action bar's callback: onClick handles its back button and
 * getActionTitle supplies its title.
 */
public class TeacherDetailActivity extends BaseActivity implements SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle{
    /**
     * Extras key for the TeacherBean read in getParams_2. Without it no view is filled and neither
     * content fragment is added.
     */
    public static final String TEACHER_BEAN = "teacherBean";
    public static final String STATUS = "isOnline";

    /**
     * Actions of the local broadcasts sent by this screen. Their receivers are registered
     * elsewhere in the same process.
     */
    public static final String ACTION_TUTOR = "tutor";
    public static final String ACTION_START_REQUESET = "start request";
    public static final String ACTION_STOP_REQUSET = "stop request";

    private static final String TAG = TeacherDetailActivity.class.getSimpleName();

    @InjectView(R.id.dialog_teacher_icon)
    ImageView teacherIcon;
    @InjectView(R.id.dialog_teacher_name)
    TextView teacherNameTxt;
    @InjectView(R.id.dialog_subjects)
    TextView subjectsTxt;
    @InjectView(R.id.dialog_tutor_grade)
    TextView tutorGradeTxt;
    @InjectView(R.id.dialog_teacher_experience)
    TextView experienceTxt;
    @InjectView(R.id.dialog_start_tutor_btn)
    Button tutorBtn;
    @InjectView(R.id.flower)
    TextView flower;
    @InjectView(R.id.dialog_tutor_count)
    TextView tutorCount;
    @InjectView(R.id.teacher_intro_btn)
    RadioButton teacherIntroBtn;

    /**
     * Image url value that makes loadImage show the bundled default picture instead of fetching
     * one.
     */
    final String NO_COVER = "no_cover";

    private TeacherBean mTeacherBean;
    /**
     * Teaching status, where 0 means idle and 2 means tutoring, as setTeacherStatus reads it. It
     * is seeded from the bean and then overwritten by polls.
     */
    private int status;
    /**
     * 1 means online and any other value means offline. Polls set it to 1 or 0.
     */
    private int onlineStatus;
    /**
     * True only between onResume and onPause. startTutor does nothing while it is false.
     */
    private boolean isAllowTutor = true;
    @InjectView(R.id.reservation_btn)
    Button reservationBtn;
    private CancelReservationHelper mCancelReservationHelper;
    private ReservationHelper mReservationHelper;
    /**
     * Message code for the polling loop. Every scheduled and immediate poll uses this same code,
     * so removeMessages with it cancels any pending one.
     */
    private static final int   CHECK_TEACHER_STATUS   = 1;
    ThemeDialog cancelReservationDialog;
    ThemeDialog reservationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindView and before the intro button is checked, because both read
        // mTeacherBean.
        getParams_2();
        initSystemBar( this );
        setContentView(R.layout.activity_teacher_detail);
        // Needs the content view set just above, because the injector finds each view by id in it.
        ButterKnife.inject(this);
        mReservationHelper = new ReservationHelper( this );
        mCancelReservationHelper = new CancelReservationHelper( this );
        bindView();
        // Checking the intro button fires onTagCheckChange through the listener set by inject,
        // which adds the intro fragment as the default tab.
        teacherIntroBtn.setChecked(true);
        // The first poll runs after 600 ms. onResume replaces it with its own.
        handler.sendEmptyMessageDelayed(CHECK_TEACHER_STATUS,600);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);
        // 开始请求数据
        sendStartRequestBroadcast();
        isAllowTutor = true;
        // Polling is not stopped in onPause, only in onDestroy. The pending check is replaced by an
        // early one, so a single poll chain runs.
        handler.removeMessages(CHECK_TEACHER_STATUS);
        handler.sendEmptyMessageDelayed(CHECK_TEACHER_STATUS,600);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tutor clicks that arrive while the screen is paused are ignored until onResume sets this
        // back.
        isAllowTutor = false;
        // 停止请求数据
        sendStopRequestBroadcast();
        StatService.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @OnClick(R.id.dialog_start_tutor_btn)
    void startTutor(){
        if(!isAllowTutor){
            return;
        }
        //判断正在登陆中...
        if ( null != MainActivity.tipInfo && getString(R.string.student_logining).equals(MainActivity.tipInfo)) {
            ToastUtils.showShort( R.string.logining_tip );
        }
        else if(TextUtils.isEmpty( PersonalCenterHelper.getPass() ) ){
            finishWithAnimation();
        }
        else if(!com.dralatro.oneononetutor.util.CacheUtils.getIsHadSetAudioMode( this )){
            //提示用户设置邦主机人工辅导模式
            final ThemeDialog setupAuidoModeDialog = new ThemeDialog(this, R.style.mode_dialog);
            setupAuidoModeDialog.setDialogTitle(getString(R.string.lib_fac_deer_tip))
                    .setDialogInfo(getString(R.string.tip_set_audio_mode))
                    .setCertainBtnListener(getString(R.string.go_now), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setupAuidoModeDialog.dismiss();
                            Intent intent = new Intent(TeacherDetailActivity.this, AudioModeActivity.class);
                            startActivityWithAnimation( intent );
                        }
                    }).setCancelBtnListener(getString(R.string.set_later), new View.OnClickListener() { @Override
            public void onClick(View view) {
                        setupAuidoModeDialog.dismiss();
                        requestTutor();
                    }
                }).setCancelable(false);
            setupAuidoModeDialog.show();
            // Saved while the dialog is still open, so the dialog appears at most once, whichever
            // button is pressed.
            com.dralatro.oneononetutor.util.CacheUtils.saveIsHadSetAudioMode(this, true);
            return;
        }
        else{
            requestTutor();
        }
    }

    @OnClick(R.id.reservation_btn)
    void reserveOnclick() {
        if ( !AppConfig.getApConfig().isClickAble() ) {
            return;
        }
        if ( ensureHadLogin() ) {
            if ( FamousTeacherClassFragment.reservationMap.containsKey( mTeacherBean.getTeacher_id() ) ) {
                showCancelReservationDialog( mTeacherBean.getTeacher_id() );
            } else if ( FamousTeacherClassFragment.reservationMap.keySet().size() > 0 ) { // 已有预约的老师
                showReservationDialog( getString( R.string.reservation_tip ), mTeacherBean.getTeacher_id() );
            } else {
                doReservation( mTeacherBean.getTeacher_id() );
            }
        }
    }

    /**
     * 取消预约老师
     */
    private void showCancelReservationDialog( final String teacherid ) {
        // Confirming removes this teacher from reservationMap before the cancel request is sent,
        // so the poll forced by notifyUpdate already draws the button in its reserve state.
        // Declining changes nothing. Back presses and outside touches cannot dismiss the dialog.
        String msg = getString( R.string.cancel_reservation_tip );
        cancelReservationDialog = new ThemeDialog( this, R.style.mode_dialog );
        cancelReservationDialog.setDialogTitle( getString( R.string.student_DlgDefaultTitle ) )
                .setDialogInfo( msg ).setCertainBtnListener( getString( android.R.string.ok ), new View.OnClickListener() {
            public void onClick( View view ) {
                cancelReservationDialog.dismiss();
                FamousTeacherClassFragment.reservationMap.remove( teacherid );
                doCancelReservation( teacherid );
                notifyUpdate();
            }
        } ).setCancelBtnListener( getString( R.string.buyao ), new View.OnClickListener() {
            public void onClick( View v ) {
                cancelReservationDialog.dismiss();
            }
        } ).setCancelable( false );
        cancelReservationDialog.show();
    }

    /**
     * Confirms a new reservation when another teacher is already reserved. Confirming reserves
     * this teacher and forces a poll, while declining only closes the dialog.
     */
    private void showReservationDialog( String msg, final String teacherid ) {
        reservationDialog = new ThemeDialog( this, R.style.mode_dialog );
        reservationDialog.setDialogTitle( getString( R.string.student_DlgDefaultTitle ) )
                .setDialogInfo( msg ).setCertainBtnListener( new View.OnClickListener() {
            public void onClick( View view ) {
                reservationDialog.dismiss();
                doReservation( teacherid );
                notifyUpdate();
            }
        } ).setCancelBtnListener( new View.OnClickListener() {
            public void onClick( View v ) {
                reservationDialog.dismiss();
            }
        } ).setCancelable( false );
        reservationDialog.show();
    }

    /**
     * Returns false only when a main activity exists and the user is not logged in. In that case a
     * login in progress gets a toast; otherwise the login screen is started through the main
     * activity. With no main activity registered, the check is skipped and true is returned.
     */
    private boolean ensureHadLogin() {
        boolean ret = true;
        if ( null != MainApplication.getmMainActivity() ) {
            if ( !PersonalCenterHelper.isLogin() ) {
                ret = false;
                if ( PersonalCenterHelper.isLogining() ) {
                    ToastUtils.showShort( R.string.logining_tip );
                } else {
                    MainActivityStartHelper.getInstance( MainApplication.getmMainActivity() )
                            .startLoginActivity( LoginActivity.MAIN_START );
                }
            }
        }
        return ret;
    }

    /**
     * Replaces the helper's listener on each call. A poll is forced before the request and again
     * on success or error, so the reservation button follows the shared map.
     */
    private void doReservation( String teacherId ) {
        mReservationHelper.setmRequestListener( new RequestListener() {
            @Override
            public void preStart() {
                notifyUpdate();
            }

            @Override
            public void onSuccess() {
                notifyUpdate();
            }

            @Override
            public void onError() {
                notifyUpdate();
            }
        } );
        mReservationHelper.doReservation( teacherId );
    }

    /**
     * 取消预约操作
     */
    private void doCancelReservation( String teacherId ) {
        mCancelReservationHelper.setmRequestListener( new RequestListener() {
            @Override
            public void preStart() {
            }

            @Override
            public void onSuccess() {
                notifyUpdate();
            }

            @Override
            public void onError() {
            }
        } );
        mCancelReservationHelper.doCancelReservation( teacherId );
    }

    /**
     * 更新显示状态
     */
    private void notifyUpdate() {
        handler.removeMessages( CHECK_TEACHER_STATUS );
        handler.sendEmptyMessage(CHECK_TEACHER_STATUS);

    }

    @OnCheckedChanged({R.id.teacher_intro_btn,R.id.teacher_show_btn})
    void onTagCheckChange(CompoundButton v, boolean check){
        if(check){
            if(v.getId() == R.id.teacher_intro_btn){
                loadTeacherIntro();
            }
            else{
                loadTeacherShow();
            }
        }
    }

    /**
     * Shows the intro fragment if it was already added; otherwise creates it from the teacher
     * description. It hides the show fragment in the same transaction. Fragments are found by
     * class-name tags, so each is added once and later tab switches only toggle visibility.
     * commitAllowingStateLoss lets the commit go through after state was saved, without throwing.
     */
    void loadTeacherIntro(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(TeacherIntroFragment.class.getSimpleName());
        if(targetFragment != null && targetFragment.isAdded()){
            ft.show(targetFragment);
        }
        else if(mTeacherBean != null){
            ft.add(R.id.teacher_content, TeacherIntroFragment.newInstance(mTeacherBean.getDescription()), TeacherIntroFragment.class.getSimpleName());
        }
        Fragment other = getSupportFragmentManager().findFragmentByTag(TeacherShowFragment.class.getSimpleName());
        if(other != null){
            ft.hide(other);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Mirror of loadTeacherIntro: the show fragment is created from the teacher id, and the intro
     * fragment is hidden.
     */
    void loadTeacherShow(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(TeacherShowFragment.class.getSimpleName());
        if(targetFragment != null && targetFragment.isAdded()){
            ft.show(targetFragment);
        }
        else if(mTeacherBean != null){
            ft.add(R.id.teacher_content, TeacherShowFragment.newInstance(mTeacherBean.getTeacher_id()), TeacherShowFragment.class.getSimpleName());
        }
        Fragment other = getSupportFragmentManager().findFragmentByTag(TeacherIntroFragment.class.getSimpleName());
        if(other != null){
            ft.hide(other);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick() {
        finishWithAnimation();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.student_teacher_detail);
    }

    /**
     * The tutoring request is only broadcast. Whatever acts on it listens for ACTION_TUTOR.
     */
    private void requestTutor(){
        sendTutorBroadcast();
    }

    private void sendTutorBroadcast(){
        Intent intent = new Intent();
        // The bean goes under the TeacherBean class's simple name, not under TEACHER_BEAN.
        intent.putExtra(TeacherBean.class.getSimpleName(),mTeacherBean);
        intent.setAction(ACTION_TUTOR);
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent from onResume. sendStopRequestBroadcast, called from onPause, is its counterpart.
     */
    private void sendStartRequestBroadcast(){
        Intent intent = new Intent();
        intent.setAction(ACTION_START_REQUESET);
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendStopRequestBroadcast(){
        Intent intent = new Intent();
        intent.setAction(ACTION_STOP_REQUSET);
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void getParams_2(){
        // Leaves mTeacherBean null when the intent has no extras, which makes bindView and both
        // fragment loaders do nothing.
        if(getIntent() != null && getIntent().getExtras() != null){
            mTeacherBean = getIntent().getExtras().getParcelable(TEACHER_BEAN);
            if(mTeacherBean != null){
                status = mTeacherBean.getTeachingStatus();
                onlineStatus = mTeacherBean.getOnlineStatus();
            }
        }
    }

    /**
     * Runs on create and after every poll. Text, cached flower and teaching counts, button states
     * and the avatar are therefore refreshed every 1500 ms while the loop runs.
     */
    private void bindView(){
        if(mTeacherBean != null){
            teacherNameTxt.setText(mTeacherBean.getReal_name());
            subjectsTxt.setText(mTeacherBean.getSubjectsName());
            experienceTxt.setText(String.valueOf(mTeacherBean.getTeaching_experience()) + " 年");
            tutorGradeTxt.setText(mTeacherBean.getGradeName());
            setTeacherStatus();
            flower.setVisibility(View.VISIBLE);
            // These counts come from CacheUtils, keyed by teacher id, not from the bean.
            flower.setText(String.valueOf( com.dralatro.oneononetutor.util.CacheUtils.getTeacherFlowerData(this,mTeacherBean.getTeacher_id())));
            tutorCount.setText(String.valueOf( com.dralatro.oneononetutor.util.CacheUtils.getTeachingTimeData(this,mTeacherBean.getTeacher_id())));
            loadImage(mTeacherBean.getHeader_img_url(),teacherIcon);
        }
    }

    /**
     * Picks the buttons from the two status fields. Online and idle (1, 0) gives a green, enabled
     * tutor button with the reservation button hidden. Online with any other status, for example
     * 2, hides the tutor button and shows the reservation button, whose look is set by
     * processReservationBtnState. Offline hides the reservation button and shows a gray, disabled
     * tutor button with the not-online text.
     */
    private void setTeacherStatus() {
        // online
        if ( onlineStatus == 1 ) {
            // 空闲
            if (status == 0) {
                reservationBtn.setVisibility( View.INVISIBLE );
                reservationBtn.setEnabled( false );
                tutorBtn.setVisibility( View.VISIBLE );
                tutorBtn.setEnabled( true );
                tutorBtn.setText( R.string.i_wanna_tutor );
                tutorBtn.setTextColor( Color.WHITE );
                tutorBtn.setBackgroundResource( com.dralatro.login.R.drawable.selector_green_btn );
                // 辅导中
            } else if ( status == 2 ) {
                reservationBtn.setVisibility( View.VISIBLE );
                tutorBtn.setVisibility( View.INVISIBLE );
                tutorBtn.setEnabled( false );
                processReservationBtnState( mTeacherBean );
            } else {
                reservationBtn.setVisibility( View.VISIBLE );
                tutorBtn.setVisibility( View.INVISIBLE );
                tutorBtn.setEnabled( false );
                processReservationBtnState( mTeacherBean );
            }
            // offline
        } else {
            reservationBtn.setVisibility( View.INVISIBLE );
            reservationBtn.setEnabled( false );
            tutorBtn.setVisibility( View.VISIBLE );
            tutorBtn.setEnabled( false );
            tutorBtn.setText( R.string.not_online );
            tutorBtn.setTextColor( getResources().getColor( com.dralatro.login.R.color.gray_text ) );
            tutorBtn.setBackgroundResource( R.drawable.shape_no_login_status);
        }
    }

    /**
     * 处理预约按钮状态
     */
    private void processReservationBtnState( TeacherBean info ) {
        // No map entry for this teacher gives an orange, enabled reserve button. An entry of 0 or
        // more gives an enabled cancel button. A negative entry gives a disabled button with the
        // being_reserve text.
        if ( !FamousTeacherClassFragment.reservationMap.containsKey( info.getTeacher_id() ) ) {
            reservationBtn.setBackgroundResource( R.drawable.selector_orange_btn);
            reservationBtn.setTextColor( Color.WHITE );
            reservationBtn.setText( R.string.reserve_teacher );
            reservationBtn.setEnabled( true );
        } else {
            reservationBtn.setBackgroundResource(R.drawable.selector_light_black_btn);
            reservationBtn.setTextColor( Color.BLACK );
            if ( FamousTeacherClassFragment.reservationMap.get( info.getTeacher_id() ) >= 0 ) {
                reservationBtn.setText( R.string.cancel_reservation );
                reservationBtn.setEnabled( true );
            } else {
                reservationBtn.setText( R.string.being_reserve );
                reservationBtn.setEnabled( false );
            }
        }
    }

    protected void loadImage( String imageUri, ImageView image ) {
        // Uses the application context, so the Glide request is not bound to this activity's
        // lifecycle. The default image serves as both placeholder and error image, and
        // DiskCacheStrategy.ALL caches both the fetched and the resized image on disk.
        if ( NO_COVER.equals( imageUri ) ) {
            image.setImageResource( R.drawable.default_image );
        } else {
            Glide.with(MainApplication.getContext())
                    .load( imageUri )
                    .centerCrop().diskCacheStrategy( DiskCacheStrategy.ALL ).animate( com.jit.video.R.anim.abc_fade_in )
                    .error( R.drawable.default_image ).placeholder( R.drawable.default_image ).into( image );
        }
    }


    private boolean isDestroy;
    Handler handler = new MyHandler( this );

    /**
     * Static, with a weak reference, so pending messages do not keep the activity alive. Once the
     * activity is collected, messages are dropped and the loop stops.
     */
    private static class MyHandler extends Handler {

        private WeakReference< TeacherDetailActivity > iAcitivity;

        public MyHandler( TeacherDetailActivity activity ) {
            iAcitivity = new WeakReference< TeacherDetailActivity >( activity );
        }

        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            if ( null != iAcitivity && null != iAcitivity.get() ) {
                switch ( msg.what ) {
                    case CHECK_TEACHER_STATUS:
                        iAcitivity.get().checkTeacherStatus();
                        break;
                }
            }
        }
    }

    // 更新老师在线状态
    private void checkTeacherStatus() {
        // Scans the shared online list for this teacher. A match sets online and takes its
        // teaching status; no match or no list means offline. For example, with list [X status 2,
        // Y status 0] while viewing Y, X is passed, Y matches, and onlineStatus becomes 1 and
        // status 0. The id is added to onlineIds before the break, so the contains check below
        // still finds the match.
        if ( FamousTeacherClassFragment.onlineTeachers != null && mTeacherBean != null ) {
            ArrayList<String> onlineIds = new ArrayList<>();
            for ( int i = 0; i < FamousTeacherClassFragment.onlineTeachers.size(); i++ ) {
                OnlineTeacherBean onlineTeacherBean = FamousTeacherClassFragment.onlineTeachers.get( i );
                onlineIds.add( onlineTeacherBean.getTeacherId() );
                if ( onlineTeacherBean.getTeacherId().equals( mTeacherBean.getTeacher_id() ) ) {
                    int statusTemp = onlineTeacherBean.getTeacherTeachingStatus();
                    onlineStatus = 1;
                    if ( statusTemp != status ) {
                        status = statusTemp;
                    }
                    break;
                }
            }

            if ( !onlineIds.contains( mTeacherBean.getTeacher_id() ) ) {
                onlineStatus = 0;
            }
        } else {
            onlineStatus = 0;
        }

        bindView();
        // Each poll schedules the next one 1500 ms later, so bindView reruns at that pace.
        handler.sendEmptyMessageDelayed( CHECK_TEACHER_STATUS, 1500 );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Removing all queued messages ends the poll chain before the reservation helpers are
        // destroyed.
        handler.removeCallbacksAndMessages( null );
        mReservationHelper.destroy();
        mCancelReservationHelper.destroy();
    }
}

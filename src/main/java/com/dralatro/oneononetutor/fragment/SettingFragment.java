/*
 * Settings screen fragment that inflates its layout, has ButterKnife bind the views, and mirrors
 * cached preferences in them: which reservation reminder is checked, whether an update badge and
 * an audio-mode hint show, and whether the exit-account row is offered. Every click goes through
 * onClick. The reminder choice toggles at once. The other actions run only while AppConfig reports
 * clicks allowed: opening about, audio mode, sharing or the store page, switching server type and
 * restarting, or finishing the hosting activity with result code 256. Exiting with reservations
 * pending first needs a confirmation dialog, which also posts ClearReserveEvent.
 */
package com.dralatro.oneononetutor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.casuallook.util.CasualCacheUtils;
import com.dralatro.justalkstudent.R;
import com.dralatro.login.activity.AboutActivity;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.activities.newui.AudioModeActivity;
import com.dralatro.oneononetutor.activities.newui.MoreActivity;
import com.dralatro.oneononetutor.event.ClearReserveEvent;
import com.dralatro.oneononetutor.fragment.about.ShareFragment;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.oneononetutor.util.TransitionAnimUtil;
import com.dralatro.oneononetutor.view.ThemeDialog;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment {

    @InjectView(R.id.exit_account)
    View exitAccount;
    @InjectView(R.id.charge_server)
    View chargeServerView;
    @InjectView(R.id.text_server)
    TextView serverText;
    @InjectView(R.id.img_update_new)
    TextView updateNewView;
    @InjectView(R.id.reservation_remind_by_audio)
    CheckedTextView remindByAuido;
    @InjectView(R.id.reservation_remind_by_shake)
    CheckedTextView remindByShake;
    @InjectView(R.id.test_audio_flag)
    ImageView testAudioFlag;

    /**
     * Holds the dialog built by showReservationEnsureDialog so its button listeners can dismiss
     * it. Each call replaces it with a new dialog.
     */
    ThemeDialog exitEnsureReservation;

    String[] settingItems;

    public interface OnLoginCallBack {
        void onLogin(boolean isSuccess, int status);
    }

    public static SettingFragment getInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingItems = getResources().getStringArray(R.array.lv_setting_list);
    }

    /**
     * GONE rather than INVISIBLE, so the badge takes no layout space when no update is cached.
     * This is called from onResume, so the badge is rechecked on every return to the screen.
     */
    private void updateNewViewStatus() {
        if (CacheUtils.getIsHadAppUpdate(getActivity())) {
            updateNewView.setVisibility(View.VISIBLE);
        } else {
            updateNewView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything below and before onResume's refresh, since those dereference
        // fields that stay null until injection sets them.
        ButterKnife.inject(this, view);
        // The server-switch row is hidden on every view creation, and nothing in this class shows
        // it again, so chargeServer is reached only if the view is made visible elsewhere.
        chargeServerView.setVisibility(View.GONE);
        // 0 = remind by audio, 1 = remind by shake
        if (CacheUtils.getReservationRemind(getActivity()) == 0) {
            remindByAuido.setChecked(true);
            remindByShake.setChecked(false);
        } else {
            remindByAuido.setChecked(false);
            remindByShake.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both refreshes run on every resume, so cached changes made while the screen was away
        // show on return.
        updateNewViewStatus();
        lazyLoad();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void lazyLoad() {
        // Only visibility is set here, so repeated calls from onResume give the same result for
        // the same cached state.
        if (isNotLoginPC()) {
            exitAccount.setVisibility(View.GONE);
        } else {
            exitAccount.setVisibility(View.VISIBLE);
        }
        // The hint stays visible until the cache records that an audio mode has been set.
        if (!CacheUtils.getIsHadSetAudioMode(getActivity())) {
            testAudioFlag.setVisibility(View.VISIBLE);
        } else {
            testAudioFlag.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.exit_account, R.id.comment_app, R.id.call_friend,
            R.id.reservation_remind, R.id.setting_about, R.id.setting_audio_mode, R.id.charge_server})
    void onClick(View v) {
        // The reminder toggle runs before the clickable check, so it still works when AppConfig
        // blocks other clicks. reservation_remind has no case in the switch below, so nothing else
        // happens for it.
        if (R.id.reservation_remind == v.getId()) {
            setupReservation();
        }
        // While AppConfig reports clicks not allowed, every other id is ignored.
        if (!AppConfig.getApConfig().isClickAble()) {
            return;
        }
        switch (v.getId()) {
            case R.id.comment_app:
                startAppMarket();
                break;
            case R.id.call_friend:
                callFriend();
                break;
            case R.id.setting_about:
                openAbout();
                break;
            case R.id.exit_account:
                if (getActivity() != null) {
                    // Pending reservations send the user to a confirmation dialog instead. The
                    // return skips the immediate finish, so the activity closes only if the user
                    // confirms there.
                    if (FamousTeacherClassFragment.reservationMap.size() > 0) {
                        showReservationEnsureDialog();
                        return;
                    }
                    // The result code is set before finishing so the caller receives it.
                    getActivity().setResult(256);
                    TransitionAnimUtil.finishWithAnimation(getActivity());
                }
                break;
            case R.id.setting_audio_mode:
                openAudioMode();
                break;
            case R.id.charge_server:
                chargeServer();
                break;
        }
    }

    /**
     * Flips the pair so exactly one stays checked and saves the new choice. With audio checked,
     * shake becomes checked and 1 is saved. Otherwise audio becomes checked and 0 is saved.
     */
    private void setupReservation() {
        if (remindByAuido.isChecked()) {
            remindByAuido.setChecked(false);
            remindByShake.setChecked(true);
            CacheUtils.saveReservationRemind(getActivity(), 1);
        } else {
            remindByAuido.setChecked(true);
            remindByShake.setChecked(false);
            CacheUtils.saveReservationRemind(getActivity(), 0);
        }
    }
    private void openAbout() {
        Intent intent = new Intent();
        intent.putExtra("aboutActivityState", 1);
        intent.setClass(getActivity(), AboutActivity.class);
        TransitionAnimUtil.startActivityWithAnimation(this, intent);
    }

    private void openAudioMode() {
        Intent intent = new Intent(getActivity(), AudioModeActivity.class);
        TransitionAnimUtil.startActivityWithAnimation(this, intent);
    }

    /**
     * Stores the other server type under "ServerType": a serverType of 2 stores 1, and any other
     * value, such as 1, stores 2. It then resets the cached teacher and casual-look versions to -1
     * and clears the teacher data uid. Any exception is only logged, and the process exit below is
     * scheduled either way.
     */
    private void chargeServer() {
        try {
            SharedPreferences sp = getActivity()
                    .getApplicationContext()
                    .getSharedPreferences("ServerType", Context.MODE_PRIVATE);
            sp.edit().putInt("server", (AppConfig.serverType == 2 ? 1 : 2)).apply();
            CacheUtils.saveCurrentTeacherVersion(getActivity(), -1);
            CasualCacheUtils.saveCurrentCasualLookVersion(getActivity(), -1);
            CacheUtils.saveCurTeacherDataUid(getActivity(), "");
            // apply updates the in-memory preferences at once, so this getInt already sees the new
            // value even though the disk write is asynchronous.
            LogManager.e("Application", "Server type saved:" + sp.getInt("server", -1));
        } catch (Exception e) {
            LogManager.e("start self error", e);
        }

        // restart the process so the new server type takes effect
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the click on the looper of the thread that created the
                // Handler, here the one running onClick. System.exit(0) comes first, then
                // killProcess on this process's own pid.
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500);
    }

    /**
     * Builds a one-entry list naming ShareFragment with the student_share title. It passes that
     * list, the same title and a fixed client string to MoreActivity.startMoreActivity.
     */
    private void callFriend() {
        ArrayList<ParamsInfo> list = new ArrayList<>();
        String type = getResources().getString(R.string.student_share);
        list.add(new ParamsInfo(ShareFragment.class.getName(), type));
        MoreActivity.startMoreActivity(getActivity(), list, type,
                "cn.dorvemex.android.fullMark.Client");
    }

    /**
     * 进入应用商店评论
     */
    public void startAppMarket() {
        try {
            // getPackageName is this app's own id, so the store page opened is this app's. If no
            // installed app handles the market scheme, startActivity throws and the catch shows a
            // toast instead.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(R.string.open_app_markey_fail_tip);
        }
    }

    private void showReservationEnsureDialog() {
        // A new dialog is built on each call. Because of setCancelable(false), back and outside
        // touches do not dismiss it, so only its two buttons close it.
        exitEnsureReservation = new ThemeDialog(getActivity(), R.style.mode_dialog);
        exitEnsureReservation.setDialogTitle(getString(R.string.student_DlgDefaultTitle))
                .setDialogInfo(getString(R.string.exit_login_but_had_reservation))
                .setCertainBtnListener(getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEnsureReservation.dismiss();
                        // Confirming repeats the direct exit path: result 256, then finish with
                        // animation. ClearReserveEvent is posted to the default EventBus after the
                        // finish call.
                        getActivity().setResult(256);
                        TransitionAnimUtil.finishWithAnimation(getActivity());

                        EventBus.getDefault().post(new ClearReserveEvent());

                    }
                })
                .setCancelBtnListener(getString(android.R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitEnsureReservation.dismiss();
                            }
                        }).setCancelable(false);
        exitEnsureReservation.show();
    }

}

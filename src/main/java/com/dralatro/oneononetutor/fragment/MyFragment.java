/*
 * Drives the student's personal tab, which shows login state, nickname, avatar, coin balance,
 * question counts and several red-dot badges, and opens other screens through MainActivity when a
 * row is tapped. onCreateView posts the action bar setup and inflates the layout, onViewCreated
 * registers with EventBus and injects the views, and every onResume reruns lazyLoad to refresh the
 * whole screen from PersonalCenterHelper and the cache helpers. Question counts come from the
 * static mQaStatisticBean, which updateQAStatistic reads after lazyLoad has asked MainActivity to
 * start fetching statistics. Coin changes made elsewhere reach the fragment as CoinHadChangeEvent.
 */
package com.dralatro.oneononetutor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.bean.QAStatisticBean;
import com.dralatro.oneononetutor.event.CoinHadChangeEvent;
import com.dralatro.oneononetutor.event.MainActionBarEvent;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.helper.MainActivityStartHelper;
import com.dralatro.oneononetutor.util.CacheUtils;
import com.dralatro.oneononetutor.util.PersonalCacheUtil;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;

import de.greenrobot.event.EventBus;

public class MyFragment extends BaseFragment {

    private static final String TAG = MyFragment.class.getSimpleName();

    /**
     * Builds a plain instance with no arguments bundle.
     */
    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @InjectView(R.id.personal_coin)
    TextView mCoin;
    @InjectView(R.id.personal_coin_flag)
    TextView mCoinFlag;
    @InjectView(R.id.personal_name)
    TextView mNickName;
    @InjectView(R.id.setting_new)
    TextView mSettingNew;
    @InjectView(R.id.awesome_text)
    TextView mAweSome;
    @InjectView(R.id.personal_icon)
    ImageView mIcon;
    @InjectView(R.id.favourite_num)
    TextView mFavouriteNum;
    @InjectView(R.id.agree_num)
    TextView mAgreeNum;
    @InjectView(R.id.accept_un_read)
    TextView acceptUnRead;
    @InjectView(R.id.discuss_right_point_flag)
    ImageView discussRedPointFlag;
    /**
     * Static, so it is shared by every instance and outlives any one fragment; lazyLoad clears it
     * when logged out, so a later login does not show the previous account's counts.
     */
    public static QAStatisticBean mQaStatisticBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the view exists, which is fine because setupActionBar only reads string
        // resources and posts an event.
        setupActionBar();
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again when the view is recreated while this fragment object lives,
        // and EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must come after inflation and before onResume, because lazyLoad reads the injected
        // fields directly.
        ButterKnife.inject(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, so events keep arriving for the fragment's
        // whole life, not only while its view is shown.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void lazyLoad() {
        if (isNotLoginPC()) {
            mQaStatisticBean = null;
            mNickName.setText(com.dralatro.login.R.string.login_now);
            mIcon.setImageResource(R.drawable.default_personal_icon);
            mAweSome.setVisibility(View.VISIBLE);
            setCoinViewVisibility(View.GONE);
        } else {
            // TextUtils.isEmpty treats null as empty, so a null or blank nickname shows the
            // literal placeholder instead.
            mNickName.setText(TextUtils.isEmpty(PersonalCenterHelper.getNickname()) ? "未填写" : PersonalCenterHelper.getNickname());
            PersonalCenterHelper.DiaplayImage(mIcon, PersonalCenterHelper.getHeadImgUrl());
            mAweSome.setVisibility(View.GONE);
            setCoinViewVisibility(View.VISIBLE);
            updateCoin();
        }
        loadQAStatistic();
        updateRedPointStatus();
    }

    /**
     * Statistics go first because upDateUnReadAcceptNum, called at their end, checks the mAgreeNum
     * text that updateQAStatistic has just set.
     */
    public void updateRedPointStatus() {
        updateQAStatistic();
        updateDiscussRedPointStatus();
        updateSettingNewStatus();
    }

    public void updateSettingNewStatus() {
        if (CacheUtils.getIsHadAppUpdate(getActivity())) {
            showHadNew();
        } else {
            hideHadNew();
        }
    }

    public void updateDiscussRedPointStatus() {
        if (CacheDataUtils.getNeedCommentUpdate(getActivity())) {
            discussRedPointFlag.setVisibility(View.VISIBLE);
        } else {
            discussRedPointFlag.setVisibility(View.GONE);
        }
    }

    private void upDateUnReadAcceptNum() {
        // Three conditions must hold: the cache reports new acceptances for this user id, the
        // agree count holds a real value rather than the "..." placeholder, and the user is logged
        // in. For example, with a null bean mAgreeNum reads "...", so the badge stays hidden even
        // if the cache flags new acceptances.
        if (PersonalCacheUtil.isHadNewUnAgree(getActivity(), PersonalCenterHelper.getUserid()) && !"...".equals(mAgreeNum.getText()) && PersonalCenterHelper.isLogin()) {
            acceptUnRead.setVisibility(View.VISIBLE);
            acceptUnRead.setText(String.valueOf(PersonalCacheUtil.isHadNewUnAgreeNum(getActivity(), PersonalCenterHelper.getUserid())));
        } else {
            acceptUnRead.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the host activity to be MainActivity.
     */
    private void loadQAStatistic() {
        ((MainActivity) getActivity()).startGetQAStatistic();
    }

    public void updateQAStatistic() {
        // Example: logged in with a bean whose favorite total is 3 and agree total is 5 gives "3"
        // and "5"; a null bean or a logout gives "..." in both, which upDateUnReadAcceptNum then
        // treats as no data.
        if (mQaStatisticBean != null && PersonalCenterHelper.isLogin()) {
            mFavouriteNum.setText(String.valueOf(mQaStatisticBean.getFavoriteTotal()));
            mAgreeNum.setText(String.valueOf(mQaStatisticBean.getAnswerAgreeTotal()));
        } else {
            mFavouriteNum.setText("...");
            mAgreeNum.setText("...");
        }
        upDateUnReadAcceptNum();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isVisible is inherited; the action bar event is posted again each time the tab is shown,
        // so the title and recharge button follow this tab.
        if (!hidden) {
            isVisible = true;
            setupActionBar();
        } else {
            isVisible = false;
        }
    }

    private void setupActionBar() {
        // The event carries the title, the recharge label, a listener that opens the recharge
        // screen, and null as its last argument.
        EventBus.getDefault().post(new MainActionBarEvent(
                getString(R.string.student_my),
                getString(R.string.student_recharge),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openRechargeCoin();
                    }
                },
                null));
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the handler may touch views
     * directly.
     */
    public void onEventMainThread(CoinHadChangeEvent event) {
        LogHelper.D(TAG, "receive event: " + event.message);
        updateCoin();
    }

    /**
     * The null checks let this run before the views are injected.
     */
    private void setCoinViewVisibility(int visibility) {
        if (mCoin != null) {
            mCoin.setVisibility(visibility);
        }
        if (mCoinFlag != null) {
            mCoinFlag.setVisibility(visibility);
        }
    }

    @OnClick({R.id.personal_view, R.id.my_question, R.id.my_answer, R.id.collect, R.id.beAgreed, R.id.my_bill, R.id.discuss, R.id.setting,
            R.id.help_and_feedback})
    void onClick(View view) {
        // The whole handler depends on the global isClickAble flag; while it is false every tap is
        // ignored.
        if (AppConfig.getApConfig().isClickAble()) {
            switch (view.getId()) {
                case R.id.personal_view:
                    openPersonalInfo();
                    break;
                case R.id.setting:
                    openSetting();
                    break;
                case R.id.help_and_feedback:
                    openHelp();
                    break;
                case R.id.discuss:
                    openDiscuss();
                    break;
                case R.id.my_answer:
                    openQuestionMyAnswer();
                    break;
                case R.id.collect:
                    openQuestionCollect();
                    break;
                case R.id.beAgreed:
                    // Unlike the other rows, this one first stores the acceptance total in the
                    // per-user cache and then opens the list.
                    PersonalCacheUtil.saveHadAgreedTotal(getActivity(), PersonalCenterHelper.getUserid());
                    openQuestionAdopt();
                    break;
                case R.id.my_question:
                    openQuestionMine();
                    break;
                case R.id.my_bill:
                    openHistoryBill();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each open method checks getActivity, so a tap handled while detached does nothing; the cast
     * still requires MainActivity as host.
     */
    private void openQuestionAdopt() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startQuestionAdoptListActivity();
        }
    }

    private void openQuestionMine() {
        LogManager.d(TAG, "---------openQuestionMine--------");
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startQuestionMineActivity();
        }
    }

    private void openHelp() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startHelpActivity();
        }
    }

    private void openDiscuss() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startStudentDiscussActivity();
        }
    }

    private void openRechargeCoin() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startRechargeActivity();
        }
    }

    private void openMessage() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).openMyMsg();
        }
    }

    private void openQuestionMyAnswer() {
        if (getActivity() != null) {
            // The string key chooses which related list the shared screen shows; the collect row
            // passes "relate_collect".
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startQuestionRelatedActivity("relate_answer");
        }
    }

    private void openQuestionCollect() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startQuestionRelatedActivity("relate_collect");
        }
    }

    private void openHistoryBill() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startHistoryBillActivity();
        }
    }

    private void openSetting() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).openSetting();
        }
    }

    private void openPersonalInfo() {
        if (getActivity() != null) {
            MainActivityStartHelper.getInstance((MainActivity) getActivity()).startPersonalInfoActivity();
        }
    }

    /**
     * Null-checked so outside callers can call it before the views are injected.
     */
    public void showHadNew() {
        if (mSettingNew != null) {
            mSettingNew.setVisibility(View.VISIBLE);
        }
    }

    public void hideHadNew() {
        if (mSettingNew != null) {
            mSettingNew.setVisibility(View.GONE);
        }
    }

    /**
     * Called by lazyLoad and by the coin change event; the null check covers an event that arrives
     * before injection.
     */
    public void updateCoin() {
        if (mCoin != null) {
            mCoin.setText(PersonalCenterHelper.getCoin());
        }
    }

    /**
     * Public entry that reruns the full refresh without waiting for onResume.
     */
    public void reload() {
        lazyLoad();
    }
}

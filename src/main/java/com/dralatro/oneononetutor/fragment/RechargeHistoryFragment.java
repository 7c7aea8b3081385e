/*
 * Shows the student's recharge history in a list, or a register-or-login prompt when isNotLoginPC
 * reports true. After the view is created, lazyLoad chooses between the prompt and a
 * GetRechargeHistory task, and the task's callbacks drive one of four view states: spinner, fail
 * text with retry, empty or prompt panel, and the list. Each show method hides the other states,
 * so the last one called decides what is visible. The adapter holds mDataList itself, so results
 * are copied into that list in place before notifyDataSetChanged.
 */
package com.dralatro.oneononetutor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.libPay.PayFeed;
import cn.dorvemex.android.libPay.PayUrl;
import cn.dorvemex.android.libPay.wechat.task.BaseReqTask;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.R;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.adapter.RechargeHistoryAdapter;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.RechargeHistoryBean;
import com.dralatro.oneononetutor.bean.RechargeHistoryList;
import com.dralatro.oneononetutor.helper.MainActivityStartHelper;
import com.dralatro.oneononetutor.login.activity.LoginActivity;
import com.dralatro.oneononetutor.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.simcpux.TaskUtils;

import org.apache.http.NameValuePair;

/**
 * use to show student's recharge history.
 *
 */
public class RechargeHistoryFragment extends BaseFragment {

    @InjectView(R.id.listView)
    ListView mListView;
    @InjectView(R.id.loading_container)
    View loading;
    @InjectView(R.id.get_data_fail)
    TextView getDataFail;
    @InjectView(R.id.no_data_container)
    View noDataContainer;
    @InjectView(R.id.no_data_info)
    TextView noDataInfo;
    @InjectView(R.id.no_data_info2)
    TextView noDataInfo2;
    @InjectView(R.id.no_data_img)
    ImageView tipImage;

    /**
     * Both are created once and outlive the view; the adapter reads mDataList directly, so the
     * list must be changed in place and never replaced.
     */
    RechargeHistoryAdapter mAdapter;
    List<RechargeHistoryList> mDataList;

    public static RechargeHistoryFragment newInstance() {
        return new RechargeHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_history, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar();
        // Only the first view creates these; a rebuilt view reuses the same list and adapter,
        // which are attached to the new ListView below.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new RechargeHistoryAdapter(getActivity(), mDataList);
        }
        mListView.setAdapter(mAdapter);
        // Every new view runs the login check and, if logged in, a fresh request.
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // reset nulls the injected fields, which is why the show and hide helpers check most views
        // for null.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    protected void lazyLoad() {
        // A user who is not logged in gets the prompt and no network call is made.
        if (isNotLoginPC()) {
            showNoLogin();
        } else {
            startRequestRechargeHistory();
        }
    }

    @OnClick(R.id.get_data_fail)
    void getDataFail() {
        hideGetDataFailView();
        startRequestRechargeHistory();
    }

    private Handler handler = new Handler();

    private void startRequestRechargeHistory() {
        // The trade endpoint is built from the host for AppConfig.serverType plus the user id, so
        // uid 42 gives a path ending in /trade/42.
        final String url = PayUrl.getPayAdrrHost(AppConfig.serverType) + "/trade/" + PersonalCenterHelper.getUID();
        PayFeed payFeed = new PayFeed();
        payFeed.setPkg("cn.dorvemex.android.fullMark.Client");
        payFeed.setToken(PersonalCenterHelper.getToken());
        payFeed.setUid(PersonalCenterHelper.getUID());
        // Method code 0 goes to BaseReqTask and genReqArgs returns null. The PayFeed with package,
        // token and uid is handed to the executor together with the task.
        GetRechargeHistory task = new GetRechargeHistory(url, 0);
        TaskUtils.executeAsyncTask(task, payFeed);
    }

    /**
     * onPreExecute shows the spinner, getReqHeader builds the headers from the PayFeed through
     * genPrePayHeader, and onPostExecute routes the result to the fail view or to post.
     */
    class GetRechargeHistory extends BaseReqTask<RechargeHistoryBean> {

        public GetRechargeHistory(String url, int method) {
            super(url, method);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected List<NameValuePair> getReqHeader(PayFeed payFeed) {
            return genPrePayHeader(payFeed);
        }

        @Override
        protected String genReqArgs(PayFeed payFeed) {
            return null;
        }

        @Override
        protected Class<RechargeHistoryBean> getTypeClass() {
            return RechargeHistoryBean.class;
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            // The fragment may be detached or its view destroyed by the time the request finishes;
            // getString and the views need both, so the result is dropped.
            if (getActivity() == null || getView() == null) {
                return;
            }
            hideLoading();
            // A null result, or one of another type, counts as a failure and shows the fail text
            // for the current network state.
            if (s == null || !(s instanceof RechargeHistoryBean)) {
                errorReqQRcode();
                return;
            }
            RechargeHistoryBean resp = (RechargeHistoryBean) s;
            post(resp);
        }
    }

    private void errorReqQRcode() {
        showGetDataFailView(getFailText());
    }

    /**
     * On success the rows are replaced: a list that ListIsEmpty reports empty clears them and
     * shows the no-data panel, and any other list becomes the new contents. On failure mDataList
     * keeps its old rows and the fail text is shown.
     */
    private void post(RechargeHistoryBean resp) {
        if (resp.isSuccess()) {
            List<RechargeHistoryList> temp = resp.getList();
            if (AppUtils.ListIsEmpty(temp)) {
                mDataList.clear();
                showNoData();
            } else {
                mDataList.clear();
                mDataList.addAll(temp);
                showDataView();
            }
            // Runs on both success branches so the adapter redraws from the changed mDataList.
            mAdapter.notifyDataSetChanged();
        } else {
            errorReqQRcode();
        }
    }

    private void showGetDataFailView(String tipInfo) {
        if (getDataFail != null) {
            getDataFail.setText(tipInfo);
            getDataFail.setVisibility(View.VISIBLE);
        }
        hideNoData();
        hideLoading();
    }

    private void hideGetDataFailView() {
        if (getDataFail != null) {
            getDataFail.setVisibility(View.GONE);
        }
    }

    private String getFailText() {
        // A plain Object is passed, so the BaseBean branch is never taken and the message always
        // comes from the network check.
        return getFailText(new Object());
    }

    /**
     * The result is a message, then ",", then the retry string. The message is the bean's getMsg
     * when a BaseBean is given; otherwise it is load_fail2 when getNetWorkStatus returns true and
     * no_internet when it returns false.
     */
    private String getFailText(Object object) {
        String failText = getString(R.string.student_load_fail2);
        String tip = AppUtils.getNetWorkStatus(getActivity()) ?
                failText : getString(R.string.student_no_internet);
        return (object instanceof BaseBean ?((BaseBean) object).getMsg() : tip)
                + "," + getString(R.string.student_click_retry);
    }

    /**
     * The fail text, the empty panel and the list are hidden, so only the spinner shows while the
     * request runs.
     */
    private void showLoading() {
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        hideGetDataFailView();
        hideNoData();
        hideDataView();
    }

    private void hideLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.VISIBLE);
        }
        // tipImage and the texts are used without a null check, so this may run only while the
        // view is bound.
        tipImage.setImageResource(R.drawable.img_gray_logo);
        tipImage.setVisibility(View.VISIBLE);
        noDataInfo.setText(R.string.student_no_data);
        // INVISIBLE rather than GONE keeps the second line's space in the layout.
        noDataInfo2.setVisibility(View.INVISIBLE);
        hideLoading();
        hideGetDataFailView();
        hideDataView();
    }

    private void showNoLogin() {
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.VISIBLE);
        }
        tipImage.setImageResource(R.drawable.img_gray_logo);
        tipImage.setVisibility(View.VISIBLE);
        noDataInfo.setText(R.string.student_no_register_or_login_tip);
        noDataInfo2.setVisibility(TextView.VISIBLE);
        String content = getString(R.string.student_go_to_register_or_login);
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on;
        // the spans are then set on that buffer.
        noDataInfo2.setText(getString(R.string.student_go_to_register_or_login), TextView.BufferType.SPANNABLE);
        final Spannable span = (Spannable) noDataInfo2.getText();
        String keyword = getString(R.string.register);
        // The link covers the keyword's first occurrence in content, so a keyword of length 2
        // found at index 6 spans 6 to 8. The prompt string must contain both the register and the
        // login keywords.
        int start = content.indexOf(keyword);
        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Register and login open from the main screen, which lies below this page.
                if (getActivity() != null) {
                    MainActivityStartHelper.getInstance(MainApplication.getmMainActivity()).startRegisterActivity();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The linked word is drawn in the theme color and underlined.
                ds.setColor(mContext.getResources().getColor(R.color.theme_origin));
                ds.setUnderlineText(true);
            }
        }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        keyword = getString(R.string.login);
        start = content.indexOf(keyword);
        // The login keyword is found the same way and gets its own link, which opens login with
        // the MAIN_START mode.
        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (getActivity() != null) {
                    MainActivityStartHelper.getInstance(MainApplication.getmMainActivity()).startLoginActivity(LoginActivity.MAIN_START);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.theme_origin));
                ds.setUnderlineText(true);
            }
        }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        noDataInfo2.setMovementMethod(LinkMovementMethod.getInstance());
        hideLoading();
        hideGetDataFailView();
        hideDataView();
    }

    private void hideNoData() {
        if (noDataContainer != null) {
            noDataContainer.setVisibility(View.GONE);
        }
    }

    private void showDataView() {
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
        hideNoData();
        hideGetDataFailView();
        hideLoading();
    }

    private void hideDataView() {
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry that repeats the login check and request, just as view creation does.
     */
    public void reLoad() {
        lazyLoad();
    }

    /**
     * Runs only when an action bar fragment exists. It sets the recharge-history bar and points
     * its right action at the recharge screen, which opens only when the host activity is a
     * MainActivity.
     */
    private void setupActionBar() {
        if (getActionBarFragment() != null) {
            getActionBarFragment().setupRechargeHistory();
            getActionBarFragment().setRightActionOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivityStartHelper.getInstance((MainActivity) getActivity()).startRechargeActivity();
                    }
                }
            });
        }
    }
}

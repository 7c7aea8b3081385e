/*
 * Runs the recharge screen: it shows the user's avatar, name and coin balance, loads the goods
 * list in the background, shows it sorted in a grid, and starts an Alipay or WeChat payment for
 * the selected good. onCreateView injects the views, and onActivityCreated creates the two pay
 * clients and the adapter before lazyLoad sets defaults, registers listeners and starts
 * ReqGoodsTask. When the task finishes it fills the adapter, and drawing the selected cell in
 * getView records chooseGoodsId, which recharge later reads together with choosePayWay. Payment
 * callbacks post to RechargeHandler, which also refreshes the coin label 500 ms after creation and
 * then every 1500 ms.
 */
package com.dralatro.oneononetutor.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.libPay.IPay;
import cn.dorvemex.android.libPay.IPayCallback;
import cn.dorvemex.android.libPay.PayFeed;
import cn.dorvemex.android.libPay.ali.AliPay;
import cn.dorvemex.android.libPay.wechat.WXPay;
import cn.dorvemex.tutor.good.GoodsManager;

import com.github.gallerio.libDroid.widget.BaseAdapterEx;
import com.dralatro.casuallook.util.Utils;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.AppConfig;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.Good;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.dralatro.tutor.whiteboard.view.CircleImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import net.sourceforge.simcpux.TaskUtils;

/**
 * chong zhi Page
 * Use the {@link RechargeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RechargeFragment extends BaseFragment {

    private static final String TAG = RechargeFragment.class.getSimpleName();

    private static final int PAY_FINISH = 1;

    @InjectView(R.id.rechargeGrid)
    GridView normalRechargeGrid;
    @InjectView(R.id.detail_content_container)
    View detailContentContainer;
    @InjectView(R.id.get_data_fail)
    TextView getDataFail;
    @InjectView(R.id.personal_icon_recharge)
    CircleImageView imageView;
    @InjectView(R.id.recharge_user_name)
    TextView userName;
    @InjectView(R.id.recharge_user_coin)
    TextView userCoin;
    @InjectView(R.id.normal_recharge_desc2)
    TextView txtPreferential;
    @InjectView(R.id.ali_pay)
    View aliPayLayout;
    @InjectView(R.id.weixin_pay)
    View wxPayLayout;
    @InjectView(R.id.ali_select_img)
    ImageView aliSelectImage;
    @InjectView(R.id.wx_select_img)
    ImageView wxSelectImage;
    @InjectView(com.dralatro.casuallook.R.id.loading_container)
    View loading;//show when getting data

    private AliPay aliPay;
    private WXPay wxPay;
    private PayFeed mPayFeed;

    /**
     * WX_PAY and ALI_PAY are values of choosePayWay. PAY_FAILED, PAY_SUCCESS and REFRESH_COIN are
     * Message.what codes for mHandler, so WX_PAY and PAY_FAILED can share the value 2 without
     * colliding.
     */
    private static final int WX_PAY = 2;
    private static final int ALI_PAY = 1;
    private static final int PAY_FAILED = 2;
    private static final int PAY_SUCCESS = 3;
    private static final int REFRESH_COIN = 4;

    public RechargeFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot is false); the fragment's container adds it,
        // and injection must happen before onActivityCreated touches any bound field.
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pay clients are created before lazyLoad because setLinsteners registers callbacks on
        // both of them.
        aliPay = new AliPay(getActivity(), AppConfig.serverType);
        wxPay = new WXPay(getActivity(), AppConfig.serverType);
        // The adapter survives a rebuilt view; selecting index 0 and re-setting the adapter points
        // the new grid at it.
        if (adapter == null) {
            adapter = new GridAdapter(getActivity());
        }
        adapter.setSelectedIndex(0);
        normalRechargeGrid.setAdapter(adapter);
        lazyLoad();
        // Starts the coin polling loop: the first REFRESH_COIN arrives after 500 ms, and the
        // handler re-posts it every 1500 ms.
        mHandler.sendEmptyMessageDelayed(REFRESH_COIN, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user closes the host activity with no transition animation; otherwise
        // avatar, name and coin are redrawn, since they may have changed while the screen was
        // hidden.
        if (!PersonalCenterHelper.isLogin() && getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        } else {
            setupPersonalInfoView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null removes every pending message, which ends the REFRESH_COIN loop and
            // drops queued pay results.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setViews() {

        setupPersonalInfoView();
        //default selected
        aliPayLayout.setSelected(true);
        aliSelectImage.setImageResource(R.drawable.btn_choose2);

    }

    private void setupPersonalInfoView() {
        // Uses the remote head image when a URL is set, otherwise the bundled default icon.
        if (!TextUtils.isEmpty(PersonalCenterHelper.getHeadImgUrl())) {
            PersonalCenterHelper.DiaplayImage(imageView, PersonalCenterHelper.getHeadImgUrl());
        } else {
            imageView.setImageResource(R.drawable.default_personal_icon);
        }

        String userAccount = PersonalCenterHelper.getUserName();
        userName.setText(userAccount);
        updateCoin();
    }

    private void updateCoin() {
        // Also called from the handler's polling, so it does nothing when the field is null.
        if (userCoin != null) {
            userCoin.setText(PersonalCenterHelper.getCoin());
        }
    }

    @Override
    protected void lazyLoad() {
        setViews();
        setLinsteners();
        startRequestGoods();
    }

    @OnClick(R.id.get_data_fail)
    void getDataFail() {
        hideGetDataFailView();
        startRequestGoods();
    }

    @OnClick(R.id.ensure_recharge)
    void recharge() {
        // Utils.isEffectClick, given the current time, decides whether this tap goes on to pay.
        if (Utils.isEffectClick(System.currentTimeMillis())) {
            recharge(chooseGoodsId);
        }
    }

    /**
     * Stops early when AppConfig blocks rapid clicks, and builds a PayFeed only when both user id
     * and token are present. It then needs network, a chosen good and a feed, and routes to Alipay
     * or WeChat by choosePayWay. A missing feed shows a login-info error toast.
     */
    void recharge(String goodsId) {
        if (!AppConfig.getApConfig().isClickAble()) {
            LogHelper.LOGW(TAG, "cannot click too fast");
            return;
        }
        if (PersonalCenterHelper.getUserid() != null
                && PersonalCenterHelper.getToken() != null) {
            mPayFeed = new PayFeed(PersonalCenterHelper.getToken(),
                    PersonalCenterHelper.getUserid(), goodsId,
                    "cn.dorvemex.android.fullMark.Client");
        }
        // The network check comes after the feed is built; without a connection a long toast
        // appears and no payment starts.
        if (!AppUtils.getNetWorkStatus(getActivity())) {
            ToastUtils.showLong(R.string.no_internet);
            return;
        }
        // chooseGoodsId is set only when getView draws the selected cell, so before the goods have
        // loaded this returns without any message.
        if (!TextUtils.isEmpty(chooseGoodsId)) {
            if (mPayFeed != null) {
                if (choosePayWay == ALI_PAY) {
                    aliPay.pay(mPayFeed);
                } else if (choosePayWay == WX_PAY) {
                    wxPay(mPayFeed);
                }
            } else {
                ToastUtils.showShort(getString(R.string.recharge_login_info_error));
            }
        }
    }

    private void wxPay(PayFeed mPayFeed) {
        // Only the WeChat path shows the loading view. The WX callback hides it on success, and
        // the PAY_FAILED message hides it on failure.
        if (isWXAppInstalledAndSupported(getActivity())) {
            showLoading();
            wxPay.pay(mPayFeed);
        }
    }

    private static boolean isWXAppInstalledAndSupported(Context context) {
        // A null app id is passed because the API object is used only to ask whether WeChat is
        // installed and supports the API; when it is not, a long toast is shown.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        boolean iswxInstalled = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        if (!iswxInstalled) {
            Log.w(TAG, "~~~~~~~~~~~~~~微信客户端未安装，请确认");
            ToastUtils.showLong(R.string.not_install_wx);
        }
        return iswxInstalled;
    }

    private void setLinsteners() {
        // On success, when still attached, it asks for a fresh coin value and posts PAY_SUCCESS
        // for the toast. On failure it posts PAY_FAILED even when detached and still asks for a
        // coin refresh. Results go through mHandler, which drops them once the fragment is no
        // longer referenced.
        aliPay.setPayCallback(new IPayCallback() {
            @Override
            public void payFinished(IPay pay, PayFeed feed, boolean success, String strMsg) {
                LogHelper.LOGI(TAG, success + "   strMsg:" + strMsg);
                if (success) {
                    if (getActivity() != null) {
                        AppUtils.sendCoinRequest();
                        mHandler.sendEmptyMessage(PAY_SUCCESS);
                    }
                } else {
                    mHandler.sendEmptyMessage(PAY_FAILED);
                    AppUtils.sendCoinRequest();
                }
            }
        });
        // WeChat success only hides the loading view; no toast or coin request is made here, so
        // the balance catches up through the REFRESH_COIN polling.
        wxPay.setPayCallback(new IPayCallback() {
            @Override
            public void payFinished(IPay pay, PayFeed feed, boolean success, String strMsg) {
                if (!success) {
                    if (getActivity() != null) {
                        mHandler.sendEmptyMessage(PAY_FAILED);
                    }
                } else {
                    if (getActivity() != null) {
                        hideLoading();
                    }
                }
            }
        });
        // The two layouts act as a radio pair: tapping one sets choosePayWay, moves the check
        // image and swaps the selected state; tapping the way that is already chosen does nothing.
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choosePayWay != ALI_PAY) {
                    choosePayWay = ALI_PAY;
                    aliSelectImage.setImageResource(R.drawable.btn_choose2);
                    wxSelectImage.setImageResource(-1);
                    aliPayLayout.setSelected(true);
                    wxPayLayout.setSelected(false);
                }
            }
        });
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choosePayWay != WX_PAY) {
                    choosePayWay = WX_PAY;
                    aliSelectImage.setImageResource(-1);
                    wxSelectImage.setImageResource(R.drawable.btn_choose2);
                    wxPayLayout.setSelected(true);
                    aliPayLayout.setSelected(false);
                }
            }
        });
    }

    GridAdapter adapter;
    private ArrayList<Good> goods = new ArrayList<>();

    /**
     * Returns null instead of throwing for anything Integer.valueOf rejects, such as "20x", "1.5"
     * or a value beyond the int range; "20" gives 20.
     */
    private static Integer parseCoin(String coin) {
        try {
            return Integer.valueOf(coin);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void startRequestGoods() {
        ReqGoodsTask task = new ReqGoodsTask();
        TaskUtils.executeAsyncTask(task);
    }

    class ReqGoodsTask extends AsyncTask<Void, Void, ArrayList<Good>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before loading, so the spinner replaces the content while the
            // request is in flight.
            showLoading();
            hideDetailContentContainer();
        }

        @Override
        protected ArrayList<Good> doInBackground(Void... params) {
            // Blocking load on the background thread; the client string is the same one recharge
            // passes to PayFeed.
            return GoodsManager.loadGoodsList("cn.dorvemex.android.fullMark.Client");
        }

        @Override
        protected void onPostExecute(ArrayList<Good> result) {
            super.onPostExecute(result);
            // A null activity means the fragment is detached, so the result is dropped without
            // touching views.
            if (getActivity() != null) {
                hideLoading();
                showDetailContentContainer();
                if (!AppUtils.ListIsEmpty(result)) {
                    LogHelper.LOGD(TAG, "goods:" + result);

                    // Sorted by coin amount, ascending and numeric when both parse as ints:
                    // "100","20","50" becomes 20, 50, 100. Numeric amounts come before the rest,
                    // which are compared as strings, so "100" comes before "20x". A null good or a
                    // missing amount sorts first.
                    Good[] ary = result.toArray(new Good[result.size()]);
                    Arrays.sort(ary, new Comparator<Good>() {
                        @Override
                        public int compare(Good lhs, Good rhs) {
                            if (lhs == null) {
                                return -1;
                            }
                            if (rhs == null) {
                                return 1;
                            }
                            String c1 = lhs.getF_goods_coin();
                            String c2 = rhs.getF_goods_coin();
                            if (c1 == null || c2 == null) {
                                return c1 == null ? (c2 == null ? 0 : -1) : 1;
                            }
                            Integer n1 = parseCoin(c1);
                            Integer n2 = parseCoin(c2);
                            if (n1 != null && n2 != null) {
                                return n1.compareTo(n2);
                            }
                            if (n1 != null || n2 != null) {
                                return n1 != null ? -1 : 1;
                            }
                            return c1.compareTo(c2);
                        }
                    });
                    // goods is cleared and refilled in place, so it stays the same list object
                    // that is handed to the adapter below.
                    synchronized (goods) {
                        goods.clear();
                        Collections.addAll(goods, ary);
                    }
                    if (adapter != null) {
                        adapter.setDataSource(goods);
                        // Selecting index 0 picks the first good in sorted order, updates the
                        // offer text and redraws the grid, which makes getView set chooseGoodsId.
                        adapter.setSelectedIndex(0);
                    }
                } else {
                    // An empty result shows the failure text with a retry hint; tapping it calls
                    // getDataFail, which requests again.
                    showGetDataFailView(getFailText());
                }
            }
        }
    }

    private void showGetDataFailView(String tipInfo) {
        if (getDataFail != null) {
            getDataFail.setText(tipInfo);
            getDataFail.setVisibility(View.VISIBLE);
        }
    }

    private void hideGetDataFailView() {
        if (getDataFail != null) {
            getDataFail.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the selected good's id as a string; it is written only by getView and read by
     * recharge.
     */
    private String chooseGoodsId;

    /**
     * Built once on first use and reused for every later selection.
     */
    AnimationSet inAnimation;
    AnimationSet outAnimation;

    class GridAdapter extends BaseAdapterEx<Good>
    {

        Context mContext;

        public GridAdapter(Context context)
        {
            mContext = context;
        }

        /**
         * -1 means no cell has been selected yet, so no cell is drawn as selected.
         */
        int mSelectedIndex = -1;

        /**
         * Records the index and shows the good's desc2 as offer text: it fades the text in when
         * desc2 is non-empty, and fades it out only if it was visible. notifyDataSetChanged then
         * redraws the cells, and that redraw updates chooseGoodsId, not this method.
         */
        public void setSelectedIndex(int index)
        {
            mSelectedIndex = index;
            Good good = (Good) getItem(index);
            if (good != null) {
                txtPreferential.setText(good.getF_goods_desc2());
                if (!TextUtils.isEmpty(good.getF_goods_desc2())) {
                    if (inAnimation == null) {
                        inAnimation = new AnimationSet(false);
                        // setFillAfter keeps the view at the end alpha once the fade finishes.
                        inAnimation.setFillAfter(true);
                        inAnimation.addAnimation(AnimationUtils.loadAnimation(mContext, com.jit.video.R.anim.anim_alpha_in));
                    }
                    // Clearing first lets a new selection restart the fade instead of continuing
                    // the previous one.
                    txtPreferential.clearAnimation();
                    txtPreferential.startAnimation(inAnimation);
                    txtPreferential.setVisibility(View.VISIBLE);
                } else {
                    if (outAnimation == null) {
                        outAnimation = new AnimationSet(false);
                        outAnimation.setFillAfter(true);
                        outAnimation.addAnimation(AnimationUtils.loadAnimation(mContext, com.jit.video.R.anim.anim_alpha_out));
                    }
                    txtPreferential.clearAnimation();
                    if (txtPreferential.getVisibility() == View.VISIBLE) {
                        txtPreferential.startAnimation(outAnimation);
                        txtPreferential.setVisibility(View.GONE);
                    }
                }
            }
            this.notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new cell gets a ViewHolder stored as its default tag; recycled cells reuse it. The
            // position goes under the separate accept_tag key so it does not overwrite the holder.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.normal_recharge, null);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bindData((Good) getItem(position), position == mSelectedIndex);

            if (position == mSelectedIndex) {
                convertView.setBackgroundResource(R.drawable.round_recharge_selected);
                Good good = (Good) getItem(mSelectedIndex);
                if (good != null) {
                    // String concatenation turns the id into its text form, for example 12 becomes
                    // "12".
                    chooseGoodsId = "" + good.getF_goods_id();
                }
            } else {
                convertView.setBackgroundResource(R.drawable.round_recharge_default);
            }

            convertView.setOnClickListener(listener);
            convertView.setTag(R.id.accept_tag, Integer.valueOf(position));
            return convertView;
        }

        /**
         * One listener is shared by all cells; it reads the position that getView stored under
         * accept_tag and selects that cell.
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag(R.id.accept_tag);
                if (obj != null) {
                    int pos = (Integer)obj;
                    setSelectedIndex(pos);
                }
            }
        };

        class ViewHolder {
            @InjectView(R.id.img_preferential)
            ImageView imgPreferential;
            @InjectView(R.id.txtCoinCount)
            TextView txtCoinCount;
            @InjectView(R.id.txtUnitCount)
            TextView txtUnitCount;
            @InjectView(R.id.imgSelected)
            ImageView imgSelected;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }

            /**
             * Shows the coin amount and the price with a " ¥ " prefix (unit price 6 shows " ¥ 6").
             * The check image appears only when the cell is selected, and the offer badge only
             * when desc2 is non-empty. A null good leaves a recycled cell's old content in place.
             */
            void bindData(Good good, boolean selected) {
                if (good != null) {
                    txtCoinCount.setText(good.getF_goods_coin());
                    txtUnitCount.setText(" ¥ " + good.getF_goods_unit_price());
                    if (selected) {
                        imgSelected.setVisibility(View.VISIBLE);
                    } else {
                        imgSelected.setVisibility(View.GONE);
                    }

                    if (TextUtils.isEmpty(good.getF_goods_desc2())) {
                        imgPreferential.setVisibility(View.GONE);
                    } else {
                        imgPreferential.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private int choosePayWay = ALI_PAY;

    private String getFailText() {
        return getFailText(new Object());
    }

    /**
     * Starts with the load-failure text, switches to the no-internet text when offline, and uses a
     * BaseBean's own message when one is passed, then appends "," and the retry text. The
     * no-argument overload passes a plain Object, so only the first two texts can come from it.
     */
    private String getFailText(Object object) {
        String tipInfo = getString(R.string.student_load_fail2);
        if (!AppUtils.getNetWorkStatus(getActivity())) {
            tipInfo = getString(R.string.student_no_internet);
        }
        tipInfo = (object instanceof BaseBean) ? ((BaseBean) object).getMsg() : tipInfo;
        return tipInfo + "," + getString(R.string.student_click_retry);
    }

    /**
     * Runs lazyLoad again, so it needs the pay clients from onActivityCreated to exist.
     */
    public void reLoad() {
        lazyLoad();
    }

    private void showLoading() {
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    private void showDetailContentContainer() {
        if (detailContentContainer != null) {
            detailContentContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideDetailContentContainer() {
        if (detailContentContainer != null) {
            detailContentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The handler holds the fragment only through a WeakReference, so pending delayed messages do
     * not keep it alive.
     */
    Handler mHandler = new RechargeHandler(new WeakReference<>(this));

    private static class RechargeHandler extends Handler {

        WeakReference<RechargeFragment> reference;

        public RechargeHandler(WeakReference<RechargeFragment> reference) {
            this.reference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is collected, messages are ignored, and the REFRESH_COIN loop ends
            // because it is not re-posted.
            RechargeFragment fragment = reference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case PAY_SUCCESS:
                        ToastUtils.showLong(R.string.recharge_success);
                        LogHelper.LOGI(TAG, "pay result: success");
                        break;
                    case PAY_FAILED:
                        fragment.hideLoading();
                        LogHelper.LOGI(TAG, "pay result: failed");
                        break;
                    case REFRESH_COIN:
                        if (fragment.getActivity() != null) {
                            fragment.updateCoin();
                            // Re-posts itself while the fragment has an activity; losing the
                            // activity or onDestroy's removal ends the loop.
                            sendEmptyMessageDelayed(REFRESH_COIN, 1500);
                        }
                        break;
                }
            }
        }
    }
}

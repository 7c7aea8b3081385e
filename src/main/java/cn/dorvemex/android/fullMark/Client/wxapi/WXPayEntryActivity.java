/*
 * Receives WeChat payment results and confirms successful ones with the recharge server. The
 * activity binds its views, then hands its launch intent (and any later intent from onNewIntent)
 * to the WeChat API, which reports back through onResp. A payment-type response with errCode 0 is
 * kept in mBaseResp and starts QueryOrderStatusTask. That task shows a spinner, sends a signed
 * HTTP GET, parses the JSON with Gson and then shows either the new balance or a retry prompt. The
 * retry prompt starts a new task using the same stored response.
 */
package cn.dorvemex.android.fullMark.Client.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.dorvemex.android.fullMark.Client.R;
import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;
import cn.dorvemex.android.libPay.wechat.WXPay;

import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.libcommon.Utils;
import com.dralatro.login.fragment.SimpleActionBarFragment;
import com.dralatro.oneononetutor.activities.newui.BaseActivity;
import com.dralatro.oneononetutor.event.CoinHadChangeEvent;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.sourceforge.simcpux.MD5;
import net.sourceforge.simcpux.TaskUtils;
import net.sourceforge.simcpux.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, SimpleActionBarFragment.onBackButtonClickListenerAndGetTitle {

    /**
     * The same literal is also passed directly to the log call in processJSON.
     */
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    /**
     * Holds the latest response so that a retry can query the same order again.
     */
    private BaseResp mBaseResp;
    /**
     * Created lazily on the first query and reused on later retries; dismissed after each query
     * and in onDestroy.
     */
    ProgressDialog dialog;



    /**
     * These fields stay null until ButterKnife.inject runs, which is why every view helper checks
     * for null.
     */
    @InjectView(R.id.pay_result)
    TextView payResult;
    @InjectView(R.id.get_data_fail)
    TextView getDataFail;
    @InjectView(R.id.btn_ok)
    TextView okBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        // Views are bound before the intent is handled, so result callbacks find them already set.
        initView();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
    }

    private void initView(){
        ButterKnife.inject(this);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, and handleIntent delivers
        // its payment result when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a spinner that may still be showing so that it does not outlive the activity's
        // window.
        dismissDialog();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 微信支付回调，支付成功后向服务器查询订单状态
     */
    @Override
    public void onResp(BaseResp resp) {
        LogHelper.LOGI(TAG, "onPayFinish, errCode = " + resp.errCode);
        mBaseResp = resp;
        // 5: 微信支付类型的回调
        if (resp.getType() == 5) {
            // Only errCode 0 leads to a server query; any other code shows the recharge-failure
            // text straight away.
            if (resp.errCode == 0){
                startRequest();
            } else{
                setPayResult(getString(R.string.recharge_fail));
            }
        }
    }

    /**
     * Back-button callback from the action-bar fragment interface; it closes the activity.
     */
    @Override
    public void onClick() {
        finish();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.pay_result);
    }

    @OnClick(R.id.btn_ok)
    void okOnClick(){
        finish();
    }

    @OnClick(R.id.get_data_fail)
    void getDataFail(){
        hideGetDataFailView();
        startRequest();
    }

    private void showGetDataFailView(String tipInfo){
        if (getDataFail != null){
            getDataFail.setText(tipInfo);
            getDataFail.setVisibility(View.VISIBLE);
        }
    }

    private void hideGetDataFailView(){
        if (getDataFail != null){
            getDataFail.setVisibility(View.GONE);
        }
    }

    private void startRequest(){
        // mBaseResp is null until onResp has run; in that case the request is only logged and no
        // task starts.
        if (mBaseResp == null){
            LogManager.e(TAG, "resp is null");
        }else {
            // A new task is made on every call because an AsyncTask instance can be executed only
            // once.
            QueryOrderStatusTask task = new QueryOrderStatusTask();
            TaskUtils.executeAsyncTask(task, mBaseResp);
        }

    }

    private void hideDetailContentView(){
        if (okBtn != null){
            okBtn.setVisibility(View.GONE);
        }
        if (payResult != null){
            payResult.setVisibility(View.GONE);
        }
    }

    private void showDetailContentView(){
        if (okBtn != null){
            okBtn.setVisibility(View.VISIBLE);
        }
        if (payResult != null){
            payResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is not cancelable, so only dismissDialog closes it.
     */
    private void createDialog(){
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(R.string.student_please_wait);
        dialog.setMessage(getString(R.string.querying_pay_result));
        Utils.setDialogAnimations(dialog);
    }

    private void dismissDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Also makes the OK button visible, along with the result text.
     */
    public void setPayResult(String result){
        if (payResult != null){
            payResult.setText(result);
        }
        showDetailContentView();
    }

    class OrderQueryResp{
//        F_totalCoin  账户余额
//        F_trade_state 交易状态　　SUCCESS，充值成功

        @Expose
        String responseNo;
        @Expose
        String responseMsg;
        @Expose
        @SerializedName("F_trade_state")
        String tradeState;
        @Expose
        @SerializedName("F_trade_state_desc")
        String tradeStateDesc;
        @Expose
        @SerializedName("F_totalCoin")
        String totolCoins;

    }

    private class QueryOrderStatusTask extends AsyncTask<BaseResp, Void, OrderQueryResp>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideGetDataFailView();
            hideDetailContentView();
            // The dialog is built once and shown again for each retry.
            if (dialog == null){
                createDialog();
            }
            dialog.show();
        }

        @Override
        protected OrderQueryResp doInBackground(BaseResp... params) {
            String url = String.format(ServerAddressFactory.getBuilder().getRechargeHttpServer() +
                    "/weixin/orderstatus");

            String requestArgs = genOrderArgs(params[0]);
            // genOrderArgs yields, for example, "outTradeNo=A1&uid=42", which makes the URL
            // ".../weixin/orderstatus?outTradeNo=A1&uid=42".
            if (!TextUtils.isEmpty(requestArgs)) {
                url = url + "?" + requestArgs;
            }
            byte[] buf = Util.httpGet(url,genQueryOrderHeader());
            String content = null;
            // A null buffer leaves content null; Gson returns null for null input, and that leads
            // to the retry prompt.
            if (buf != null) {
                content = new String(buf);
            }
            OrderQueryResp order = processJSON(content);
            return order;
        }

        @Override
        protected void onPostExecute(OrderQueryResp orderQueryResp) {
            super.onPostExecute(orderQueryResp);
            // A null result, a parse failure or any trade state other than exactly "SUCCESS" shows
            // the retry tip; the result text and OK button stay hidden from onPreExecute.
            if (orderQueryResp == null || !"SUCCESS".equals(orderQueryResp.tradeState)){
                showGetDataFailView(getString(R.string.query_result_again_tip));
            } else {
                // The balance string is inserted as received. It is then stored globally and a
                // CoinHadChangeEvent is posted so that subscribers refresh.
                setPayResult(getString(R.string.recharge_success) + "，账户余额：" + orderQueryResp.totolCoins + "金币");
                //设置全局余额的值
                PersonalCenterHelper.setCoin(orderQueryResp.totolCoins);
                //通知刷新
                EventBus.getDefault().post(new CoinHadChangeEvent());
            }
            // Runs on both branches, so the spinner never stays up after a query finishes.
            dismissDialog();
        }

    }

    private OrderQueryResp processJSON(String content) {
        Gson gson = new Gson();

        OrderQueryResp resp = null;
        try {
            // Any parse exception is logged and swallowed, so the method returns null instead of
            // throwing.
            resp = gson.fromJson(content,
                    new TypeToken<OrderQueryResp>() {
                    }.getType());
        } catch (Exception e) {
            LogManager.e("MicroMsg.SDKSample.WXPayEntryActivity", e);
        }

        return resp;
    }

    /**
     * Formats the current local time as 14 digits: year, month, day, hour (24-hour clock), minute
     * and second.
     */
    private String genTimeStamp() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String result = sf.format(new Date());
        Log.e("orion", "time stamp:" + result);
        return  result;
    }

    /**
     * Builds the sign as timestamp followed by the MD5 digest of token+timestamp. For token "t"
     * and timestamp T, the sign is T + MD5("tT"), so the timestamp is both a prefix and an input.
     * genTimeStamp does not return an empty string, so the else branch only logs.
     */
    private String genQueryOrderSign(String token) {
        String timestamp = genTimeStamp();
        String sign = null;
        if (!TextUtils.isEmpty(timestamp)){
            String str = token + timestamp;
            sign = timestamp + MD5.getMessageDigest(str.getBytes());
        }else {
            Log.e("orion", "genPrePaySign str is empty");
        }

        return sign;
    }

    /**
     * These pairs go to Util.httpGet as request headers, not as query parameters.
     */
    private List<NameValuePair> genQueryOrderHeader(){
        List<NameValuePair> parms = new LinkedList<NameValuePair>();
        parms.add(new BasicNameValuePair("sign", genQueryOrderSign(PersonalCenterHelper.getToken())));
        parms.add(new BasicNameValuePair("pkg", "cn.dorvemex.android.fullMark.Client"));
        return parms;
    }

    private String genOrderArgs(BaseResp resp){
        List<NameValuePair> parms = new LinkedList<NameValuePair>();
        parms.add(new BasicNameValuePair("outTradeNo", WXPay.getOutTradeNo(resp)));
        parms.add(new BasicNameValuePair("uid", PersonalCenterHelper.getUserid()));
        String params = toUrlEncodedForm(parms);
        return params;
    }

    //生成URL的参数对
    private String toUrlEncodedForm(List<NameValuePair> parms) {
        // Appends name=value for each pair, with "&" between pairs but not after the last one.
        // Pairs (a,1) and (b,2) give "a=1&b=2". Names and values are appended exactly as they are,
        // so a null value appears as "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parms.size(); i ++){
            sb.append(parms.get(i).getName()).append("=").append(parms.get(i).getValue());
            if (i != parms.size() - 1) sb.append("&");
        }
        Log.e("orion", "url params:" + sb);
        return sb.toString();
    }
}

/*
 * Shows the points-rule text for the host activity, choosing between network, cached and bundled
 * text. onCreateView reads the type from the arguments, binds the views and starts
 * loadCoinPrinciple. That load tries LoadManager first, then the locally stored copy, then the
 * asset coin.txt. Each outcome is posted to InnerHandler, which changes the views on the handler's
 * looper. The back button tells the host, through CoinPrincipleFragInteractionListener, whether to
 * finish or return to the main screen, depending on the type. The host is bound in onAttach, and
 * analytics page start and end are paired in onResume and onPause.
 */
package com.dralatro.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dralatro.login.R;
import com.dralatro.login.about.helper.NetWork;
import com.dralatro.login.about.tool.LoadManager;
import com.dralatro.login.activity.AboutActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * 积分说明页面
 */

public class CoinPrincipleFragment extends Fragment {

    /**
     * Arguments key that carries the fragment type from getInstance to initEnv.
     */
    private static final String BUNDLE_KEY="KEY_TPYE";
    private int fragmentType=AboutActivity.COIN_OUT;

    private static final String TAG="CoinPrincipleFragment";
    /**
     * Simple class name, used as the page key so the analytics start and end calls match.
     */
    private String page=getClass().getSimpleName();

    /**
     * Factory that puts the type into the arguments; initEnv expects these arguments to exist when
     * the view is created.
     */
    public static CoinPrincipleFragment getInstance(int fragmentType){
        CoinPrincipleFragment coinPrincipleActivityFrag=new CoinPrincipleFragment();
        Bundle bundle=new Bundle();
        bundle.putInt(BUNDLE_KEY, fragmentType);
        coinPrincipleActivityFrag.setArguments(bundle);
        return coinPrincipleActivityFrag;
    }

    private ImageButton back;
    private TextView title;
    private TextView coinPrinciple;
    private TextView getDataFail;
    private View loading;

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(),page);
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(),page);
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated before initEnv and initView run, so fragmentType is set before
        // the back listener can read it and the views exist before loading starts.
        View contentView=inflater.inflate(R.layout.fragment_about_coin,container,false);
        initEnv();
        initView(contentView);
        initListener();
        return contentView;
    }

    private void initEnv(){
        Bundle bundle=getArguments();
        // A missing key reads as 0, which goes through the same validation as any other value.
        setFragmentType(bundle.getInt(BUNDLE_KEY));
    }

    private void setFragmentType(int type){
        // Only COIN_OUT and COIN are kept; any other value, such as 7, becomes COIN, so the back
        // switch always hits one of its cases.
        if(type==AboutActivity.COIN_OUT||type==AboutActivity.COIN){
            fragmentType=type;
        }else{
            fragmentType=AboutActivity.COIN;
        }

    }
    private void initView(View v){
        getDataFail=(TextView)v.findViewById(R.id.get_data_fail);
        loading=v.findViewById(R.id.loading_container);
        back=(ImageButton)v.findViewById(R.id.back);
        coinPrinciple=(TextView) v.findViewById(R.id.text_coin_principle);
        title=(TextView) v.findViewById(R.id.title);
        title.setText(getString(R.string.student_about_coin_principle));
        // Tapping the failure message hides it and repeats the whole load.
        getDataFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGetDataFailView();
                loadCoinPrinciple();
            }
        });
        // Loading starts as soon as the views are bound, once for each view creation.
        loadCoinPrinciple();
    }

    private LoadManager loadManager;
    /**
     * The LoadManager is created once and reused on retry, but a new listener replaces the old one
     * on every call. The callbacks only post messages, so view changes happen in handleMessage
     * rather than on the thread that reports progress.
     */
    private void loadCoinPrinciple(){
        if(loadManager==null){
            loadManager=new LoadManager(getActivity().getBaseContext());
        }
        NetWork.setPkg(getActivity().getApplication().getPackageName());
        loadManager.setLoadProgressListener(new LoadManager.LoadProgressListener() {
            @Override
            public void onStart() {
                mHandler.obtainMessage(SHOW_LOADING).sendToTarget();
            }

            @Override
            public void onFinish(String result) {
                // A null activity means the fragment is detached, so the result is dropped.
                if(getActivity()!=null) {
                    // An empty server reply is treated like no reply, and the bundled asset text
                    // is shown instead.
                    if(result==null||result.equals("")){
                        result=readText("coin.txt");
                    }
                    mHandler.obtainMessage(HIDE_LOADING).sendToTarget();
                    mHandler.obtainMessage(SET_DATA,result).sendToTarget();
                }
            }

            @Override
            public void onError() {
                if(getActivity()!=null) {
                    String result="";
                    // On error the locally stored copy is preferred; the asset is used only when
                    // that copy is null or empty.
                    String localStr=loadManager.loadFromLocal();
                    if(TextUtils.isEmpty(localStr)){
                        result=readText("coin.txt");
                    }else{
                        result=localStr;
                    }
                    mHandler.obtainMessage(HIDE_LOADING).sendToTarget();
                    mHandler.obtainMessage(SET_DATA,result).sendToTarget();
                }
            }
        });
        loadManager.load();
    }

    /**
     * Returns null for a null or empty asset name. Otherwise it decodes the asset as GB2312 and
     * puts a blank line between lines: lines "a" and "b" become "a\n\nb\n\n". If reading fails,
     * the text read so far is returned, which may be empty.
     */
    private String readText( final String text) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        String line ;
        StringBuilder Result=new StringBuilder("");
        if (text != null) {
            try {
                if(text.isEmpty()) return null;
                inputReader = new InputStreamReader( getResources().getAssets().open(text),"GB2312");
                bufReader = new BufferedReader(inputReader);
                while ((line = bufReader.readLine()) != null)
                    Result.append(line).append("\n\n");
            } catch (Exception e) {e.printStackTrace();
            } finally {
                // The BufferedReader is closed first, then the underlying reader; each close
                // failure is only printed.
                if (bufReader != null) {try { bufReader.close(); } catch (IOException e) { e.printStackTrace();}}
                if (inputReader != null) {try { inputReader.close(); } catch (IOException e) { e.printStackTrace();}}
            }
            return Result.toString();
        }
        return null;
    }

    private void initListener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // COIN_OUT asks the host to finish and COIN asks it to go back to the main screen.
                switch (fragmentType){
                    case AboutActivity.COIN_OUT:
                        mListener.coinMsg(AboutActivity.FRAG_MSG_FINISH);
                        break;
                    case AboutActivity.COIN:
                        mListener.coinMsg(AboutActivity.FRAG_MSG_MAIN);
                        break;
                }

            }
        });
    }

    /**
     * Lets the host send its own back handling through the same button logic; it does nothing
     * before the view is bound.
     */
    public void back(){
        if(back!=null){
            back.performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued messages so that no update posted by a late load callback runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // The host activity must implement the listener; otherwise attaching fails with a
            // descriptive ClassCastException.
            mListener=(CoinPrincipleFragInteractionListener)activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
                    +" must implement CoinPrincipleFragInteractionListener");
        }
    }

    private CoinPrincipleFragInteractionListener mListener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface CoinPrincipleFragInteractionListener{
        void coinMsg(int state);
    }

    private InnerHandler mHandler=new InnerHandler(this);
    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; messages that arrive
     * after it is collected are ignored.
     */
    private static class InnerHandler extends Handler{
        WeakReference<CoinPrincipleFragment> reference;
        InnerHandler(CoinPrincipleFragment fa){
            reference=new WeakReference<>(fa);
        }
        @Override
        public void handleMessage(Message msg) {
            if(reference.get()!=null){
                switch (msg.what){
                    case SHOW_LOADING:
                        reference.get().showLoading();
                        break;
                    case HIDE_LOADING:
                        reference.get().hideLoading();
                        break;
                    case SHOW_GET_FAIL:
                        reference.get().showGetDataFailView();
                        break;
                    case HIDE_GET_FAIL:
                        reference.get().hideGetDataFailView();
                        break;
                    case SET_DATA:
                        // The instanceof test already rejects null, so only string results replace
                        // the text.
                        if(msg.obj instanceof String){
                            if(msg.obj!=null) {
                                reference.get().coinPrinciple.setText((String)msg.obj);
                            }
                        }
                        break;
                }
            }
        }
    }
    /**
     * Message codes shared by the load callbacks and handleMessage.
     */
    private static final int SHOW_LOADING=1;
    private static final int HIDE_LOADING=2;
    private static final int SHOW_GET_FAIL=3;
    private static final int HIDE_GET_FAIL=4;
    private static final int SET_DATA=5;

    private void showGetDataFailView(){
        if(getDataFail!=null){
            getDataFail.setText(getFailText());
            getDataFail.setVisibility(View.VISIBLE);
        }
    }

    private void hideGetDataFailView(){
        if(getDataFail!=null){
            getDataFail.setVisibility(View.GONE);
        }
    }

    /**
     * Text meaning "Load failed, tap to retry".
     */
    private String getFailText(){
        return "加载失败，点击重试";
    }

    /**
     * The null checks let these methods run safely before the views are bound.
     */
    private void showLoading(){
        if(loading!=null){
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(loading!=null){
            loading.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows the screen that follows a successful registration: a greeting with the user's name
 * highlighted, and the rules text. onCreateView binds the views and the retry and skip buttons.
 * onViewCreated reads the user name from the arguments and, only if it is non-empty, builds the
 * greeting and starts loadUserRule. That load takes the LoadManager result, or the locally stored
 * copy, or the asset coin.txt. Results are posted to InnerHandler, which updates the views through
 * setCoinPrinciple and the loading and failure helpers. The "more" click listener has to be
 * supplied through setMoreListener before the view is set up.
 */
package com.dralatro.login.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dralatro.login.R;
import com.dralatro.login.about.helper.NetWork;
import com.dralatro.login.about.tool.LoadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class RegisterSuccessFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only views and click listeners are set here; the content waits for onViewCreated, after
        // the arguments have been read.
        View view=inflater.inflate(R.layout.fragment_register_success,container,false);
        message=(TextView)view.findViewById(R.id.message_for_user);
        rule=(TextView)view.findViewById(R.id.rule);
        showDetailRule=(TextView)view.findViewById(R.id.show_detail_rule);
        loadCoinProgressBar=view.findViewById(R.id.load_rule_progress);
        getDataFail=(TextView)view.findViewById(R.id.get_data_fail);
        getDataFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the failure message and runs the same load again.
                hideGetDataFailView();
                loadUserRule();
            }
        });
        view.findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip finishes the host activity; it does nothing once the fragment is detached.
                skip();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        processArguments();
        // Without a user name neither the greeting nor the rules are loaded, so the screen keeps
        // its layout defaults.
        if(!TextUtils.isEmpty(userName)){
            initView();
        }
    }

    void skip(){
        if(getActivity()!=null){
            getActivity().finish();
        }
    }

    private void initView(){
        String strBefore=getString(R.string.message_for_user_format);
        String span=userName;
        String allStr=String.format(strBefore,span);
        // The highlight is placed at the first occurrence of the name in the formatted text. For
        // "Hi Tom" it covers 3 to 6, but it lands earlier if the template's own text happens to
        // contain the name first.
        int start=allStr.indexOf(span);
        SpannableStringBuilder ssb=new SpannableStringBuilder(allStr);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)),
                start,start+span.length(), 0);
        message.setText(ssb);
        // Lets the rules TextView scroll through long text by itself.
        rule.setMovementMethod(ScrollingMovementMethod.getInstance());
        loadUserRule();
        // The listener is attached only here, so a listener set after initView has run is never
        // used.
        if(more!=null){
            showDetailRule.setOnClickListener(more);
        }

    }

    /**
     * Reuses one LoadManager across retries and replaces its listener on each call. onStart also
     * clears any failure view, so a retry starts from a clean state.
     */
    private void loadUserRule(){
        if(loadManager==null){
            loadManager=new LoadManager(getActivity().getBaseContext());
        }
        NetWork.setPkg(getActivity().getApplication().getPackageName());
        loadManager.setLoadProgressListener(new LoadManager.LoadProgressListener() {
            @Override
            public void onStart() {
                mHandler.obtainMessage(SHOW_LOADING).sendToTarget();
                mHandler.obtainMessage(HIDE_GET_FAIL).sendToTarget();
            }

            @Override
            public void onFinish(String result) {
                // Results that arrive after detach are dropped.
                if(getActivity()!=null) {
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
                    // On error the stored copy is preferred and the bundled asset is the last
                    // resort.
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
     * Returns null for a null or empty name, and otherwise gives the asset's GB2312 text with a
     * blank line after every line. After a read error it returns whatever was read before the
     * failure.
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
                if (bufReader != null) {try { bufReader.close(); } catch (IOException e) { e.printStackTrace();}}
                if (inputReader != null) {try { inputReader.close(); } catch (IOException e) { e.printStackTrace();}}
            }
            return Result.toString();
        }
        return null;
    }

    /**
     * A null result leaves the current rules text unchanged; any other object is shown through
     * toString.
     */
    private void setCoinPrinciple(Object result){
        Log.i("xxxx","rule:"+result);
        if(result!=null){
            rule.setText(result.toString());
        }
    }

    TextView getDataFail;
    TextView showDetailRule;
    TextView message;
    TextView rule;
    View loadCoinProgressBar;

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

    private String getFailText(){
        return "加载失败，点击重试";
    }

    private void showLoading(){
        if(loadCoinProgressBar!=null){
            loadCoinProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(loadCoinProgressBar!=null){
            loadCoinProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads coin.txt with a single newline after each line, building the string by concatenation.
     * It returns an empty string if the asset cannot be opened.
     */
    private String readCoinText(){
        String myText="";
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader( getResources().getAssets().open("coin.txt"),"GB2312");
            bufReader = new BufferedReader(inputReader);
            String line;
            while (( line = bufReader.readLine()) != null) {
                myText += line;
                myText+="\n";
            }
        } catch (Exception e) {e.printStackTrace();
        } finally {
            if (bufReader != null) {try { bufReader.close(); } catch (IOException e) { e.printStackTrace();}}
            if (inputReader != null) {try { inputReader.close(); } catch (IOException e) { e.printStackTrace();}}
        }
        return myText;
    }

    /**
     * Stays null when there are no arguments or the key is absent.
     */
    String userName;
    public static final String USER_NAME_KEY="user_name";

    public void processArguments(){
        if(getArguments()!=null){
            Bundle bundle=getArguments();
            if(bundle.containsKey(USER_NAME_KEY)){
                userName=bundle.getString(USER_NAME_KEY);
            }
        }
    }


    /**
     * Must be called before the view is created for the listener to take effect.
     */
    public void setMoreListener(View.OnClickListener more) {
        this.more = more;
    }

    View.OnClickListener more;
    private LoadManager loadManager;
    private static final String TAG="RegisterSuccessFragment";

    private InnerHandler mHandler=new InnerHandler(this);
    /**
     * Weak reference, so queued messages do not keep a destroyed fragment reachable; handleMessage
     * skips all work once it is cleared.
     */
    private static class InnerHandler extends Handler{
        WeakReference<RegisterSuccessFragment> reference;
        InnerHandler(RegisterSuccessFragment fa){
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
                        // The raw object is passed on; setCoinPrinciple handles null.
                        reference.get().setCoinPrinciple(msg.obj);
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

    @Override
    public void onResume() {
        super.onResume();
        // A fixed page name is used for both analytics libraries and matches the end calls in
        // onPause.
        StatService.onPageStart(getActivity(),"RegisterSuccessFragment");
        MobclickAgent.onPageStart("RegisterSuccessFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(),"RegisterSuccessFragment");
        MobclickAgent.onPageEnd("RegisterSuccessFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages so that queued loading or text updates do not reach the
        // fragment after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}

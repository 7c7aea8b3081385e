/*
 * Shows the user's messages from the local database in a swipe-to-delete list, and refreshes them
 * from the server in two steps. A GET request first asks whether anything newer than the last
 * stored id exists; only if the count is positive does a second GET fetch the list as JSON, which
 * is parsed off the main thread, inserted into the database and then reloaded into the adapter. UI
 * changes go through innerHandler messages that switch between the loading layout, a text tip and
 * the list. A swiped row is marked deleted in the database, and an undo button can restore it for
 * five seconds.
 */
package com.dralatro.yu.feekbackandcomment.fragment.info;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.activity.ActivityBase;
import com.dralatro.yu.feekbackandcomment.adapter.MsgAdapter;
import com.dralatro.yu.feekbackandcomment.bean.MsgBean;
import com.dralatro.yu.feekbackandcomment.bean.MsgUpdateInfo;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.data.GsonRequest;
import com.dralatro.yu.feekbackandcomment.data.RequestManager;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.helper.ApiHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.ClickUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.util.SystemUtils;
import com.dralatro.yu.feekbackandcomment.util.TaskUtils;
import com.dralatro.yu.feekbackandcomment.util.ToastUtils;
import com.dralatro.yu.feekbackandcomment.view.SlideCutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgListFragment extends FragmentBase {
	
	private static final String TAG = "MsgFragment";
	/**
	 * Message codes handled by innerHandler; MSG_UPDATE_MORE_ITEM is public because it is sent to
	 * the handler returned by getHandler() rather than to innerHandler.
	 */
	private static final int MSG_SHOW_TIP = 20481;
	private static final int MSG_UPDATE_LIST = 20484;
	private static final int MSG_HIDE_TIP = 20485;
	private static final int MSG_HIDE_LOADING = 20486;
	private static final int MSG_SHOW_LOADING = 20487;
	public static final int MSG_UPDATE_MORE_ITEM = 20488;
	private static final String ENTER_UPDATE = "enter update";
	/**
	 * Defaults to true, so an instance made without arguments always runs the network check in
	 * loadContent; only newInstance(false) makes it show the database content alone.
	 */
	private boolean enterUpdate = true;
	
	private SlideCutListView list;
	private TextView tipText;
	private LinearLayout mLoadingAndNoDataLayout;
	private RelativeLayout mShowMsgDatasLayout;
	private View progressView;
	private ArrayList<MsgBean> data;
	/**
	 * Set to true when the update check starts and set back to false on the completion and failure
	 * paths of both requests; nothing in this class reads it.
	 */
	private boolean isLoading;
    private Button undeleteBtn;
    private Animation btnAnimIn,btnAnimOut;
    /**
     * The message most recently swiped away, kept so the undo button can write it back; only this
     * last one can be restored.
     */
    private MsgBean mCurDeleteBean;

    public static Fragment newInstance() {
        return new MsgListFragment();
    }
    
    /**
     * The flag is stored in the arguments Bundle rather than a field so it is still there when the
     * fragment is recreated; parseData reads it back in onAttach.
     */
    public static Fragment newInstance(boolean enterUpdate){
    	MsgListFragment msgListFragment=new MsgListFragment();
    	Bundle bundle=new Bundle();
    	bundle.putBoolean(ENTER_UPDATE, enterUpdate);
    	msgListFragment.setArguments(bundle);
    	return msgListFragment;
    }

    private void showDetailContent(String id) {
        if (getActivity() == null) {
        } else {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.more_activity_content);
            if (fragment instanceof MsgFragment) {
                Fragment msgFragment = fragment.getChildFragmentManager().findFragmentById(R.id.lib_fac_msg_content);
                if (msgFragment != null && msgFragment instanceof MsgListFragment) {
                    ((MsgFragment) fragment).loadInfoFragment(id);
                }
            }
        }

    }
    
    /**
     * Opens a message only while the activity's content container holds a MsgFragment whose child
     * container holds a MsgListFragment, that is, while this list is the page on screen; otherwise
     * the tap does nothing.
     */
    private void showDetailContentByActivity(final String id) {
    	if(getActivity()!=null){
    		Fragment fragment=getActivity().getSupportFragmentManager().findFragmentById(R.id.more_activity_content);
    		if(fragment instanceof MsgFragment){
    			Fragment msgFragment=fragment.getChildFragmentManager().findFragmentById(R.id.lib_fac_msg_content);
    			if(msgFragment!=null&&msgFragment instanceof MsgListFragment){
    				((MsgFragment)fragment).loadInfoFragmentForActivity(id);
    			}
    		}
    	}
    	
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        // Arguments are read here, before onCreateView and onActivityCreated, so enterUpdate is
        // already set when loadContent runs.
        parseData();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	setupActionBar();
    	// This runs on every start, so the action bar title and back icon are set again each time
    	// the fragment returns to the foreground.
    	getHandler().obtainMessage(772).sendToTarget();
    }

	private void parseData() {
		if(getArguments()!=null&&getArguments().containsKey(ENTER_UPDATE)){
			enterUpdate=getArguments().getBoolean(ENTER_UPDATE);
		}
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lib_fac_fragment_msg_list, container, false);
        findView(v);

        return v;
    }

    private void setupActionBar() {
        if (getActivity() != null&&getActivity() instanceof ActivityBase) {
        	ActionBar actionBar=((ActivityBase)getActivity()).getSupportActionBar();
            if (actionBar != null && actionBar.getCustomView() != null) {
                View mCustomView = actionBar.getCustomView();
                ImageButton back = (ImageButton) mCustomView.findViewById(R.id.actionbar_back);
                back.setImageResource(R.drawable.btn_go_back_normal);
            }
            // Sets the title to "My messages"; this happens even when the action bar or its custom
            // view is missing, as long as the activity is an ActivityBase.
            setActionBarTitle("我的消息");
        }
    }

    private void findView(View v) {
    	btnAnimIn = AnimationUtils.loadAnimation(getActivity(), R.anim.lib_fac_btn_in_down);
    	btnAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.lib_fac_btn_out_down);
    	mLoadingAndNoDataLayout = (LinearLayout)v.findViewById(R.id.msg_loading_and_nodata);
    	mShowMsgDatasLayout = (RelativeLayout)v.findViewById(R.id.msg_data_layout);
        progressView = v.findViewById(R.id.msg_progress_container);
        undeleteBtn = (Button)v.findViewById(R.id.msg_undelete);
        // Hides the button in case the layout leaves it visible; the visibility check inside
        // hideUndeleteBtn makes this a no-op when it is already GONE.
        hideUndeleteBtn();
        undeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurDeleteBean != null){
                    // Undo sets the database delete status back to 0 and appends the bean to the
                    // end of the adapter data, so the restored row comes back at the bottom and
                    // not at its old position.
                    DBHelper.getInstance().updateMsgDeleteStatus(""+mCurDeleteBean.getId()
                            ,0);
                    if(adapter != null){
                        ArrayList<MsgBean> datas = adapter.getData();
                        datas.add(mCurDeleteBean);
                        adapter.changeData(datas);
                        hideUndeleteBtn();
                    }
                }
            }
        });
        list = (SlideCutListView) v.findViewById(R.id.listView);
        list.setOnItemClickListener(listener);
        // The adapter is created here, so loadContent and the network callbacks, which all use it,
        // must run after onCreateView.
        adapter = new MsgAdapter(getActivity());
        list.setAdapter(adapter);
        list.setRemoveListener(new SlideCutListView.RemoveListener() {
            @Override
            public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
                if(adapter != null){
                    // Read the bean before removing it, because position no longer points to it
                    // once the row has been removed.
                    mCurDeleteBean = adapter.getData().get(position);
                    DBHelper.getInstance().updateMsgDeleteStatus(""+mCurDeleteBean.getId()
                            ,1);
                    adapter.getData().remove(position);
                    adapter.notifyDataSetChanged();
                    ToastUtils.showShort(mCurDeleteBean.getTitle()+"已删除");
                    // Removes any pending hide from an earlier swipe, so each new deletion gets a
                    // fresh five-second undo window instead of being cut short by the old timer.
                    if(r != null){
                        innerHandler.removeCallbacks(r);
                        r = null;
                    }
                    r = new Runnable() {
                        @Override
                        public void run() {
                            hideUndeleteBtn();
                        }
                    };
                    refleshUndeleteBtnStatus();
                }
            }
        });
        tipText = (TextView) v.findViewById(R.id.msg_tip);
    }

    /**
     * Both show and hide check the current visibility first, so a repeated call does not replay
     * the in or out animation.
     */
    private void showUndeleteBtn() {
        if(undeleteBtn.getVisibility() == View.GONE){
            undeleteBtn.setVisibility(View.VISIBLE);
            undeleteBtn.startAnimation(btnAnimIn);
            undeleteBtn.setEnabled(true);
            undeleteBtn.setClickable(true);
        }
    }

    private void hideUndeleteBtn() {
        if(undeleteBtn.getVisibility() == View.VISIBLE){
            undeleteBtn.setEnabled(false);
            undeleteBtn.setClickable(false);
            undeleteBtn.setVisibility(View.GONE);
            undeleteBtn.startAnimation(btnAnimOut);
        }
    }

    /**
     * Shows the undo button and schedules r to hide it after 5000 ms; it does nothing when r is
     * null.
     */
    private void refleshUndeleteBtnStatus() {
        if(r != null){
            showUndeleteBtn();
            innerHandler.postDelayed(r,5000);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // The first load runs here, after the views and the adapter exist.
	    loadContent();
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// These tags match the ones given to the requests in load() and updateRequest(), so no
    	// response arrives after the view has been torn down.
    	RequestManager.cancelAll("check info update");
    	RequestManager.cancelAll("update msg list");
    }


    /**
     * Also used as the retry action when the tip text is tapped. With an empty database it shows
     * the full loading layout; otherwise it hides the tip and shows cached rows at once. It then
     * runs the network check, or, when enterUpdate is false, hides the spinner and shows "No
     * messages yet" if the list is empty.
     */
    public void loadContent() {
        LogHelper.d(TAG, "load all");
        list.setSelection(0);
        tipText.setText("");
        ArrayList<MsgBean> temp = getDataFromDB();
        if (CommentUtils.listisEmpty(temp)) {
            Log.d(TAG, "--------loading--------");
            innerHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        } else {
            Log.d(TAG, "-------- hide loading--------");
            innerHandler.sendEmptyMessage(MSG_HIDE_TIP);
        }
        loadLocalData(temp);
        if (enterUpdate) {
            load();
        } else {
            innerHandler.sendEmptyMessage(MSG_HIDE_LOADING);
            if (adapter.getCount() == 0) {
                innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无消息").sendToTarget();
            }
        }
    }

    private void load() {
        isLoading = true;
        // Passes the newest stored id so the server reports only newer messages; the response is
        // parsed into MsgUpdateInfo and sent to isNeedUpdateListener or isNeedUpdateErrorListener.
        RequestManager.addRequest(new GsonRequest<MsgUpdateInfo>(Request.Method.GET, ApiHelper.getCheckMsgUpdateAddress(getLastId()),
        		MsgUpdateInfo.class, ApiHelper.getMsgHeaders(getActivity()), isNeedUpdateListener, isNeedUpdateErrorListener), "check info update");
    }


    private String getLastId() {
        return DBHelper.getInstance().queryMsgLastId();
    }

    private void loadLocalData() {
        ArrayList<MsgBean> temp = getDataFromDB();
        loadLocalData(temp);
    }

    private void loadLocalData(ArrayList<MsgBean> temp) {
        if (adapter != null) {
            adapter.changeData(temp);
        }
    }

    private ArrayList<MsgBean> getDataFromDB() {
        return DBHelper.getInstance().queryMessage();
    }
    

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the fragment; the
     * background parse in updateListener posts through it so view changes do not run on the worker
     * thread.
     */
    private Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_TIP:
                    // A null obj keeps the previous tip text and only makes the tip visible and
                    // hides the list layout.
                    if (msg.obj != null) {
                        tipText.setText(String.valueOf(msg.obj));
                    }
                    tipText.setVisibility(View.VISIBLE);
                    if (mShowMsgDatasLayout.getVisibility() == View.VISIBLE) {
                    	mShowMsgDatasLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_UPDATE_LIST:
                    if (mLoadingAndNoDataLayout.getVisibility() == View.VISIBLE) {
                    	mLoadingAndNoDataLayout.setVisibility(View.GONE);
                    }
                    mShowMsgDatasLayout.setVisibility(View.VISIBLE);
                    // The list is reloaded from the database rather than from the parsed beans, so
                    // rows that were stored before are shown together with the newly inserted
                    // ones.
                    loadLocalData();
                    sendEmptyMessage(MSG_HIDE_TIP);
                    sendEmptyMessage(MSG_HIDE_LOADING);
                    break;
                case MSG_HIDE_TIP:
                    tipText.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_LOADING:
                    progressView.setVisibility(View.GONE);
                    break;

                case MSG_SHOW_LOADING:
                	mLoadingAndNoDataLayout.setVisibility(View.VISIBLE);
                    mShowMsgDatasLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                default:
                    LogHelper.E(TAG, "not found this msg");
                    break;
            }

        }
    };
    
    MsgAdapter adapter;

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if(!ClickUtils.isFastClick()){
        		// The adapter index is mapped to the message's id and passed on as a string; taps
        		// that ClickUtils counts as fast clicks are ignored.
        		showDetailContentByActivity(adapter.getData().get(position).getId() + "");
        	}
        }
    };
    Runnable r = null;


    Response.Listener<MsgUpdateInfo> isNeedUpdateListener = new Response.Listener<MsgUpdateInfo>() {
        @Override
        public void onResponse(MsgUpdateInfo info) {
            if (info != null) {
                LogHelper.D(TAG, "isNeedUpdateListener request success " + info);
                // A count below 1 means nothing newer than the last id, so the list request is
                // skipped. For example, with count 0 and no cached rows, "No messages yet" is
                // shown.
                if (info.getCount() < 1) {
                    LogHelper.D(TAG, "isNeedUpdateListener adapter.getCount()" + adapter.getCount());
                    if (adapter.getCount() == 0) {
                        innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无消息").sendToTarget();
                    }
                    refreshComplete();
                } else {
                    updateRequest();
                }
            } else {
                // A null body only clears isLoading; refreshComplete is not called, so the spinner
                // state is left unchanged.
                LogHelper.E(TAG, "status is null");
                isLoading = false;
            }
        }
    };

    Response.ErrorListener isNeedUpdateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            LogHelper.d(TAG, "isNeedUpdateListener request error");
            isLoading = false;
            refreshComplete();
            // The failure tip is posted rather than shown directly, so it runs after
            // refreshComplete's hide-loading message has been queued.
            innerHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFailDeal(volleyError);
                }
            });
        }
    };

    Response.Listener<String> updateListener = new Response.Listener<String>() {

        @Override
        public void onResponse(final String result) {
            // The cached "has update" flag and count are cleared once the list response has been
            // parsed.
            LogHelper.d("time","end time:"+System.currentTimeMillis());
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Log.d(TAG, "update result:" + result);
                    ArrayList<MsgBean> beans = null;
                    try {
                        // Parsing the whole JSON array into MsgBean objects runs in doInBackground
                        // to keep it off the main thread.
                        beans = new Gson().fromJson(result, new TypeToken<ArrayList<MsgBean>>() {
                        }.getType());
                    } catch (final JsonSyntaxException e) {
                        e.printStackTrace();
                        // On malformed JSON the failure tip is posted to the main thread and the
                        // task returns early, so the cached update flag and count stay set and the
                        // database is not touched.
                        innerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateFailDeal(new VolleyError(e));
                            }
                        });
                        isLoading = false;
                        return null;
                    }
                    CacheDataUtils.saveMsgUpdate(App.getContext(), false);
                    CacheDataUtils.saveMsgUpdateNum(App.getContext(), 0);
                    // Tells the host, through the handler from getHandler(), that the stored
                    // unread state changed.
                    getHandler().obtainMessage(MSG_UPDATE_MORE_ITEM).sendToTarget();
                    if (adapter.getCount() == 0) {
                        innerHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                    }
                    if (!CommentUtils.listisEmpty(beans)) {
                        Log.d(TAG, "update result:" + beans);
                        // Beans are written to the database first; MSG_UPDATE_LIST then reloads
                        // the adapter from there.
                        DBHelper.getInstance().insertMessages(beans);
                        innerHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                    } else if (adapter.getCount() == 0) {
                        innerHandler.obtainMessage(MSG_SHOW_TIP, "暂无消息").sendToTarget();
                    }
                    isLoading = false;
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // onPostExecute runs on the main thread, so refreshComplete can reach the
                    // adapter and handler after the background work is done.
                    refreshComplete();
                    super.onPostExecute(aVoid);
                }
            });
        }
    };

    Response.ErrorListener updateErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            // The failure tip is posted while refreshComplete runs at once, so the spinner is
            // hidden before the tip appears.
            innerHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFailDeal(volleyError);
                }
            });
            refreshComplete();
            LogHelper.d(TAG, "update error：" + volleyError.getMessage());
        }
    };


    private void updateRequest() {
        // Fetches the full list from an address that takes no last id; getHeaders is overridden so
        // this request carries the same headers from ApiHelper.getMsgHeaders as the update check.
        RequestManager.addRequest(new StringRequest(Request.Method.GET, ApiHelper.getMsgListAddress(), updateListener, updateErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return ApiHelper.getMsgHeaders(getActivity());
            }
        }, "update msg list");
    }

    /**
     * Builds a map with the app version code, the result of SystemUtils.getModule() and the result
     * of SystemUtils.getDisplay(); the context argument is not used, getActivity() is used
     * instead.
     */
    private Map<String, String> getParams(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "" + new AppInfoUtils(getActivity()).getAppversionCode());
        map.put("mc", SystemUtils.getModule());
        map.put("rom_version", SystemUtils.getDisplay());
        return map;
    }

    private void refreshComplete() {
        isLoading = false;
        // The spinner is hidden here only when the list is empty; when rows were loaded,
        // MSG_UPDATE_LIST hides it.
        if (adapter.getCount() == 0) {
            innerHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        }
    }

    private void updateFailDeal(VolleyError volleyError) {
        String msg = "刷新失败了,请稍候再试";
        // The message says the network is unavailable when CommentUtils reports no connection;
        // otherwise it asks the user to try again later.
        if (!CommentUtils.getNetWorkStatus(getActivity())) {
            msg = "网络不可用，刷新失败了";
        }
        // The tip is shown only when nothing is listed, so a failed refresh leaves the cached rows
        // on screen without an error.
        if (adapter.getCount() == 0) {
            innerHandler.obtainMessage(MSG_SHOW_TIP, msg).sendToTarget();
        }
        // Tapping the tip retries through loadContent; each failure sets a new listener in place
        // of the old one.
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });
    }

}

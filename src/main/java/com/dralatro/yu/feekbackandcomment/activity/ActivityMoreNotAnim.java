package com.dralatro.yu.feekbackandcomment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.fragment.BaseFragment;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.fragment.info.MsgFragment;
import com.dralatro.yu.feekbackandcomment.helper.AllCheckerHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBOpenHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the fragment described by the first ParamsInfo passed under KEY_PARAMS. The other entries
 * feed only the list helpers.
 */
public class ActivityMoreNotAnim extends ActivityBase {

    private static final String TAG = "ActivityMore";

    private static final String MORE_ITEM = "more item";
    private static final String KEY_DATA_PKG = "dataPkg";
    public static final String KEY_PARAMS = "item count";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TEACHER_ID = "teacher id";

    private ArrayList<ParamsInfo> infoList;

    private int choosePos;

    private String title;
    private String teacherId;

    public static final String KEY_TYPE_ABOUT = "关于";
    public static final String KEY_TYPE_FEEDBACK = "反馈";
    public static final String KEY_TYPE_COMMENT = "互动讨论区";
    public static final String KEY_TYPE_HELP = "帮助";
    public static final String KEY_TYPE_NOTIFYCATION = "我的消息";
    public static final String KEY_TYPE_ChANGE_GRADE = "更改年级";

    public static final int MSG_UPDATE_MORE_ITEM = 771;
    public static final int MSG_SHOW_ACTION_COMMENT_BUTTON = 773;
    public static final int MSG_HIDE_ACTION_COMMENT_BUTTON = 772;

    private View mCustomView;
    TextView actionBarTitle;


    /**
     * Handed to fragments in loadContent. Pending messages are dropped in onDestroy.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what){
                case MSG_UPDATE_MORE_ITEM:
                    break;
                case MSG_SHOW_ACTION_COMMENT_BUTTON:
                    break;
                case MSG_HIDE_ACTION_COMMENT_BUTTON:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Starts without a title or data package, so getParam falls back to the app name and sets
     * CommentUtils.DATA_PKG to null.
     */
    public static void startActivityMore(Context context, ArrayList<ParamsInfo> list){
        Intent intent = new Intent(context,ActivityMoreNotAnim.class);
        intent.putParcelableArrayListExtra(KEY_PARAMS,list);
        context.startActivity(intent);
    }

    /**
     * dataPkg is written to the static CommentUtils.DATA_PKG, so it affects every reader of that
     * field, not just this activity.
     */
    public static void startActivityMore(Context context,ArrayList<ParamsInfo> list,String title,String dataPkg){
        Intent intent = new Intent(context,ActivityMoreNotAnim.class);
        intent.putExtra(KEY_TITLE,title);
        intent.putExtra(KEY_DATA_PKG,dataPkg);
        intent.putParcelableArrayListExtra(KEY_PARAMS,list);
        context.startActivity(intent);
    }

    /**
     * A touch that reaches the activity hides the keyboard for the focused view. HIDE_NOT_ALWAYS
     * leaves it open if the user opened it explicitly.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if(v != null){
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is stored, so the stored reference does not keep this activity
        // alive.
        App.setContext(getApplicationContext());
        // Must run before setActionBar, which shows the title resolved here.
        getParam(getIntent());

        setContentView(R.layout.lib_fac_activity_more_not_anim);
        DBOpenHelper.initMicroHelper(this);
        initSystemBar(this);
        setActionBar();

        // Only the first entry is loaded. An empty list leaves the content area blank.
        if(!CommentUtils.listisEmpty(infoList)){
            loadContent(infoList.get(0));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grade is read again each time the activity returns to the foreground.
        LibFACPersonalCenterHelper.reReadGrade();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while enableBack returns false.
        if(enableBack()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean enableBack() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(KEY_TYPE_FEEDBACK);
        fragment = getSupportFragmentManager().findFragmentByTag(KEY_TYPE_NOTIFYCATION);
        // Back is refused while the fragment tagged KEY_TYPE_NOTIFYCATION is a MsgFragment whose
        // backToSubmit() returns true.
        if(fragment != null && fragment instanceof MsgFragment && ((MsgFragment) fragment).backToSubmit()){
            return false;
        }
        return true;
    }

    /**
     * A non-empty teacherId selects the constructor that takes it.
     */
    public void checkOptionUpdate(){
        AllCheckerHelper allCheckerHelper;
        if(TextUtils.isEmpty(teacherId)){
            allCheckerHelper = new AllCheckerHelper();
        }else{
            allCheckerHelper = new AllCheckerHelper(teacherId);
        }
        allCheckerHelper.setAllCheckFinishListener(new AllCheckerHelper.AllCheckFinishListener() {
            @Override
            public void checkFinish(boolean needUpdate,String type) {
                Log.d("update info","need update:" + needUpdate + "|type:" + type);
                if(needUpdate){
                    // Any queued update message is removed first, so several results arriving
                    // together trigger one refresh.
                    mHandler.removeMessages(MSG_UPDATE_MORE_ITEM);
                    mHandler.sendEmptyMessage(MSG_UPDATE_MORE_ITEM);
                }
            }
        });
        allCheckerHelper.startCheckUpdate(this);
    }

    /**
     * getStringExtra returns null for a missing extra, so DATA_PKG is reset to null when no
     * package is passed.
     */
    protected void getParam(Intent intent){
        if(intent != null){
            infoList = intent.getParcelableArrayListExtra(KEY_PARAMS);
            title = intent.getStringExtra(KEY_TITLE);
            teacherId = intent.getStringExtra(KEY_TEACHER_ID);
            CommentUtils.DATA_PKG = intent.getStringExtra(KEY_DATA_PKG);
            if(TextUtils.isEmpty(title)){
                title = new AppInfoUtils(this).getAppName();
            }
            if(CommentUtils.listisEmpty(infoList)){
                Log.e(TAG,"param is empty");
            }else{
                for (ParamsInfo info:infoList){
                    LogHelper.i("zzz",info.className + "|" + info.name);
                }
            }
        }else{
            // With no intent there is nothing to show, so the activity goes back at once.
            Log.e(TAG,"intent is null");
            onBackPressed();
        }
    }

    private void setActionBar(){
        if(getToolbar() != null){
            setSupportActionBar(getToolbar());
            // Zero insets let the custom view span the full toolbar width.
            getToolbar().setContentInsetsAbsolute(0, 0);

            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);

                mCustomView = View.inflate(this, R.layout.lib_fac_actionbar_about, null);
                actionBarTitle = (TextView) mCustomView.findViewById(R.id.actionbar_title);
                setMyActionBarTitle(title);

                // -1 is MATCH_PARENT, so the custom view fills the action bar in both directions.
                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(-1, -1);
                actionBar.setCustomView(mCustomView, lp);
            }
        }
    }

    public void backButtonOnClick(View v){
        // Goes through onBackPressed, so the enableBack check applies here too.
        onBackPressed();
    }

    /**
     * The fragment class is instantiated by name. Its tag is paramsInfo.name, which
     * findFragmentByTag in enableBack depends on.
     */
    private void loadContent(ParamsInfo paramsInfo) {
        Fragment fragment = Fragment.instantiate(this,paramsInfo.className,paramsInfo.bundle);
        if(fragment instanceof FragmentBase){
            ((BaseFragment) fragment).setHandler(mHandler);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.more_activity_content, fragment,paramsInfo.name);
        // Allowing state loss keeps the commit from throwing once state has been saved. The change
        // may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void setMyActionBarTitle(String title){
        if(actionBarTitle != null){
            actionBarTitle.setText(title);
        }
    }


    /**
     * One map per entry, holding the entry's name under MORE_ITEM for SimpleAdapter's from/to
     * binding.
     */
    private List<? extends Map<String, ?>> getItemData() {

        List<Map<String,Object>> data = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            Map<String,Object> item = new HashMap<>();
            item.put(MORE_ITEM,infoList.get(i).name);
            data.add(item);
        }

        return data;
    }


    private String parsePos(int position) {
        String[] arr = getResources().getStringArray(R.array.menu_list);
        // position must lie within the bounds of the menu_list array.
        return arr[position];
    }

    /**
     * Highlights the row at choosePos. A count badge appears only on the feedback, comment and
     * message rows, and only when the count is above zero.
     */
    class ItemListAdapter extends SimpleAdapter{

        public ItemListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            View container = view.findViewById(R.id.more_item_content_container);
            TextView textView = (TextView) view.findViewById(R.id.more_item_title);
            TextView numText = (TextView) view.findViewById(R.id.more_item_update_num);
            // Reset on every call because a recycled convertView may still show the previous row's
            // badge.
            numText.setVisibility(View.INVISIBLE);
            if(choosePos == position){
                container.setBackgroundColor(getResources().getColor(R.color.lib_fac_theme_color));
                textView.setTextColor(Color.WHITE);
            }else{
                container.setBackgroundColor(Color.WHITE);
                textView.setTextColor(Color.BLACK);
            }
            int updateNum = 0;
            // Rows are matched by their displayed text, so item names must equal the KEY_TYPE_
            // strings exactly. Feedback counts use teacherId when set, otherwise the current UID.
            if(KEY_TYPE_FEEDBACK.equals(textView.getText())){
                updateNum = CacheDataUtils.getFeedBackUpdateNum(ActivityMoreNotAnim.this,
                        TextUtils.isEmpty(teacherId)?LibFACPersonalCenterHelper.getUID():teacherId);
                if(updateNum > 0){
                    updateNumText(numText,updateNum,position);
                }
            }else if(KEY_TYPE_COMMENT.equals(textView.getText())){
                updateNum = CacheDataUtils.getCommentUpdateNum(ActivityMoreNotAnim.this);
                if(updateNum > 0){
                    updateNumText(numText,updateNum,position);
                }
            }else if(KEY_TYPE_NOTIFYCATION.equals(textView.getText())){
                updateNum = CacheDataUtils.getMsgUpdateNum(ActivityMoreNotAnim.this);
                if(updateNum > 0){
                    updateNumText(numText,updateNum,position);
                }
            }
            return view;
        }

        /**
         * Badge colours are the reverse of the row's, so the badge stays visible on both the
         * highlighted and the plain background.
         */
        private void updateNumText(TextView numText,int updateNum,int position){
            numText.setText(String.valueOf(updateNum));
            numText.setVisibility(View.VISIBLE);
            if(choosePos == position){
                numText.setTextColor(Color.BLACK);
                numText.setBackgroundResource(R.drawable.update_num_choose);
            }else {
                numText.setTextColor(Color.WHITE);
                numText.setBackgroundResource(R.drawable.update_num_not_choose);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerPosition;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.bean.ParamsInfo;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.fragment.BaseFragment;
import com.dralatro.yu.feekbackandcomment.fragment.FragmentBase;
import com.dralatro.yu.feekbackandcomment.fragment.comment.CommentFragment;
import com.dralatro.yu.feekbackandcomment.fragment.feedback.FeedBackChatFragment;
import com.dralatro.yu.feekbackandcomment.fragment.feedback.FeedbackFragment;
import com.dralatro.yu.feekbackandcomment.fragment.info.MsgFragment;
import com.dralatro.yu.feekbackandcomment.helper.AllCheckerHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBOpenHelper;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;
import com.dralatro.yu.feekbackandcomment.util.AppInfoUtils;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.view.RedPointView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 侧滑栏更多页面，展示其他可选功能
 */
public class ActivityMore extends ActivityBase {

    public static final String KEY_PARAMS = "item count";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATA_PKG = "dataPkg";
    public static final String KEY_TEACHER_ID = "teacher id";

    /**
     * These strings serve three roles: the list row title, the fragment tag in loadContent, and
     * the match keys in enableBack and the adapter. Changing one changes all three.
     */
    public static final String KEY_TYPE_ChANGE_GRADE = "更改年级";
    public static final String KEY_TYPE_NOTIFYCATION = "我的消息";
    public static final String KEY_TYPE_COMMENT = "互动讨论区";
    public static final String KEY_TYPE_FEEDBACK = "反馈";
    public static final String KEY_TYPE_ABOUT = "关于";
    public static final String KEY_TYPE_HELP = "帮助";

    /**
     * Fragments receive mHandler in loadContent and may post these codes to it.
     */
    public static final int MSG_HIDE_ACTION_BUTTON = 0x0301;
    public static final int MSG_SHOW_ACTION_BUTTON = 0x0302;
    public static final int MSG_UPDATE_MORE_ITEM = 0x0303;
    public static final int MSG_SHOW_ACTION_COMMENT_BUTTON = 0x0305;
    public static final int MSG_HIDE_ACTION_COMMENT_BUTTON = 0x0304;

    private static final String TAG = "ActivityMore";
    private static final String MORE_ITEM = "more item";
    private ListView listView;
    private ArrayList<ParamsInfo> infoList;
    ItemListAdapter adapter;
    private String title, teacherId;
    private int choosePos;

    TextView actionBarTitle;
    private Button actionBtn;
    private ImageButton actionBtn2;

    private RedPointView redPointView;

    /**
     * 启动更多界面的activity
     * @param context   上下文对象
     * @param info
     *                  活动本身需要启动的Fragment类名-title键值对数组
     */
    public static void startActivityMoreExtra(Context context, ArrayList<ParamsInfo> info) {
        // Copies into a new list so the caller's list is not modified by the appended items.
        ArrayList<ParamsInfo> infoList = new ArrayList<>();
        if (!CommentUtils.listisEmpty(info)) {
            infoList.addAll(info);
        }
        // The fixed items are appended after the caller's entries. The caller's first entry is
        // therefore loaded at start, and feedback comes first when none are given.
        infoList.add(new ParamsInfo(FeedbackFragment.class.getName(), KEY_TYPE_FEEDBACK));
        infoList.add(new ParamsInfo(CommentFragment.class.getName(), KEY_TYPE_COMMENT));
        infoList.add(new ParamsInfo(MsgFragment.class.getName(), KEY_TYPE_NOTIFYCATION));
        startActivityMore(context, infoList);
    }

    /**
     * 启动更多界面的activity
     * @param context   上下文对象
     * @param info
     *                  活动本身需要启动的Fragment类名-title键值对数组
     */
    public static void startActivityMore(Context context, ArrayList<ParamsInfo> info) {
        Intent intent = new Intent(context, ActivityMore.class);
        intent.putParcelableArrayListExtra(KEY_PARAMS, info);
        context.startActivity(intent);
    }

    /**
     * 启动更多界面的activity
     * @param context   上下文对象
     * @param info
     *                  活动本身需要启动的Fragment类名-title键值对数组
     * @param title     标题名称
     * @param dataPkg   写入CommentUtils.DATA_PKG的值
     */
    public static void startActivityMore(Context context, ArrayList<ParamsInfo> info, String title, String dataPkg) {
        startActivityMore(context, info, title, dataPkg, null);
    }

    public static void startActivityMore(Context context, ArrayList<ParamsInfo> infoList, String title
            , String dataPkg, DraggerPosition position) {
        Intent intent = new Intent(context, ActivityMore.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_DATA_PKG, dataPkg);
        intent.putParcelableArrayListExtra(KEY_PARAMS, infoList);
        // The drag position and no-animation flag are skipped when the first item's class name
        // contains FeedBackChatFragment's simple name. When a position is given, infoList needs at
        // least one entry.
        if(position != null && !infoList.get(0).getClassName().contains(FeedBackChatFragment.class.getSimpleName())){
            intent.putExtra("drag_position",position);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }

    public static void startActivityMoreByTeacherChannel(Context context, ArrayList<ParamsInfo> info, String teacherId) {
        Intent intent = new Intent(context, ActivityMore.class);
        intent.putParcelableArrayListExtra(KEY_PARAMS, info);
        intent.putExtra(KEY_TEACHER_ID, teacherId);
        context.startActivity(intent);
    }

    /**
     * 监听Touch触发事件
     * @param event 触发Touch事件的MotionEvent对象
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Activity.onTouchEvent runs only for touches no view consumed, so tapping empty space
        // closes the keyboard.
        View v = getCurrentFocus();

        if(v != null) {
            // 关闭输入法
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setContext(getApplicationContext());
        // Must run before findView and setActionBar: the list rows are built from infoList and the
        // bar title is read from title.
        getParam(getIntent());
        setContentView(R.layout.lib_fac_activity_more);
        DBOpenHelper.initMicroHelper(this);
        initSystemBar(this);
        findView();
        setActionBar();
        // choosePos starts at 0, matching the first entry loaded here. With an empty list, no
        // fragment is loaded.
        if (!CommentUtils.listisEmpty(infoList)) {
            loadContent(infoList.get(0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LibFACPersonalCenterHelper.reReadGrade();
    }

    @Override
    public void onBackPressed() {
        if (enableBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none reach views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 按下返回按钮时触发，判断此时是否需要退回上一个页面
     * @return
     * @see FeedbackFragment 需要判断的Fragment
     * @see CommentFragment 需要判断的Fragment
     * @see MsgFragment 需要判断的Fragment
     */
    private boolean enableBack() {
        // Fragments are tagged with their item name in loadContent, so a lookup here only finds a
        // fragment whose ParamsInfo name equals the type constant. Any fragment's backToSubmit
        // returning true consumes the back press and keeps this activity open.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(KEY_TYPE_FEEDBACK);
        if (fragment != null && fragment instanceof FeedbackFragment) {
            if (((FeedbackFragment) fragment).backToSubmit()) {
                return false;
            }
        }
        fragment = getSupportFragmentManager().findFragmentByTag(KEY_TYPE_COMMENT);
        if (fragment != null && fragment instanceof CommentFragment) {
            if (((CommentFragment) fragment).backToSubmit(false)) {
                return false;
            }
        }
        fragment = getSupportFragmentManager().findFragmentByTag(KEY_TYPE_NOTIFYCATION);
        if (fragment != null && fragment instanceof MsgFragment) {
            if (((MsgFragment) fragment).backToSubmit()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 查询服务器翻页穿页的更新数目并更新当前界面
     */
    public void checkOptionUpdate() {
        // With a teacherId, checks are scoped to that teacher; otherwise the default checker is
        // used.
        AllCheckerHelper checkerHelper = TextUtils.isEmpty(teacherId) ?
                new AllCheckerHelper() : new AllCheckerHelper(teacherId);
        checkerHelper.setAllCheckFinishListener(new AllCheckerHelper.AllCheckFinishListener() {

            @Override
            public void checkFinish(boolean state, String srcType) {
                Log.d("update info", "need update:" + state + "|type:" + srcType);
                if (state) {
                    // Pending refreshes are dropped before sending, so several checks finishing
                    // close together cause one list redraw rather than one per result.
                    mHandler.removeMessages(MSG_UPDATE_MORE_ITEM);
                    mHandler.sendEmptyMessage(MSG_UPDATE_MORE_ITEM);
                    // Only feedback results can light the red point; other sources just refresh
                    // counts.
                    if (srcType.equals("feedback")) {
                        showFeedbackRedPoint();
                    }
                }
            }
        });
        checkerHelper.startCheckUpdate(ActivityMore.this);
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // These message codes, together with MSG_UPDATE_MORE_ITEM, only redraw the list so
                // the update counts are re-read.
                case 768:
                case MSG_UPDATE_MORE_ITEM:
                case 1036:
                case 20488:
                    // Messages can arrive before findView has created the adapter.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case MSG_HIDE_ACTION_BUTTON:
                    if (redPointView != null) {
                        redPointView.hide();
                        redPointView.setVisibility(View.GONE);
                    }
                    break;

                case MSG_SHOW_ACTION_BUTTON:
                    if (redPointView != null) {
                        redPointView.setVisibility(View.VISIBLE);
                    }
                    // The dot is lit only when the sender passes arg1 == 1 and the selected item
                    // is feedback.
                    if (redPointView != null && msg.arg1 == 1
                            && infoList.get(choosePos).name.equals(KEY_TYPE_FEEDBACK)) {
                        redPointView.show();
                    }
                    break;

                case MSG_SHOW_ACTION_COMMENT_BUTTON:
                    if (actionBtn2 != null) {
                        actionBtn2.setVisibility(View.VISIBLE);
                    }
                    break;

                case MSG_HIDE_ACTION_COMMENT_BUTTON:
                    if (actionBtn2 != null) {
                        actionBtn2.setVisibility(View.GONE);
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 获取外部请求数据
     * @param intent
     */
    protected void getParam(Intent intent) {
        if (intent != null) {
            infoList = intent.getParcelableArrayListExtra(KEY_PARAMS);
            title = intent.getStringExtra(KEY_TITLE);
            teacherId = intent.getStringExtra(KEY_TEACHER_ID);
            // This is a static field, overwritten on every launch, and set to null when the extra
            // is absent.
            CommentUtils.DATA_PKG = intent.getStringExtra(KEY_DATA_PKG);

            // Falls back to the app name when no title was passed.
            if (TextUtils.isEmpty(title)) {
                AppInfoUtils appInfoUtils = new AppInfoUtils(this);
                title = appInfoUtils.getAppName();
            }

            //check data
            if (CommentUtils.listisEmpty(infoList)) {
                Log.e(TAG, "param is empty");
            } else {
                for (ParamsInfo pair : infoList) {
                    LogHelper.i("zzz", pair.className + "|" + pair.name);
                }
            }
        } else {
            Log.e(TAG, "intent is null");
            onBackPressed();
        }
    }

    /**
     * 设置ActionBar
     */
    private void setActionBar() {
        if (getToolbar() != null) {
            setSupportActionBar(getToolbar());
            // Zero insets let the custom view span the whole toolbar.
            getToolbar().setContentInsetsAbsolute(0, 0);
            ActionBar actionBar = getSupportActionBar();

            if (actionBar!=null) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                // Bar views are created only when a toolbar and action bar exist; otherwise these
                // fields stay null, which is why later code checks them.
                mCustomView = View.inflate(this, R.layout.lib_fac_actionbar_about, null);
                actionBarTitle = mCustomView.findViewById(R.id.actionbar_title);
                actionBtn = mCustomView.findViewById(R.id.lib_fac_action_btn);
                actionBtn2 = mCustomView.findViewById(R.id.lib_fac_action_btn2);
                redPointView = mCustomView.findViewById(R.id.lib_fac_action_btn_red_point);
                setMyActionBarTitle(title);
                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                actionBar.setCustomView(mCustomView, lp);
            }
        }
    }
    private View mCustomView;

    /**
     * 后退按钮点击事件
     * @param v
     */
    public void backButtonOnClick(View v) {
        onBackPressed();
    }

    /**
     * 加载需要展示的Fragment
     * @param paramsInfo    所需展示的Fragment参数实体
     */
    private void loadContent(ParamsInfo paramsInfo) {
        Fragment fragment = Fragment.instantiate
                (ActivityMore.this, paramsInfo.className, paramsInfo.bundle);
        String actionBarButtonText = null;
        // Only the feedback item gets button text. The null passed for other items hides the red
        // point, and showFeedbackRedPoint compares against this same literal.
        if (KEY_TYPE_FEEDBACK.equals(paramsInfo.name)) {
            actionBarButtonText = "我的反馈";
        } else if (KEY_TYPE_COMMENT.equals(paramsInfo.name)) {
            actionBtn2.setVisibility(View.VISIBLE);
        } else if (KEY_TYPE_NOTIFYCATION.equals(paramsInfo.name)) {
            actionBtn2.setVisibility(View.GONE);
        }
        setActionBarButtonText(actionBarButtonText);
        if (fragment instanceof FragmentBase) {
            ((BaseFragment) fragment).setHandler(mHandler);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.more_activity_content, fragment, paramsInfo.name);
        // Allows committing after state is saved; such a transaction may not survive the activity
        // being restored.
        ft.commitAllowingStateLoss();
    }

    private void setActionBarButtonText(String action) {
        // The red point is visible exactly when the button has text, and its dot is always reset
        // to hidden when the content changes.
        if (actionBtn != null && redPointView != null) {
            actionBtn.setText(action);
            if (TextUtils.isEmpty(action)) {
                redPointView.setVisibility(View.GONE);
            } else {
                redPointView.setVisibility(View.VISIBLE);
            }
        }
        if (redPointView != null) {
            redPointView.hide();
        }
    }

    private void setMyActionBarTitle(String title) {
        if (actionBarTitle != null) {
            actionBarTitle.setText(title);
        }
    }

    private void showFeedbackRedPoint() {
        // Lights the dot only while the feedback button is showing and its container is visible,
        // so a feedback update does not mark other pages.
        if (actionBtn != null && redPointView != null
                && "我的反馈".equals(actionBtn.getText().toString())
                && redPointView.getVisibility() == View.VISIBLE) {
            redPointView.show();
        }
    }

    private void findView() {
        listView = (ListView) findViewById(R.id.more_activity_item_list);

        adapter = new ItemListAdapter(this
                , getItemData()
                , R.layout.activity_more_item
                , new String[]{MORE_ITEM}
                , new int[]{R.id.more_item_title});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemListListener());
    }

    /**
     * 更多页面左侧选项列表的适配器
     */
    class ItemListAdapter extends SimpleAdapter {

        public ItemListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            View container = view.findViewById(R.id.more_item_content_container);
            TextView textView = (TextView) view.findViewById(R.id.more_item_title);
            TextView numText = (TextView) view.findViewById(R.id.more_item_update_num);
            // Rows are recycled through convertView, so the count is hidden first; otherwise a row
            // with no updates would keep a number left over from another row.
            numText.setVisibility(View.INVISIBLE);
            if (choosePos == position) {
                container.setBackgroundColor(getResources().getColor(R.color.lib_fac_theme_color));
                textView.setTextColor(0xffffffff);
            } else {
                container.setBackgroundColor(0xffffffff);
                textView.setTextColor(0xff000000);
            }
            if (KEY_TYPE_FEEDBACK.equals(textView.getText())) {
                int feedbackUpdateNum = CacheDataUtils.getFeedBackUpdateNum(
                        ActivityMore.this, TextUtils.isEmpty(teacherId) ? LibFACPersonalCenterHelper.getUID() : teacherId);
                // Counts of zero or less leave the number hidden.
                if (feedbackUpdateNum > 0) {
                    updateNumText(numText, feedbackUpdateNum, position);
                }
            } else if (KEY_TYPE_COMMENT.equals(textView.getText())) {
                int commentUpdateNum = CacheDataUtils.getCommentUpdateNum(ActivityMore.this);
                if (commentUpdateNum > 0) {
                    updateNumText(numText, commentUpdateNum, position);
                }
            } else if (KEY_TYPE_NOTIFYCATION.equals(textView.getText())) {
                int msgUpdateNum = CacheDataUtils.getMsgUpdateNum(ActivityMore.this);
                if (msgUpdateNum > 0) {
                    updateNumText(numText, msgUpdateNum, position);
                }
            }
            return view;
        }

        private void updateNumText(TextView numText, int feedbackUpdateNum, int position) {
            numText.setText(String.valueOf(feedbackUpdateNum));
            numText.setVisibility(View.VISIBLE);
            // The selected row has a theme-colored background, so its badge switches to the
            // alternate colors.
            if (choosePos == position) {
                numText.setTextColor(Color.BLACK);
                numText.setBackgroundResource(R.drawable.update_num_choose);
            } else {
                numText.setTextColor(Color.WHITE);
                numText.setBackgroundResource(R.drawable.update_num_not_choose);
            }
        }
    }

    /**
     * 获取需要展示的选项数据
     * @return  适配器所需的数据列表
     * @see     ItemListAdapter
     */
    private List<? extends Map<String, ?>> getItemData() {
        // One map per entry, in infoList order, so a list position is also an infoList index. The
        // adapter keeps this list, so later changes to infoList do not show.
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put(MORE_ITEM, infoList.get(i).name);
            data.add(item);
        }
        return data;
    }

    private String parsePos(int position) {
        String[] arr = getResources().getStringArray(R.array.menu_list);
        return arr[position];
    }

    /**
     * 左侧选项点击事件
     */
    class ItemListListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row already shown does not reload its fragment. enableBack is run for
            // its calls into the fragments, and its result is not used.
            if (choosePos == position) {
                enableBack();
                return;
            }
            choosePos = position;
            loadContent(infoList.get(position));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

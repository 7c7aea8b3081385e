/*
 * Abstract base for the app's fragments: it keeps the host activity as a Context and reports each
 * page's start and end to the Baidu and Umeng analytics services. The page name is taken from the
 * concrete subclass. It also provides a toast helper, login checks that go to MainActivity when
 * possible, and a lookup for the action bar fragment. Subclasses must implement lazyLoad, which
 * runs through the onVisible hook.
 */
package com.dralatro.oneononetutor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.oneononetutor.activities.newui.MainActivity;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    private String page;
    /**
     * Set in onAttach, so it is null until the fragment is attached; onDetach here does not clear
     * it.
     */
    protected Context mContext = null;

    /**
     * Starts true and is set to false only in onDestroy.
     */
    protected boolean isVisible = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.LOGD(TAG,"onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Computed here rather than in a field initializer so that the runtime subclass name, e.g.
        // "InvitationFragment", is reported; onPause reuses the same value so start and end events
        // pair up.
        page = getClass().getSimpleName();
        StatService.onPageStart(getActivity(), page);
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), page);
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        LogHelper.LOGD(TAG,"onDestroy");
    }

    public void showToast(String msg){
        ToastUtils.showShort(msg);
    }



    //        当View被加载到内存时的方法
    protected void onVisible() {
        // The only default behaviour of the visibility hooks; onInvisible is an empty override
        // point.
        lazyLoad();
    }

//        提供当View从内存中消除时的方法
    protected void onInvisible() {
    }

    /**
     * 延迟加载：View在内存中时，懒加载所做的事
     */
    protected abstract void lazyLoad();

    protected boolean isCheckFinish() {
        if (getActivity() == null) {
            LogHelper.LOGE(TAG, "error getActivity null");
            return false;
        }
        // Casts without an instanceof check, so the host activity must be a MainActivity or this
        // throws ClassCastException.
        return ((MainActivity) getActivity()).isCheckFinish();
    }

    protected boolean isNotLoginPC() {
        if (getActivity() == null) {
            LogHelper.LOGE(TAG, "error getActivity null");
            return false;
        }
        // Outside MainActivity, the user counts as not logged in when the stored password is
        // empty.
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).isNotLoginPC();
        } else {
            return TextUtils.isEmpty(PersonalCenterHelper.getPass());
        }
    }

    public MainActionBarFragment getActionBarFragment() {
        // Returns null when the fragment is not attached to a manager, or when no fragment was
        // added under the simple class name used as its tag.
        return getFragmentManager() == null ? null :
                (MainActionBarFragment) getFragmentManager().findFragmentByTag(MainActionBarFragment.class.getSimpleName());
    }
}

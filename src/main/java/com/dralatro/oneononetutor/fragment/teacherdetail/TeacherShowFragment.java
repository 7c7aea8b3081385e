/*
 * Shows one teacher's videos in a two-column grid and opens a player when an item is tapped. The
 * teacher id travels in the fragment arguments and is read in onCreate. Once the view exists, the
 * views are injected, the adapter is bound and one AsyncTask asks the socket manager for JSON,
 * parses it with Gson and updates the list. Depending on the result, a progress bar, a no-data
 * view or a tap-to-retry text is shown. The isDestroy flag, set in onDestroy, is read on the
 * background thread and in onPostExecute so work stops after destruction.
 */
package com.dralatro.oneononetutor.fragment.teacherdetail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.gallerio.log4android.LogManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jit.video.PlayActivity;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.adapter.TeacherShowAdapter;
import com.dralatro.oneononetutor.bean.BaseBean;
import com.dralatro.oneononetutor.bean.TeacherShowBean;
import com.dralatro.oneononetutor.bean.TeacherShowDetail;
import com.dralatro.oneononetutor.fragment.BaseFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.socket.UserSocketManager;
import com.dralatro.oneononetutor.util.AppUtils;

import java.util.List;

import net.sourceforge.simcpux.TaskUtils;

/**
 * Description : 老师秀
 */
public class TeacherShowFragment extends BaseFragment {

    private static final String KEY_TEACHER_ID = "teacherId";
    private static final String TAG = TeacherShowFragment.class.getSimpleName();

    @InjectView(R.id.teacher_show_list)
    RecyclerView teacherShow;

    @InjectView(R.id.progressBar1)
    ProgressBar mProgressBar;

    @InjectView(com.dralatro.login.R.id.no_data_container)
    View noData;

    @InjectView(R.id.get_data_fail)
    TextView getDataFail;

    private TeacherShowAdapter adapter;

    private String teacherId;
    private boolean isDestroy;

    /**
     * Putting the id in the arguments Bundle lets the framework restore it when it recreates the
     * fragment.
     */
    public static TeacherShowFragment newInstance(String teacherId) {
        TeacherShowFragment fragmentTeacherShow = new TeacherShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TEACHER_ID, teacherId);
        fragmentTeacherShow.setArguments(bundle);
        return fragmentTeacherShow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processArguments();
    }

    /**
     * When the argument is absent, teacherId stays null and the request is sent with null.
     */
    private void processArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey(KEY_TEACHER_ID)) {
                teacherId = args.getString(KEY_TEACHER_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_show, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection must come before bindView, which dereferences teacherShow.
        ButterKnife.inject(this, view);

        bindView();

        lazyLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    @Override
    protected void lazyLoad() {
        loadTeacherShow();
    }

    /**
     * The retry text calls this on click: it hides itself and starts the same load again.
     */
    @OnClick(R.id.get_data_fail)
    void getDataFail() {
        hideGetDataFailView();
        lazyLoad();
    }

    private void showGetDataFailView(String tipInfo) {
        if(getDataFail != null){
            getDataFail.setText(tipInfo);
            getDataFail.setVisibility(View.VISIBLE);
        }
    }

    private void hideGetDataFailView() {
        if(getDataFail != null){
            getDataFail.setVisibility(View.GONE);
        }
    }

    /**
     * new Object() is never a BaseBean, so this always yields the local text: the general failure
     * text, or the no-internet text when offline, then ",", then the retry prompt.
     */
    private String getFailText(){
        return getFailText(new Object());

    }

    private String getFailText(Object response){
        String loadFailText = getString(R.string.student_load_fail2);
        boolean networkState = AppUtils.getNetWorkStatus(getActivity());
        if(!networkState){
            loadFailText = getString(R.string.student_no_internet);
        }
        // A BaseBean response puts the server's message in place of the local text, and the retry
        // prompt is still appended.
        String finallyLoadFailText = (response instanceof BaseBean)?((BaseBean)response).getMsg():loadFailText;
        return finallyLoadFailText
                + ","
                + getString(R.string.student_click_retry);
    }

    private void bindView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        teacherShow.setLayoutManager(layoutManager);
        adapter = new TeacherShowAdapter();
        adapter.setOnItemClickListener(new TeacherShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                Bundle bundle = new Bundle();
                // Items in the adapter's data must implement Parcelable, or this cast throws.
                bundle.putParcelable("data", (Parcelable) adapter.getData().get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        teacherShow.setAdapter(adapter);
    }

    /**
     * onPreExecute shows the spinner on the main thread, doInBackground fetches and parses off it,
     * and onPostExecute updates the views back on the main thread.
     */
    private void loadTeacherShow() {
        AsyncTask<Void, Void, TeacherShowBean> loadTeacher = new AsyncTask<Void, Void, TeacherShowBean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected TeacherShowBean doInBackground(Void... params) {
                String json = UserSocketManager.getInstance().teacherVideoRequest(teacherId);
                LogHelper.LOGI(TAG, "get teacherShow:" + (TextUtils.isEmpty(json) ? "" : json));
                // Empty JSON, a destroyed fragment or a syntax error all end in null, and
                // onPostExecute shows the failure text for null.
                if (!TextUtils.isEmpty(json) && !isDestroy){
                    TeacherShowBean bean;
                    try {
                        bean = new Gson().fromJson(json, TeacherShowBean.class);
                    }catch(JsonSyntaxException e){
                        e.printStackTrace();
                        bean = null;
                    }
                    return bean;
                }
                return null;
            }

            @Override
            protected void onPostExecute(TeacherShowBean bean) {
                super.onPostExecute(bean);
                if (!isDestroy) {
                    hideProgress();
                    // A parsed bean whose isSuccess is false gets the same failure text as a null
                    // bean.
                    if (bean != null && bean.isSuccess()) {
                        List<TeacherShowDetail> list = bean.getmList();
                        updateTeacherShow(list);
                    } else {
                        showGetDataFailView(getFailText());
                    }
                    LogManager.e(TAG, "res:" + bean);

                }
            }
        };
        TaskUtils.executeAsyncTask(loadTeacher);
    }

    private void showProgress() {
        // The spinner appears only while the list is empty, so a reload over existing items keeps
        // them on screen.
        if (adapter == null || adapter.getItemCount() <= 0) {
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.VISIBLE);
            if (teacherShow != null)
                teacherShow.setVisibility(View.INVISIBLE);
        }
    }

    private void hideProgress() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
        if (teacherShow != null)
            teacherShow.setVisibility(View.VISIBLE);
    }

    private void showNodata() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
        if (teacherShow != null)
            teacherShow.setVisibility(View.INVISIBLE);
        if (noData != null)
            noData.setVisibility(View.VISIBLE);
    }

    private void updateTeacherShow(List<TeacherShowDetail> list) {
        if (adapter != null) {
            adapter.setData(list);
            // An empty list is still handed to the adapter, and then the grid is hidden behind the
            // no-data view.
            if (AppUtils.ListIsEmpty(list)) showNodata();
        }
    }

}

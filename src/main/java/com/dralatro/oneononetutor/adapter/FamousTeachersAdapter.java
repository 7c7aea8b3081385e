/*
 * Shows a list of teachers, one row each, with name, tutoring count, subject tag, score, avatar
 * and buttons whose look depends on online and teaching state. getView inflates
 * adapter_online_teachers_item once per new row and keeps its widgets in a ViewHolder; bindView
 * then fills the texts, calls setState for the buttons and loads the avatar with Glide. The three
 * click listeners are attached when a ViewHolder is built, and each clickable view carries its
 * TeacherBean as its tag. Reservation state is read from the static
 * FamousTeacherClassFragment.reservationMap, keyed by teacher id.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.bean.TeacherBean;
import com.dralatro.oneononetutor.fragment.FamousTeacherClassFragment;
import com.dralatro.oneononetutor.helper.LogHelper;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

import java.util.List;

public class FamousTeachersAdapter extends TutorBaseAdapter {

    private static final String TAG = FamousTeachersAdapter.class
            .getSimpleName();
    /**
     * May be null, in which case getCount returns 0; setData swaps the reference rather than
     * copying.
     */
    private List<TeacherBean> mList;
    private Context mContext;
    private View.OnClickListener connClickListener;
    private View.OnClickListener resvClickListener;
    private View.OnClickListener itemClickListener;
	private LayoutInflater mInflater;

	private boolean isTeacherVersionUpdate;

    public FamousTeachersAdapter(Context context) {
        // Starts with no data until setData is called.
        this(null, context);
    }

    public FamousTeachersAdapter(List<TeacherBean> list, Context context) {
        // Assigns the shared static loader, creating it on first use.
        imageLoaderForOnlineTeacher = getImageLoaderForOnlineTeacher();
        this.mList = list;
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Builds the loader lazily from the application context, sized to detail_teacher_icon_width
     * and capped at 1024 * 1024 * 6 = 6,291,456 bytes; while the field stays set, later calls
     * return that same instance.
     */
    public static ImageLoader getImageLoaderForOnlineTeacher() {
        if (imageLoaderForOnlineTeacher == null) {
            imageLoaderForOnlineTeacher = new ImageLoader(
                    MainApplication.getContext(),
                    MainApplication.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.detail_teacher_icon_width),
                    1024 * 1024L * 6,
                    R.drawable.default_personal_icon);
        }
        return imageLoaderForOnlineTeacher;
    }

    public View.OnClickListener getConnClickListener() {
        return connClickListener;
    }

    /**
     * Receives clicks on the connect button; the clicked view's tag is the row's TeacherBean.
     */
    public void setConnClickListener(View.OnClickListener onClickListener) {
        this.connClickListener = onClickListener;
    }

    public View.OnClickListener getResvClickListener() {
        return resvClickListener;
    }

    /**
     * Receives clicks on the reservation button, with the row's TeacherBean as tag.
     */
    public void setResvClickListener(View.OnClickListener resvClickListener) {
        this.resvClickListener = resvClickListener;
    }

    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Receives clicks on the whole row, with the row's TeacherBean as tag.
     */
    public void setItemvClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a list AppUtils.ListIsEmpty reports empty or a position past the end,
        // e.g. position 3 of a 3-item list, instead of throwing.
        return AppUtils.ListIsEmpty(mList) || mList.size() <= position ? null : mList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent,
                R.layout.adapter_online_teachers_item);
    }

    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {

        View view;
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; otherwise its ViewHolder
        // comes back from the tag.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);

            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Binding runs on every call, new or recycled, so each row shows its current bean.
        bindView(viewHolder, mList.get(position));

        return view;
    }

    class ViewHolder {

        @InjectView(R.id.teacher_image)
        CircleImageView teacherImg;
        @InjectView(R.id.teacher_name)
        TextView teacherNameTxt;
        @InjectView(R.id.tutor_times)
        TextView teacherTutorTimes;
        @InjectView(com.dralatro.login.R.id.tutor_subject)
        TextView tutorSubjectTxt;
        @InjectView(R.id.connect_status)
        TextView connectStatusBtn;
        @InjectView(R.id.item_parent)
        View parentView;
        @InjectView(R.id.flower)
        TextView flower;
        @InjectView(R.id.reservation)
        Button reservationButton;
        @InjectView(R.id.teacher_state)
        TextView teacherState;
        // ------------ teacher queue number--------------//
        @InjectView(R.id.queue_num)
        TextView queueNum;
        @InjectView(R.id.queue_num_container)
        View queueNumContainer;

        /**
         * ButterKnife fills the fields first, then the listeners the adapter holds at this moment
         * are attached; a listener set after a row is built does not reach that row.
         */
        ViewHolder(View v) {
            ButterKnife.inject(this, v);

            if (connectStatusBtn != null) {
                connectStatusBtn.setOnClickListener(getConnClickListener());
            }

            if (reservationButton != null) {
                reservationButton.setOnClickListener(getResvClickListener());
            }

            if (parentView != null) {
                parentView.setOnClickListener(getItemClickListener());
            }
        }

        /**
         * Tags each clickable view with the bean, enables the connect button, then picks a look
         * from onlineStatus: 0 offline, 1 online with teachingStatus 0 ready, 1 tutoring, anything
         * else busy. Other onlineStatus values leave the button enabled with empty text.
         */
        void setState(TeacherBean info) {
            connectStatusBtn.setTag(info);
            connectStatusBtn.setEnabled(true);
            reservationButton.setTag(info);
            parentView.setTag(info);
            String strAppend = "";

            switch (info.getOnlineStatus()) {
                case 0:// 离线
                    strAppend = mContext.getResources().getString(R.string.not_online);
                    connectStatusBtn.setEnabled(false);
                    connectStatusBtn.setBackgroundResource(R.drawable.shape_no_login_status);
                    connectStatusBtn.setTextColor(mContext.getResources().getColor(com.dralatro.login.R.color.gray_text));
                    connectStatusBtn.setVisibility(View.VISIBLE);
                    reservationButton.setVisibility(View.INVISIBLE);
                    teacherState.setVisibility(View.INVISIBLE);
                    queueNumContainer.setVisibility(View.INVISIBLE);
                    break;

                case 1:// 在线
                    // With no context the method returns early and the connect button text is left
                    // unchanged.
                    if (mContext == null) {
                        return;
                    }

                    // Ready: only the connect button is shown, on a green background.
                    if (info.getTeachingStatus() == 0) {// 待命中
                        strAppend = mContext.getResources().getString(R.string.i_wanna_tutor);
                        connectStatusBtn.setBackgroundResource(com.dralatro.login.R.drawable.selector_green_btn);
                        connectStatusBtn.setTextColor(Color.WHITE);
                        connectStatusBtn.setVisibility(View.VISIBLE);
                        reservationButton.setVisibility(View.INVISIBLE);
                        teacherState.setVisibility(View.INVISIBLE);
                        queueNumContainer.setVisibility(View.INVISIBLE);

                    } else if (info.getTeachingStatus() == 1) {// 辅导中
                        // Tutoring and busy rows hide the connect button and show the reservation
                        // button and a one-character state badge instead.
                        strAppend = mContext.getResources().getString(R.string.teacher_is_tutoring);
                        connectStatusBtn.setBackgroundResource(R.drawable.selector_orange_btn);
                        connectStatusBtn.setTextColor(Color.WHITE);
                        connectStatusBtn.setVisibility(View.INVISIBLE);
                        reservationButton.setVisibility(View.VISIBLE);
                        processReservationBtnState(info);
                        teacherState.setVisibility(View.VISIBLE);
                        teacherState.setText("辅");

                    } else {// 偷懒中
                        strAppend = mContext.getResources().getString(R.string.teacher_is_lazy);
                        connectStatusBtn.setBackgroundResource(R.drawable.selector_orange_btn);
                        connectStatusBtn.setTextColor(Color.WHITE);
                        connectStatusBtn.setVisibility(View.INVISIBLE);
                        reservationButton.setVisibility(View.VISIBLE);
                        processReservationBtnState(info);
                        teacherState.setVisibility(View.VISIBLE);
                        teacherState.setText("忙");
                    }
                    break;

                default:
                    break;

            }
            connectStatusBtn.setText(strAppend);
        }

        /**
         * Not in reservationMap gives an enabled reserve button. In the map, the value is the
         * queue number: 0 or more shows the queue and an enabled cancel button, a negative value
         * shows a disabled in-progress button with the queue hidden. E.g. value 2 shows the queue
         * with 2; value -1 hides it.
         */
        private void processReservationBtnState(TeacherBean info) {

            if (!FamousTeacherClassFragment.reservationMap.containsKey(info.getTeacher_id())) {//不在结果中

                reservationButton.setBackgroundResource(R.drawable.selector_orange_btn);
                reservationButton.setTextColor(Color.WHITE);
                reservationButton.setText(R.string.reserve_teacher);
                reservationButton.setEnabled(true);
                queueNumContainer.setVisibility(View.INVISIBLE);

            } else {

                reservationButton.setBackgroundResource(R.drawable.selector_light_black_btn);
                reservationButton.setTextColor(Color.BLACK);
                // The text is set before the sign check, so a negative value still writes into
                // queueNum, which is then hidden.
                setupQueueNum(String.valueOf(FamousTeacherClassFragment.reservationMap.get(info.getTeacher_id())));

                if (FamousTeacherClassFragment.reservationMap.get(info.getTeacher_id()) >= 0) {

                    queueNumContainer.setVisibility(View.VISIBLE);
                    reservationButton.setText(R.string.cancel_reservation);
                    reservationButton.setEnabled(true);

                } else {//排队号为负：预约处理中

                    queueNumContainer.setVisibility(View.INVISIBLE);
                    reservationButton.setText(R.string.being_reserve);
                    reservationButton.setEnabled(false);

                }
            }
        }

        /**
         * "0" shows the your-turn message in theme red; any other value is placed in a sentence
         * with only the number coloured red.
         */
        private void setupQueueNum(String n) {

            if (n != null) {
                if ("0".equals(n)) {
                    queueNum.setText(R.string.your_turn_coming);
                    queueNum.setTextColor(mContext.getResources().getColor(com.dralatro.login.R.color.theme_red));
                } else {
                    queueNum.setTextColor(Color.BLACK);

                    SpannableStringBuilder sb = new SpannableStringBuilder(
                            "还有 " + n + " 人");
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(
                            mContext.getResources().getColor(
                                    com.dralatro.login.R.color.theme_red));
                    // The span starts after the three-character prefix "还有 " and covers n.length()
                    // characters, e.g. n = "12" colours offsets 3 to 5, end exclusive.
                    sb.setSpan(redSpan, 3, n.length() + 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    queueNum.setText(sb);
                }
            }
        }
    }

    /**
     * Fills the text fields, applies the button state, then starts the avatar load last.
     */
    private void bindView(ViewHolder viewHolder,
                          TeacherBean info) {

        setViewText(viewHolder.teacherNameTxt, info.getReal_name());
        // The count gets a trailing unit, e.g. 7 becomes "7 次".
        setViewText(viewHolder.teacherTutorTimes, info.getTeachingTimes() + " 次");
        setTutorSubjectView(viewHolder.tutorSubjectTxt, info.getSubjectsName());
        setViewText(viewHolder.flower, String.valueOf(info.getScore()));

        String imageUrl = info.getHeader_img_url();
        info.setHeader_img_url(imageUrl);

        viewHolder.setState(info);

        loadImage(imageUrl, viewHolder.teacherImg);
    }

    /**
     * Two subject names get their own green or blue style; every other name, including null, gets
     * orange.
     */
    private void setTutorSubjectView(TextView tutorSubjectTxt, String subjectsName) {

        setViewText(tutorSubjectTxt, subjectsName);

        if ("语文".equals(subjectsName)) {
            tutorSubjectTxt.setBackgroundResource(R.drawable.round_shape_light_green);
            tutorSubjectTxt.setTextColor(mContext.getResources().getColor(R.color.deep_green));
        } else if ("数学".equals(subjectsName)) {
            tutorSubjectTxt.setBackgroundResource(R.drawable.round_shape_light_blue);
            tutorSubjectTxt.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
        } else {
            tutorSubjectTxt.setBackgroundResource(R.drawable.round_shape_light_oriange);
            tutorSubjectTxt.setTextColor(mContext.getResources().getColor(R.color.deep_orange));
        }

    }

    /**
     * Null, empty or the "no_cover" marker clears any pending Glide request on the view and shows
     * the default image, so a recycled row does not keep the previous teacher's avatar. Otherwise
     * Glide loads with center crop, caches all versions on disk, fades in, and uses the default
     * image as placeholder and error.
     */
    protected void loadImage(String imageUri, ImageView image) {
        if (!TextUtils.isEmpty(imageUri) && !imageUri.equals("no_cover")) {
            Glide
                    .with(mContext.getApplicationContext())
                    .load(imageUri)
                    .centerCrop()
                    .diskCacheStrategy( DiskCacheStrategy.ALL )
                    .animate( com.jit.video.R.anim.abc_fade_in )
                    .error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .into(image);
        } else {
            Glide.clear(image);
            image.setImageResource(R.drawable.default_image);
        }
    }

    public void setViewText(TextView v, String teacherName) {
        v.setText(teacherName);
    }

    /**
     * Swaps in the list and refreshes; the monitor is held only by setData, so only concurrent
     * setData calls are serialized.
     */
    public synchronized void setData(List<TeacherBean> list) {
        mList = list;
        LogHelper.LOGI(TAG,"adapter invoke notifyDataSetChanged");
        notifyDataSetChanged();
    }

    public List<TeacherBean> getData() {
        return mList;
    }
}

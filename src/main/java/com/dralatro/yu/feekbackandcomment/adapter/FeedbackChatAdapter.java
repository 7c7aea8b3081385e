/*
 * Backs a feedback chat list that works like the comment chat adapter, with two row layouts chosen
 * by message type (1 is sent, anything else received). addBeans reverses the incoming list before
 * showing it, and addBean appends at the end; both edit under mLocker and then refresh. bindView
 * styles only sent rows: progress bar, resend state and local avatar. Every row gets its timestamp
 * and text. A resend click clears the row's flag, refreshes, and then reports the position through
 * OnItemResendClickCallback.
 */
package com.dralatro.yu.feekbackandcomment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.bean.FeedbackChatBean;
import com.dralatro.yu.feekbackandcomment.imagecache.ImageLoader;
import com.dralatro.yu.feekbackandcomment.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackChatAdapter extends BaseAdapter {

    private List<FeedbackChatBean> beans = new ArrayList<>();
    private Context mContext;
    /**
     * Set by the caller during a send. When the last row is a sent message, this flag makes it
     * show a progress bar.
     */
    private boolean isSendingMSG = false;
    private static final String TAG = FeedbackChatAdapter.class.getSimpleName();
    final private Object mLocker = new Object();

    /**
     * Called directly from the resend click. It must be set through setCallback before any row can
     * show its resend button.
     */
    private OnItemResendClickCallback callback;
    ImageLoader imageLoader;
    public FeedbackChatAdapter(Context context){
        mContext = context;
        imageLoader = new ImageLoader(context,60,R.drawable.lib_fac_default_icon_color);
    }

    public boolean isSendingMSG() {
        return isSendingMSG;
    }

    public void setIsSendingMSG(boolean isMSG) {
        isSendingMSG = isMSG;
    }

    public void addBean(FeedbackChatBean bean){
        if (bean != null){
            synchronized (mLocker) {
                beans.add(bean);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The given order is reversed, so [a, b, c] shows c first and a last. A null list changes
     * nothing, and an empty list clears the rows.
     */
    public void addBeans(List<FeedbackChatBean> beanList){
        if (beanList != null){
            synchronized (mLocker) {
                beans.clear();
                beans.addAll(beanList);
                Collections.reverse(beans);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (beans == null) ? 0 : beans.size();
    }

    @Override
    public FeedbackChatBean getItem(int position) {
        return (beans == null) ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the layout picked in getView so recycled rows are reused only for the same
        // type.
        return (beans.get(position).getMsgType() == 1 ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FeedbackChatBean bean = beans.get(position);
        ViewHolder vh;
        if (view == null){
            if (bean.getMsgType() == 1){
                view = LayoutInflater.from(mContext).inflate(R.layout.feedback_send_chat_item,viewGroup,false);
                vh = new ViewHolder(view,1);
            }else{
                view = LayoutInflater.from(mContext).inflate(R.layout.feedback_from_chat_item,viewGroup,false);
                vh = new ViewHolder(view,0);
            }
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }

        bindView(position,viewGroup,vh);
        return view;
    }

    private void bindView(final int position,ViewGroup v,final ViewHolder holder){
        if (beans.get(position).getMsgType() == 1){
            // Only the final sent row, while a send is in progress, shows progress. Other rows
            // hide it so recycled rows reset.
            if (position == (getCount() - 1) && isSendingMSG){
                holder.sendProgress.setVisibility(View.VISIBLE);
            }else{
                holder.sendProgress.setVisibility(View.GONE);
            }
            // Padding is saved before setting the background and restored after, because a
            // background resource can override it.
            int paddingBottom = holder.sendContent.getPaddingBottom();
            int paddingTop = holder.sendContent.getPaddingTop();
            int paddingRight = holder.sendContent.getPaddingRight();
            int paddingLeft = holder.sendContent.getPaddingLeft();
            // A failed message keeps the sent background but uses grey text. Its resend button is
            // the only one given a click listener.
            if (getItem(position).isNeedResend()){
                holder.resendBtn.setVisibility(View.VISIBLE);
                holder.sendContent.setBackgroundResource(R.drawable.chat_send_bg);
                holder.sendContent.setTextColor(Color.rgb(220,220,220));
                holder.sendContent.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                // The position is captured when the row binds. The click hides the button, clears
                // the flag, refreshes, and then passes that position to the callback.
                holder.resendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.resendBtn.setVisibility(View.GONE);
                        getItem(position).setIsNeedResend(false);
                        notifyDataSetChanged();
                        callback.onItemClick(position);
                    }
                });
            }else{
                holder.resendBtn.setVisibility(View.GONE);
                holder.sendContent.setBackgroundResource(R.drawable.chat_send_bg);
                holder.sendContent.setTextColor(Color.rgb(255,255,255));
                holder.sendContent.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
            }

            // The local icon file is used when its path is set and decodes. Otherwise the bean's
            // icon path goes through the image loader.
            if (TextUtils.isEmpty(LibFACPersonalCenterHelper.getUserIconLocUri())){
                setIconView(holder,getItem(position));
            }else{
                Drawable drawable = Drawable.createFromPath(LibFACPersonalCenterHelper.getUserIconLocUri());
                if (drawable == null) {
                    setIconView(holder,getItem(position));
                }else{
                    holder.userIcon.setImageDrawable(drawable);
                }
            }
        }

        // The time is shown for any message type except 0 when sendTime is non-empty. For example,
        // a type 0 row with a time stays hidden, while a type 1 row with a time shows it.
        if (getItem(position).getSendTime() != null && !"".equals(getItem(position).getSendTime()) && getItem(position).getMsgType() !=0){
            holder.sendTime.setVisibility(View.VISIBLE);
            // The stored text is displayed as is, without parsing.
            holder.sendTime.setText(beans.get(position).getSendTime());
        }else {
            holder.sendTime.setVisibility(View.GONE);
        }
        holder.sendContent.setText(beans.get(position).getSendContent());
    }

    private void setIconView(ViewHolder holder,FeedbackChatBean bean) {
        imageLoader.DisplayImage(bean.getUserIconPath(),holder.userIcon);
        // Each successful load refreshes the whole list so rows redraw with the image.
        imageLoader.setLoadListener(new ImageLoader.LoadListener() {
            @Override
            public void loadSuccess() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Only sent rows look up the progress bar and resend button. They stay null for received rows,
     * which bindView never styles.
     */
    class ViewHolder{
        TextView sendTime;
        TextView sendContent;
        ProgressBar sendProgress;
        TextView resendBtn;
        CircleImageView userIcon;

        ViewHolder(View v,int type){
            if (type == 1){
                sendProgress = (ProgressBar) v.findViewById(R.id.send_progress);
                resendBtn = (TextView) v.findViewById(R.id.resend);
            }
            userIcon = (CircleImageView) v.findViewById(R.id.user_icon);
            sendTime = (TextView) v.findViewById(R.id.send_time);
            sendContent = (TextView) v.findViewById(R.id.send_content);

        }

    }

    public interface OnItemResendClickCallback{
        void onItemClick(int position);
    }
    public void setCallback(OnItemResendClickCallback callback) {
        this.callback = callback;
    }
}

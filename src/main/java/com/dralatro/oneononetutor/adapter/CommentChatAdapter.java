/*
 * Backs a chat list of comment messages, showing each as either a sent bubble (msgType 1) or a
 * received bubble with sender name and avatar. Callers fill the list through addBean or addBeans,
 * toggle setIsSendingMSG while a message is in flight, and register a resend callback with
 * setCallback before any message can need resending. getView inflates one of two layouts by type
 * and caches its widgets in a ViewHolder, then bindView fills them from the bean at that position.
 */
package com.dralatro.oneononetutor.adapter;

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

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.yu.feekbackandcomment.bean.CommentChatDetailBean;
import com.dralatro.yu.feekbackandcomment.imagecache.ImageLoader;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentChatAdapter extends BaseAdapter {

    private static final String TAG = CommentChatAdapter.class.getSimpleName();
    /**
     * addBean and addBeans change this list under mLocker; getData hands out the list itself.
     */
    private List<CommentChatDetailBean> beans = new ArrayList<CommentChatDetailBean>();
    private Context mContext;
    private final Object mLocker = new Object();
    ImageLoader imageLoader;
    String uid;
    String realName;
    private boolean isSendingMSG;
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static final long TIME_SHOW_CONDITION = 1000 * 60 * 60 * 24;

    private OnItemResendClickCallback onItemResendListener;

    public interface OnItemResendClickCallback {
        void onItemClick(int position);
    }

    public CommentChatAdapter(Context mContext, String uid, String realName) {
        this.mContext = mContext;
        this.uid = uid;
        this.realName = realName;
        imageLoader = new ImageLoader(mContext, 60, R.drawable.default_personal_icon);
    }

    public boolean isSendingMSG() {
        return isSendingMSG;
    }

    public void setIsSendingMSG(boolean isSendingMSG) {
        this.isSendingMSG = isSendingMSG;
    }

    /**
     * Appends one message and refreshes; a null bean is ignored, and notifyDataSetChanged runs
     * after the lock is released.
     */
    public void addBean(CommentChatDetailBean bean) {
        if (bean != null) {
            synchronized (mLocker) {
                beans.add(bean);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list with the given messages; null leaves it untouched, while an empty
     * list clears it.
     */
    public void addBeans(List<CommentChatDetailBean> bean) {
        if (bean != null) {
            synchronized (mLocker) {
                beans.clear();
                beans.addAll(bean);
            }
            notifyDataSetChanged();
        }
    }

    public List<CommentChatDetailBean> getData() {
        return beans;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public CommentChatDetailBean getItem(int i) {
        return beans == null ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types match the two layouts, so a recycled view handed back by the list has the
        // layout of the row's type and the ViewHolder cast in getView fits.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return beans.get(position).getMsgType() == 1 ? 1 : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CommentChatDetailBean bean = beans.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            // This type test must agree with getItemViewType, since the inflated view is kept and
            // reused for later rows of the same type.
            if (bean.getMsgType() == 1) {
                // send item
                view = LayoutInflater.from(mContext).inflate(R.layout.comment_send_chat_item,
                        viewGroup, false);
                viewHolder = new ViewHolder(view, 1);
            } else {
                // from item
                view = LayoutInflater.from(mContext).inflate(R.layout.comment_from_chat_item,
                        viewGroup, false);
                viewHolder = new ViewHolder(view, 0);
            }
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        bindView(position, viewGroup, viewHolder);
        return view;
    }

    private void bindView(final int position, ViewGroup viewGroup, final ViewHolder holder) {

        final CommentChatDetailBean bean = beans.get(position);
        if (bean.getMsgType() == 1) {
            // send item
            holder.sendProgress.setVisibility(View.GONE);
            // The spinner shows only on the last row while a send is in progress, e.g. with 5
            // messages only at position 4.
            if (position == getCount() - 1 && isSendingMSG) {
                holder.sendProgress.setVisibility(View.VISIBLE);
            } else {
                holder.sendProgress.setVisibility(View.GONE);
            }

            // Padding is read first and set back after setBackgroundResource, because changing the
            // background resource can replace the padding with the drawable's own.
            int paddingBottom = holder.sendContent.getPaddingBottom();
            int paddingTop = holder.sendContent.getPaddingTop();
            int paddingRight = holder.sendContent.getPaddingRight();
            int pandingLeft = holder.sendContent.getPaddingLeft();

            if (bean.isNeedResend()) {
                holder.resendBtn.setVisibility(View.VISIBLE);
                holder.sendContent.setBackgroundResource(R.drawable.chat_send_bg);
                holder.sendContent.setTextColor(Color.rgb(220, 220, 220));
                holder.sendContent.setPadding(pandingLeft, paddingTop, paddingRight, paddingBottom);
                // A new listener is set at each bind so the click captures this row's bean and
                // position.
                holder.resendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is cleared and the list refreshed before the callback, so the
                        // row redraws without the resend button; onItemResendListener must be set
                        // by then.
                        holder.resendBtn.setVisibility(View.GONE);
                        bean.setIsNeedResend(false);
                        notifyDataSetChanged();
                        onItemResendListener.onItemClick(position);
                    }
                });
            } else {
                holder.resendBtn.setVisibility(View.GONE);
                holder.sendContent.setBackgroundResource(R.drawable.chat_send_bg);
                holder.sendContent.setTextColor(Color.rgb(255, 255, 255));
                holder.sendContent.setPadding(pandingLeft, paddingTop, paddingRight, paddingBottom);
            }
            // Sent rows show the current user's own head image, not anything from the bean.
            PersonalCenterHelper.DiaplayImage(holder.userIcon,
                     PersonalCenterHelper.getHeadImgUrl());
        } else {
            // Received rows without an avatar get the default icon directly.
            if(!TextUtils.isEmpty(bean.getAvatar())){
                setIconView(holder, bean);
            }else{
                Drawable icon = mContext.getResources().getDrawable(R.drawable.default_personal_icon);
                holder.userIcon.setImageDrawable(icon);
            }
            // A message whose uid matches the one given to the constructor shows the user's own
            // nickname; others show the sender's real name.
            setViewUserNameText(holder.fromUser, bean.getUid().equals(uid) ? PersonalCenterHelper.getNickname() : bean.getRealname());
        }

        // Only sent rows show a timestamp.
        if (bean.getMsgType() == 1) {
            holder.sendTime.setVisibility(View.VISIBLE);
            holder.sendTime.setText(parseTime(beans.get(position).getCreated()));
        } else
            holder.sendTime.setVisibility(View.GONE);
        holder.sendContent.setText(beans.get(position).getContent());
    }

    /**
     * True when the gap to the previous message exceeds one day; created values are seconds,
     * scaled to milliseconds. E.g. 1000 and 90000 seconds give 89,000,000 ms, above 86,400,000, so
     * true; position 0 is always false.
     */
    private boolean isShowTime(int position) {
        boolean ret = false;
        if (position > 0) {
            long front = Long.parseLong(beans.get(position - 1).getCreated()) * 1000;
            long current = Long.parseLong(beans.get(position).getCreated()) * 1000;
            ret = current - front > TIME_SHOW_CONDITION;
        }
        return ret;
    }

    /**
     * A successful load reported to this listener refreshes the whole list so the new image gets
     * drawn.
     */
    private void setIconView(final ViewHolder holder, CommentChatDetailBean bean) {
        imageLoader.DisplayImage(bean.getAvatar(), holder.userIcon);
        imageLoader.setLoadListener(new ImageLoader.LoadListener() {
            @Override
            public void loadSuccess() {
                notifyDataSetChanged();
            }
        });
    }

    class ViewHolder {
        ProgressBar sendProgress;
        TextView resendBtn;
        CircleImageView userIcon;
        TextView fromUser;
        TextView sendTime;
        TextView sendContent;

        /**
         * Type 1 rows look up the progress and resend views, others the user name view; the other
         * type's fields stay null, so bindView touches them only on the matching branch.
         */
        ViewHolder(View view, int type) {
            if (type == 1) {
                sendProgress = (ProgressBar)view.findViewById(R.id.send_progress);
                resendBtn = (TextView)view.findViewById(R.id.resend);
            } else {
                fromUser = (TextView)view.findViewById(R.id.user_name);
            }
            userIcon = (CircleImageView)view.findViewById(R.id.user_icon);
            sendTime = (TextView)view.findViewById(R.id.send_time);
            sendContent = (TextView)view.findViewById(R.id.send_content);
        }
   }

    /**
     * Takes seconds as a string, multiplies by 1000 to build a Date and formats it; a non-numeric
     * value prints the error and yields an empty string.
     */
    private String parseTime(String date) {
        String ret = "";
        try {
            long currentTime = Long.parseLong(date) * 1000;
            Date time = new Date(currentTime);
            ret = CommentUtils.parseTime(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     *
     * 显示名称
     */
    private void setViewUserNameText(TextView userName, String s) {
        // A null or empty name falls back to a fixed anonymous label.
        userName.setText(TextUtils.isEmpty(s) ? "匿名" : s);
    }

    public void setCallback(OnItemResendClickCallback callback) {
        this.onItemResendListener = callback;
    }


}

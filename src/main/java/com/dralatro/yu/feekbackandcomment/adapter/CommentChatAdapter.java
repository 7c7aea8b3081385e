/*
 * Backs a chat list for a comment thread with two row layouts: messages of type 1 are shown as
 * sent by the local user, and every other type is shown as received. Callers either replace the
 * whole list with addBeans or append one message with addBean. Both edit the list under mLocker
 * and then call notifyDataSetChanged. getView inflates or reuses a row and its ViewHolder, then
 * hands it to bindView, which sets the progress bar, resend state, avatar, sender name, timestamp
 * and text. The caller-set isSendingMSG flag decides whether the last sent row shows a progress
 * bar.
 */
package com.dralatro.yu.feekbackandcomment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.bean.CommentChatDetailBean;
import com.dralatro.yu.feekbackandcomment.imagecache.ImageLoader;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;
import com.dralatro.yu.feekbackandcomment.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentChatAdapter extends BaseAdapter{

    private Context mContext;
    private List<CommentChatDetailBean> beans = new ArrayList<>();
    /**
     * Set by the caller around a send. It is read only when the last row is a sent message, which
     * then shows its progress bar.
     */
    private boolean isSendingMSG = false;
    final private Object mLocker = new Object();
    private static final String TAG = CommentChatAdapter.class.getSimpleName();
    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000). isShowTime compares the millisecond
     * gap between neighbouring messages against it.
     */
    private static final long TIME_SHOW_CONDITION = 5*60*1000;
    /**
     * Compared with each received message's uid. A match makes that row show the local nickname
     * instead of the message's real name.
     */
    String uid;
    String realName;
    ImageLoader imageLoader;
    public CommentChatAdapter(Context context,String uid,String realName){
        mContext = context;
        this.uid = uid;
        this.realName = realName;
        // One loader serves every row's avatar. setIconView gives it a new load listener on each
        // call.
        imageLoader = new ImageLoader(context,60,R.drawable.default_personal_icon);
    }

    public boolean isSendingMSG() {
        return isSendingMSG;
    }

    public void setIsSendingMSG(boolean isMSG) {
        isSendingMSG = isMSG;
    }

    /**
     * Appends to the end, so the new message becomes the last row. A null bean is ignored and
     * triggers no refresh.
     */
    public void addBean(CommentChatDetailBean bean){
        if (bean != null){
            synchronized (mLocker) {
                beans.add(bean);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the current rows rather than appending to them. A null list leaves them as they
     * are, while an empty list clears them.
     */
    public void addBeans(List<CommentChatDetailBean> beanList){
        if (beanList != null){
            synchronized (mLocker) {
                beans.clear();
                beans.addAll(beanList);
            }
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return (beans == null) ? 0 : beans.size();
    }

    @Override
    public CommentChatDetailBean getItem(int i) {
        return (beans == null) ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the layout chosen in getView. Together with the two view types, this
        // ensures the list only recycles a row into a position of the same type.
        return (beans.get(position).getMsgType() == 1 ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommentChatDetailBean bean = beans.get(i);
        ViewHolder vh;
        // A recycled view already carries the holder for its layout. Because of getItemViewType,
        // its type matches this bean's type.
        if (view == null){
            if (bean.getMsgType() == 1){
                view = LayoutInflater.from(mContext).inflate(R.layout.comment_send_chat_item,viewGroup,false);
                vh = new ViewHolder(view,1);
            }else{
                view = LayoutInflater.from(mContext).inflate(R.layout.comment_from_chat_item,viewGroup,false);
                vh = new ViewHolder(view,0);
            }
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }
        bindView(i,viewGroup,vh);
        return view;
    }

    private void bindView(final int position,ViewGroup v,final ViewHolder holder){
        final CommentChatDetailBean bean = beans.get(position);
        if (bean.getMsgType() == 1){
            // The progress bar appears only on the final row, and only while a send is in
            // progress. Every other sent row hides it, which also resets recycled rows.
            if (position == (getCount() - 1) && isSendingMSG){
                holder.sendProgress.setVisibility(View.VISIBLE);
            }else{
                holder.sendProgress.setVisibility(View.GONE);
            }
            // Padding is read before the background changes and written back afterwards. Setting a
            // background resource can replace the view's padding with the drawable's own padding.
            int paddingBottom = holder.sendContent.getPaddingBottom();
            int paddingTop = holder.sendContent.getPaddingTop();
            int paddingRight = holder.sendContent.getPaddingRight();
            int paddingLeft = holder.sendContent.getPaddingLeft();
            // A failed message gets the received-style background and grey text. Clicking resend
            // only hides the button, clears the flag and refreshes; no caller is notified here.
            if (bean.isNeedResend()){
                holder.resendBtn.setVisibility(View.VISIBLE);
                holder.sendContent.setBackgroundResource(R.drawable.chat_from_bg);
                holder.sendContent.setTextColor(Color.rgb(220,220,220));
                holder.sendContent.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                holder.resendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.resendBtn.setVisibility(View.GONE);
                        bean.setIsNeedResend(false);
                        notifyDataSetChanged();
                    }
                });
            }else{
                holder.resendBtn.setVisibility(View.GONE);
                holder.sendContent.setBackgroundResource(R.drawable.chat_send_bg);
                holder.sendContent.setTextColor(Color.rgb(255,255,255));
                holder.sendContent.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
            }

            Log.d(TAG,"----UserIconLocUri:"+ LibFACPersonalCenterHelper.getUserIconLocUri());
            // If the stored local icon path is empty, or its file cannot be decoded into a
            // drawable, the row falls back to loading the bean's avatar through the image loader.
            if (TextUtils.isEmpty(LibFACPersonalCenterHelper.getUserIconLocUri())){
                setIconView(holder,bean);
            }else{
                Drawable drawable = Drawable.createFromPath(LibFACPersonalCenterHelper.getUserIconLocUri());
                if (drawable == null) {
                    setIconView(holder,bean);
                }else{
                    holder.userIcon.setImageDrawable(drawable);
                }
            }
        } else {
            // Received rows load the sender's avatar when one is given. Otherwise they show the
            // bundled default icon directly.
            if (!TextUtils.isEmpty(bean.getAvatar())){
                setIconView(holder,bean);
            }else{
                Drawable d = mContext.getResources().getDrawable(R.drawable.default_personal_icon);
                holder.userIcon.setImageDrawable(d);
            }
            // The local user's own messages shown as received use the local nickname. Others use
            // the message's real name, and either one falls back to the placeholder name when
            // empty.
            setViewUserNameText(holder.fromUser,bean.getUid().equals(uid) ?
                    LibFACPersonalCenterHelper.getNickname() : bean.getRealname());
        }
        // The timestamp shows only when created is present and non-empty, and isShowTime allows
        // it.
        if (bean.getCreated() != null && !"".equals(bean.getCreated()) && isShowTime(position)){
            holder.sendTime.setVisibility(View.VISIBLE);
            holder.sendTime.setText(parseTime(beans.get(position).getCreated()));
        }else {
            holder.sendTime.setVisibility(View.GONE);
        }

        holder.sendContent.setText(beans.get(position).getContent());
    }

    // created is in seconds; show the time for the first message, or when the gap to the previous message is large enough
    private boolean isShowTime(int position){
        // Example: previous created 1000, current 1400 gives 400000 ms, which is over 300000, so
        // the time shows. A current value of 1200 gives 200000, so it is hidden. A non-numeric
        // value on either side also shows the time.
        if (position > 0){
            try {
                long lastTime = Long.parseLong(beans.get(position - 1).getCreated()) * 1000;
                long curTime = Long.parseLong(beans.get(position).getCreated())*1000;
                if ((curTime - lastTime) > TIME_SHOW_CONDITION){
                    return true;
                }
            } catch (NumberFormatException e) {
                return true;
            }
        }
        return position == 0;
    }

    private void setIconView(ViewHolder holder,CommentChatDetailBean bean) {

        Log.e(TAG,"userIconPath:"+bean.getAvatar());
        imageLoader.DisplayImage(bean.getAvatar(),holder.userIcon);
        // After a successful load, the whole list is refreshed so rows bind again with the loaded
        // image.
        imageLoader.setLoadListener(new ImageLoader.LoadListener() {
            @Override
            public void loadSuccess() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Seconds are multiplied by 1000 for Date and formatted by CommentUtils. A non-numeric value
     * yields an empty string.
     */
    private String parseTime(String time){
        String s = "";
        try {
            Date date = new Date(Long.parseLong(time)*1000);
            s = CommentUtils.parseTime(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Sent rows look up the progress bar and resend button, and received rows look up the user
     * name. The lookups not made for a type stay null, so bindView touches each one only for its
     * matching type.
     */
    class ViewHolder{
        TextView sendTime;
        TextView sendContent;
        ProgressBar sendProgress;
        TextView resendBtn;
        CircleImageView userIcon;
        TextView fromUser;

        ViewHolder(View v,int type){
            if (type == 1){
                sendProgress = (ProgressBar) v.findViewById(R.id.send_progress);
                resendBtn = (TextView) v.findViewById(R.id.resend);
            }else{
                fromUser = (TextView) v.findViewById(R.id.user_name);
            }
            userIcon = (CircleImageView) v.findViewById(R.id.user_icon);
            sendTime = (TextView) v.findViewById(R.id.send_time);
            sendContent = (TextView) v.findViewById(R.id.send_content);

        }

    }

    /**
     * A null or empty name is replaced by a fixed placeholder name.
     */
    private void setViewUserNameText(TextView tv,String str){
        tv.setText(TextUtils.isEmpty(str) ? "匿名" : str);
    }
}

/*
 * Fills a list of non-clickable comment rows from a list of comment beans. getView inflates a row
 * or reuses one, keeping its child views in a ViewHolder stored as the row's tag. bindView then
 * writes the author name, formatted time, source label and text, and starts an avatar load. One
 * image loader belongs to the adapter, and a successful load calls notifyDataSetChanged, which
 * redraws the rows. setData only swaps the list reference, so the caller must refresh the list
 * afterwards.
 */
package com.dralatro.yu.feekbackandcomment.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.bean.CommentDetailBean;
import com.dralatro.yu.feekbackandcomment.imagecache.ImageLoader;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    /**
     * One minute in milliseconds: 1000 * 60 = 60000.
     */
    public static final long UPDATE_TIME_SPAN = 1000 * 60;
    String uid;
    String realName;
    Context mContext;
    Handler handler;
    ImageLoader imageLoader;

    protected ArrayList<CommentDetailBean> data;
    private long lastUpdateTime;
    public CommentListAdapter(Context context, String uid, String realName, ArrayList<CommentDetailBean> data, Handler handler) {
        imageLoader = new ImageLoader(context,60,R.drawable.lib_fac_default_icon_color);
        mContext = context;
        this.uid = uid;
        this.realName = realName;
        this.data = data;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return (data != null ? data.size() : 0);
    }

    @Override
    public CommentDetailBean getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is past its end.
        return (data != null && position < data.size() ? data.get(position) : null);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so rows cannot be selected or clicked.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, R.layout.lib_fac_comment_item);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View v;
        ViewHolder holder;
        // Inflates only when no recycled row is offered. A reused row already has its ViewHolder
        // in its tag, so findViewById runs once per inflated row.
        if (convertView == null) {
            v =  LayoutInflater.from(mContext).inflate(resource, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        bindView(position, v, holder);
        return v;
    }

    private void bindView(int position, View v, ViewHolder viewHolder) {
        // Unlike getItem, this reads the list with no null or bounds check, so it relies on
        // getCount having limited the positions.
        List<CommentDetailBean> data = this.data ;
        CommentDetailBean bean = data.get(position);
        // If the comment's uid equals the adapter's uid, the current user's nickname from the
        // personal-center helper replaces the stored real name. The bean's uid must not be null.
        setViewUserNameText(viewHolder.userName,bean.getUid().equals(uid)?LibFACPersonalCenterHelper.getNickname(): bean.getRealname());
        setViewText(viewHolder.commentTime,parseTime(bean.getCreated()));
        String mc = bean.getMc();
        // The underscore form is checked first, so when both forms appear only the underscore one
        // is replaced by the fixed Chinese label. For example, "Dralatro_X" becomes that label
        // followed by "X".
        if (mc!=null&&mc.contains("Dralatro_")){
            mc = mc.replaceAll("Dralatro_","读书郎");
        }else if (mc!=null&&mc.contains("Dralatro ")){
            mc = mc.replaceAll("Dralatro ","读书郎");
        }
        // A null source leaves the field empty. Any other value gets a fixed "from" prefix.
        setViewText(viewHolder.mc,mc == null ? "" : "来自" + mc );
        setViewText(viewHolder.commentContent,bean.getContent());
        setIconView(viewHolder, bean);
        setViewText(viewHolder.mc,mc == null ? "" : "来自" + mc );
    }

    private void setViewUserNameText(TextView userName,String name){
        // A null or empty name shows a fixed anonymous placeholder.
        setViewText(userName,TextUtils.isEmpty(name)?"匿名":name);
    }

    private void setIconView(ViewHolder holder, CommentDetailBean bean) {
        imageLoader.DisplayImage(bean.getAvatar(), holder.userIcon);
        // Each bind replaces the loader's single listener. A later successful load triggers
        // notifyDataSetChanged, which rebinds the visible rows.
        imageLoader.setLoadListener(new ImageLoader.LoadListener() {
            @Override
            public void loadSuccess() {
                notifyDataSetChanged();
            }
        });
    }

    private void setViewText(TextView tv, String content){
        // A view missing from the row layout is skipped instead of causing a crash.
        if(tv != null){
            tv.setText(content);
        }
    }

    public void setData(ArrayList<CommentDetailBean> data) {
        this.data = data;
    }

    // "created" is in seconds since the epoch
    private String parseTime(String ms){
        String result = "";
        try {
            // Seconds times 1000 gives milliseconds, so "1500000000" becomes 1500000000000. A null
            // or non-numeric string throws NumberFormatException, and the method then returns "".
            Date date = new Date(Long.parseLong(ms)*1000);
            result = CommentUtils.getTimeFormatText(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    class ViewHolder {
        public com.android.volley.toolbox.ImageLoader.ImageContainer imageRequest;
        TextView commentContent;
        TextView userName;
        TextView commentTime;
        TextView mc;
        ImageView userIcon;

        ViewHolder(View v) {
            commentContent = (TextView) v.findViewById(R.id.comment_content);
            userName = (TextView) v.findViewById(R.id.user_name);
            commentTime = (TextView) v.findViewById(R.id.comment_time);
            mc = (TextView) v.findViewById(R.id.from_mc);
            userIcon = (ImageView) v.findViewById(R.id.user_icon);
        }
    }
}

/*
 * Shows a list of messages in a single row layout, each row holding a title, a formatted time and
 * a "new" marker coloured by the message's isNew value. The data list is held by reference and may
 * be null, which counts as zero rows. changeData swaps in a new list and refreshes, and getData
 * returns the list currently shown.
 */
package com.dralatro.yu.feekbackandcomment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatro.yu.feekbackandcomment.R;
import com.dralatro.yu.feekbackandcomment.bean.MsgBean;
import com.dralatro.yu.feekbackandcomment.util.CommentUtils;

import java.util.ArrayList;

public class MsgAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given, not copied. Edits made through getData appear once the
     * adapter is refreshed.
     */
    protected ArrayList<MsgBean> data;
    Context mContext;

    public MsgAdapter(Context context) {
        this(null, context);
    }

    public MsgAdapter(ArrayList<MsgBean> data,Context context){
        this.data = data;
        mContext = context;
    }


    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list or the position is past its end.
        return data != null && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position,convertView,parent,R.layout.lib_fac_msg_item);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {
        View v;
        ViewHolder holder;
        // A null convertView inflates a new row and stores its holder in the tag. Otherwise the
        // recycled row and its holder are reused.
        if (convertView == null){
            v = LayoutInflater.from(mContext).inflate(resource,parent,false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }else{
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        bindView(position,v,holder);

        return v;
    }

    private void bindView(int position, View v, ViewHolder holder) {
        MsgBean bean = data.get(position);
        // time is in seconds; append "000" to get milliseconds
        try {
            // If the time is not numeric, the view is cleared.
            setViewText(holder.time, CommentUtils.parseTime(Long.parseLong(bean.getTime()+"000")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Example: "1500000000" becomes "1500000000000" milliseconds. A null time becomes
            // "null000", which fails parsing and clears the view.
            setViewText(holder.time, "");
        }
        // The title colour is reset on every bind so a recycled row shows black text.
        holder.title.setTextColor(Color.BLACK);
        setViewText(holder.title,bean.getTitle());
        // Only an isNew value of 1 uses the highlight colour. Every other value uses grey.
        if (bean.getIsNew() == 1){
            holder.isNew.setTextColor(mContext.getResources().getColor(R.color.actionbar_bg));
        }else{
            holder.isNew.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        }
    }
    /**
     * Null TextViews are skipped, for rows whose layout lacks one of the looked-up ids.
     */
    private void setViewText(TextView tv, CharSequence content){
        if (tv != null){
            tv.setText(content);
        }
    }

    class ViewHolder{
        TextView title;
        TextView time;
        TextView isNew;
        ViewHolder(View v){
            title = (TextView) v.findViewById(R.id.msg_item_title);
            time = (TextView) v.findViewById(R.id.msg_item_time);
            isNew = (TextView) v.findViewById(R.id.msg_is_new);
        }
    }

    /**
     * The new list replaces the old one, null included, and the rows refresh right away.
     */
    public void changeData(ArrayList<MsgBean> data){
        this.data = data;
        notifyDataSetChanged();
    }
    public ArrayList<MsgBean> getData(){
        return data;
    }
}

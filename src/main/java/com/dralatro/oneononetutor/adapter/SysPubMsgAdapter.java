/*
 * Lists public system messages in the same row layout as the private message list, showing type
 * label, time and text. There is no read state; the label colour depends only on the command code.
 * Each row's item_parent holds its MessagePublicDetailBean as a tag and the adapter's click
 * listener, attached once when the row is inflated, so the listener must be set before the list
 * creates rows. Data comes from the constructor or setData and is kept by reference.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.bean.BaseMessageDetailBean;
import com.dralatro.oneononetutor.bean.MessagePublicDetailBean;

import java.util.List;

public class SysPubMsgAdapter extends TutorBaseAdapter {

    private Context mContext;
    private List<MessagePublicDetailBean> mList;
    private LayoutInflater mInflater;

    public SysPubMsgAdapter(Context context, List<MessagePublicDetailBean> mList) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
    }

    public void setData(List<MessagePublicDetailBean> sysMsgDetailBeans) {
        this.mList = sysMsgDetailBeans;
        notifyDataSetChanged();
    }

    public List<MessagePublicDetailBean> getData() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null; negative positions still throw from the list.
        return (mList == null || mList.size() <= position) ? null
                : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent,
                R.layout.adapter_sys_msg_item);
    }

    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself; parent only
            // supplies layout params.
            view = mInflater.inflate(resource, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        bindView(position, view, holder);

        return view;
    }


    private void bindView(int position, View view, ViewHolder holder) {
        // Styling runs before the label text is set.
        setTypeStyle(holder.type, mList.get(position));
        setViewText(holder.type, mList.get(position).getMessageCmdName());
        // The creation time is shown exactly as the bean's string, without any date formatting.
        setViewText(holder.time, mList.get(position).getCreateDateTime());
        setViewText(holder.content, mList.get(position).getMessageText());

        holder.setState(mList.get(position));
    }


    /**
     * Only "603" (blue) and "604" (red) set a background; for any other code this method does
     * nothing.
     */
    private void setTypeStyle(TextView tv, BaseMessageDetailBean bean) {
        if("603".equals(bean.getMessageCmd())) {
            tv.setBackgroundResource(R.drawable.shape_radius3_blue);
        } else if("604".equals(bean.getMessageCmd())) {
            tv.setBackgroundResource(R.drawable.shape_radius3_red);
        }
    }

    class ViewHolder {
        @InjectView(R.id.type)
        TextView type;
        @InjectView(com.jit.video.R.id.time)
        TextView time;
        @InjectView(R.id.content)
        TextView content;
        @InjectView(R.id.item_parent)
        View item_parent;

        /**
         * The listener is captured at inflation, so later calls to setItemvClickListener do not
         * reach rows already built.
         */
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            if (item_parent != null) {
                item_parent.setOnClickListener(getItemClickListener());
            }
        }

        /**
         * The bean on the tag is what the click listener receives through the view.
         */
        public void setState(MessagePublicDetailBean bean) {
            item_parent.setTag(bean);
        }
    }

    private void setViewText(TextView tv, String text) {
        tv.setText(text);
    }

    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Call this before the list inflates rows; the ViewHolder constructor reads it only once.
     */
    public void setItemvClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private View.OnClickListener itemClickListener;
}

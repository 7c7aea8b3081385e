/*
 * Lists system messages as rows showing a type label, a formatted date and the message text. Read
 * messages get a gray label and gray text; unread ones get black text and a label colour picked by
 * message command code. Each row's item_parent carries its MessageDetailBean as a tag together
 * with the adapter's click listener, so one listener can tell which message was tapped. That
 * listener is attached when a row is inflated, so setItemvClickListener must be called before rows
 * are created.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.bean.BaseMessageDetailBean;
import com.dralatro.oneononetutor.bean.MessageDetailBean;
import com.dralatro.oneononetutor.util.SquareTimeUtils;

import java.util.List;

public class SysMsgAdapter extends TutorBaseAdapter {

    private Context mContext;
    private List<MessageDetailBean> mList;
    private LayoutInflater mInflater;

    public SysMsgAdapter(Context context, List<MessageDetailBean> mList) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
    }

    public void setData(List<MessageDetailBean> sysMsgDetailBeans) {
        this.mList = sysMsgDetailBeans;
        notifyDataSetChanged();
    }

    public List<MessageDetailBean> getData() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing; a negative position still
        // reaches the list and throws.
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

    /**
     * Inflates with parent so the row's layout params resolve, but attachToRoot is false because
     * the list view adds the row itself.
     */
    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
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

    /**
     * Every field is rebound on each call because reused rows still hold the previous message's
     * values.
     */
    private void bindView(int position, View view, ViewHolder holder) {
        setViewText(holder.type, mList.get(position).getMessageCmdName());
        setViewText(holder.time, SquareTimeUtils.getDateStr(mContext, mList.get(position).getCreateDateTime()));
        setViewText(holder.content, mList.get(position).getMessageText());
        holder.setState(mList.get(position));

        // Both branches set the label background and the text colour, so a reused row never keeps
        // the style of the message it showed before.
        if (mList.get(position).isRead()) {
            holder.type.setBackgroundResource(R.drawable.shape_radius3_gray);
            holder.content.setTextColor(mContext.getResources().getColor(com.dralatro.login.R.color.gray_text));
        } else {
            setTypeStyle(holder.type, mList.get(position));
            holder.content.setTextColor(Color.BLACK);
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
         * The listener is read only here, once per inflated row; setting a new one later does not
         * reach rows that already exist.
         */
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            if (item_parent != null) {
                item_parent.setOnClickListener(getItemClickListener());
            }
        }

        /**
         * Tags the clickable parent with the bean so the click listener can read the message.
         */
        public void setState(MessageDetailBean bean) {
            item_parent.setTag(bean);
        }
    }
    /**
     * Maps the command code to a label colour: "604" blue, "603" red, "602" green, and "601", any
     * other code, or null orange. The constant is the receiver of equals, so a null code is safe.
     */
    private void setTypeStyle(TextView tv, BaseMessageDetailBean bean) {
        if("604".equals(bean.getMessageCmd())
                ) {
            tv.setBackgroundResource(R.drawable.shape_radius3_blue);
        } else if("603".equals(bean.getMessageCmd())
                ) {
            tv.setBackgroundResource(R.drawable.shape_radius3_red);
        } else if("602".equals(bean.getMessageCmd())
                ) {
            tv.setBackgroundResource(R.drawable.shape_radius3_green);
        } else if("601".equals(bean.getMessageCmd())) {
            tv.setBackgroundResource(R.drawable.shape_radius3_orange);
        } else {
            tv.setBackgroundResource(R.drawable.shape_radius3_orange);
        }
    }

    private void setViewText(TextView tv, String text) {
        tv.setText(text);
    }

    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Store the listener before the list builds rows; see the ViewHolder constructor.
     */
    public void setItemvClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private View.OnClickListener itemClickListener;
}

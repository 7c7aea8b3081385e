/*
 * Turns a list of recharge records into list rows. getView reuses rows through a ViewHolder kept
 * in each row's tag and fills four text fields from the item at that position. The list is read on
 * every call rather than copied.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.bean.RechargeHistoryList;

import java.util.List;

/**
 * Rows of the recharge history: goods, coins, price with the way it was paid, and the payment
 * time. The list is the caller's own; it calls notifyDataSetChanged after changing it.
 */
public class RechargeHistoryAdapter extends BaseAdapter {

    /**
     * Pay type codes read from the record; any other value gets no label.
     */
    private static final int PAY_TYPE_ALIPAY = 1;
    private static final int PAY_TYPE_WECHAT = 2;

    private Context mContext;
    private List<RechargeHistoryList> mList;

    public RechargeHistoryAdapter(Context context, List<RechargeHistoryList> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public RechargeHistoryList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is recycled; a recycled row brings its holder in
        // the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_recharge_history_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.recharge_history_name);
            holder.coin = (TextView) convertView.findViewById(R.id.recharge_history_coin);
            holder.time = (TextView) convertView.findViewById(R.id.recharge_history_time);
            holder.price = (TextView) convertView.findViewById(R.id.recharge_history_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeHistoryList item = getItem(position);
        holder.name.setText(item.getGoods_name());
        // A record with 100 coins shows "+100" followed by the coin word.
        holder.coin.setText("+" + item.getGoodsCoin() + " 金币");
        // An order that was never paid has no payment time.
        holder.time.setText(TextUtils.isEmpty(item.getPaymentDateTime()) ? "未支付" : item.getPaymentDateTime());
        String payType = item.getPayType() == PAY_TYPE_ALIPAY ? "支付宝"
                : item.getPayType() == PAY_TYPE_WECHAT ? "微信支付" : "";
        // Price, a space, then the pay label; price 30 with type 2 shows ¥30 and the second label,
        // while an unknown type leaves the price with a trailing space.
        holder.price.setText("¥" + item.getGoodsNnitPrice() + " " + payType);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView coin;
        TextView time;
        TextView price;
    }
}

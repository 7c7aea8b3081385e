/*
 * Builds a row with a name label, a description label and a recharge button from an inflated
 * layout. It forwards text, tag and click listener to those children. Each setter checks its child
 * for null, so a missing view id is ignored rather than failing.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

/**
 * 充值商品列表的底部充值视图，显示商品名称，名称描述，充值按钮
 */
public class DiscardRechargeView extends FrameLayout{
    TextView goodsName;
    TextView goodsDec;
    Button recharge;
    public DiscardRechargeView(Context context) {
        super(context);
        init();
    }

    /**
     * The inflated layout fills the width and wraps its height. With only a Context constructor,
     * this row can't be inflated from XML.
     */
    private void init() {
        this.setBackgroundResource(R.drawable.bottom_divide_line);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.discard_recharge_view,null,false);
        goodsName = (TextView) view.findViewById(R.id.goods_name);
        goodsDec = (TextView) view.findViewById(R.id.goods_dec);
        recharge = (Button) view.findViewById(R.id.recharge);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view,params);
    }
    public void setText(String name,String dec){
        if(goodsName!=null){
            goodsName.setText(name);
        }
        if(goodsDec!=null){
            goodsDec.setText(dec);
        }
    }
    /**
     * The tag is copied onto the button because the click listener receives the button, not this
     * row, as its View. That way v.getTag() there yields the row's tag.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if(recharge!=null){
            recharge.setTag(tag);
        }

    }

    /**
     * 给充值按钮设置点击事件，在外边处理充值逻辑
     */
    public void setRechargeOnClickListener(OnClickListener onClickListener){
        if(recharge!=null){
            recharge.setOnClickListener(onClickListener);
        }
    }
}

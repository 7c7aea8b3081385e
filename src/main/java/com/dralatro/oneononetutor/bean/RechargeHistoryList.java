/*
 * One recharge-history record, which Gson fills field by field from F_-prefixed JSON keys. Every
 * value except the payment type is kept as the raw string the server sent, so amounts, prices and
 * timestamps are neither parsed nor checked here. The getters and setters only pass values
 * through, and toString prints all eleven fields.
 */
package com.dralatro.oneononetutor.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RechargeHistoryList {

    /**
     * Trade number from F_trade_no. It is declared apart from the other fields but is mapped and
     * printed the same way.
     */
    @Expose
    @SerializedName("F_trade_no")
    private String tradeNo;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    /**
     * Coin amount as text, e.g. "100". Callers that need a number must parse it and handle a null
     * or non-numeric value themselves.
     */
    @Expose
    @SerializedName("F_goods_coin")
    private String goodsCoin;
    @Expose
    @SerializedName("F_goods_desc")
    private String goodsDesc;
    @Expose
    @SerializedName("F_goods_id")
    private String goodsId;
    @Expose
    @SerializedName("F_goods_name")
    private String goods_name;
    @Expose
    @SerializedName("F_goods_unit")
    private String goodsUnit;
    /**
     * Unit price, kept as text like the other amounts.
     */
    @Expose
    @SerializedName("F_goods_unit_price")
    private String goodsNnitPrice;
    /**
     * Read as an int, so a missing F_pay_type leaves 0, and a value that is not a number makes
     * Gson fail the parse.
     */
    @Expose
    @SerializedName("F_pay_type")
    private int payType;
    /**
     * Date-time strings are stored exactly as received; no format is assumed here.
     */
    @Expose
    @SerializedName("F_payment_datetime")
    private String paymentDateTime;
    @Expose
    @SerializedName("F_refund_datetime")
    private String refundDateTime;
    /**
     * Refund status is also plain text rather than an enum, so any value the server sends is
     * accepted.
     */
    @Expose
    @SerializedName("F_refund_status")
    private String refundStatus;

    public String getGoodsCoin() {
        return goodsCoin;
    }

    public void setGoodsCoin(String goodsCoin) {
        this.goodsCoin = goodsCoin;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoodsUnit() {
        return goodsUnit;
    }

    public void setGoodsUnit(String goodsUnit) {
        this.goodsUnit = goodsUnit;
    }

    public String getGoodsNnitPrice() {
        return goodsNnitPrice;
    }

    public void setGoodsNnitPrice(String goodsNnitPrice) {
        this.goodsNnitPrice = goodsNnitPrice;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPaymentDateTime() {
        return paymentDateTime;
    }

    public void setPaymentDateTime(String paymentDateTime) {
        this.paymentDateTime = paymentDateTime;
    }

    public String getRefundDateTime() {
        return refundDateTime;
    }

    public void setRefundDateTime(String refundDateTime) {
        this.refundDateTime = refundDateTime;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    @Override
    public String toString() {
        // tradeNo is printed last, although it is declared first.
        return "RechargeHistoryList{" +
                "goodsCoin='" + goodsCoin + '\'' +
                ", goodsDesc='" + goodsDesc + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", goodsUnit='" + goodsUnit + '\'' +
                ", goodsNnitPrice='" + goodsNnitPrice + '\'' +
                ", payType=" + payType +
                ", paymentDateTime='" + paymentDateTime + '\'' +
                ", refundDateTime='" + refundDateTime + '\'' +
                ", refundStatus='" + refundStatus + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                '}';
    }
}

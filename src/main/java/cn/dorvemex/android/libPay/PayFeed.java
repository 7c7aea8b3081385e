package cn.dorvemex.android.libPay;

/**
 * What one payment is for: who pays (uid and token), which goods (type = goods id) and how many
 * (unit), and the app package that signs the request.
 */
public class PayFeed {

    private String token;
    private String uid;
    private String type;
    private String pkg;
    private int unit = 1;

    public PayFeed() {
    }

    public PayFeed(String token, String uid, String goodsId, String pkg) {
        this.token = token;
        this.uid = uid;
        this.type = goodsId;
        this.pkg = pkg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getUnit() {
        return unit;
    }
}

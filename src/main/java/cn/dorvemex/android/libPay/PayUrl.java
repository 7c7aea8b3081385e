package cn.dorvemex.android.libPay;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

public class PayUrl {

    /**
     * The recharge server. MainApplication sets ServerAddressFactory to the app's server type at
     * start, so its builder already answers for serverType.
     */
    public static String getPayAdrrHost(int serverType) {
        return ServerAddressFactory.getBuilder().getRechargeHttpServer();
    }
}

package cn.dorvemex.android.libPay.ali;

import android.util.Base64;

import com.github.gallerio.log4android.LogManager;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of Alipay order strings: SHA1withRSA over the UTF-8 bytes with a Base64 PKCS#8
 * private key, the signature in Base64.
 */
public class SignUtils {
    private static final String TAG = "SignUtils";
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * The signature, or "" when the key is no usable private key (the order then goes to Alipay
     * unsigned and is refused there).
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogManager.e(TAG, e);
            return "";
        }
    }
}

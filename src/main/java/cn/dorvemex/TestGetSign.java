/*
 * Returns the digest that MD5.getMessageDigest computes from the first signing certificate of the
 * running app's own package. It returns null if the package manager cannot find that package.
 */
package cn.dorvemex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import net.sourceforge.simcpux.MD5;

public class TestGetSign {

    public static String getApkSign(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);

            Signature[] signatures = pi.signatures;
            // Concatenating with "" turns the digest result into a String.
            return "" + MD5.getMessageDigest(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}

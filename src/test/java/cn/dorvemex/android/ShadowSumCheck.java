package cn.dorvemex.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Tests begin behind the authenticity check: this shadow, in the tests alone, answers that it passed. */
@Implements(SumCheck.class)
public class ShadowSumCheck {

    @Implementation
    public static boolean GetCheckResult(Object context) {
        return true;
    }
}

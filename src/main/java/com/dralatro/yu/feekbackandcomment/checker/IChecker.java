/*
 * Single entry point every checker implements to begin an update check.
 */
package com.dralatro.yu.feekbackandcomment.checker;

import android.content.Context;

public interface IChecker {
    void startCheckUpdate(Context context);
}

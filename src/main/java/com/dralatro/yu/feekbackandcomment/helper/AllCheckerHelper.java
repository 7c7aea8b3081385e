/*
 * Starts up to three background update checks, for feedback, comments and system messages, and
 * reports each result to one shared listener tagged with its type. For each type, a checker is
 * built, given a callback and started, in that order, only when checkType is null or contains that
 * type's tag. stopCheckUpdate then stops whichever checkers were built. The static isNeedUpdate
 * methods answer from flags already cached by CacheDataUtils and start no check.
 */
package com.dralatro.yu.feekbackandcomment.helper;

import android.content.Context;
import android.text.TextUtils;

import com.dralatro.personcenter.LibFACPersonalCenterHelper;
import com.dralatro.yu.feekbackandcomment.checker.CommentUpdateChecker;
import com.dralatro.yu.feekbackandcomment.checker.FeedbackUpdateChecker;
import com.dralatro.yu.feekbackandcomment.checker.MsgChecker;
import com.dralatro.yu.feekbackandcomment.checker.SimpleCheckFinish;
import com.dralatro.yu.feekbackandcomment.data.App;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;

public class AllCheckerHelper {

    /**
     * Only the feedback checker uses this; when it is null or empty, the feedback checker is built
     * with its no-argument constructor instead.
     */
    String teacherId;
    /**
     * Null means all three types are checked. Otherwise each tag is matched as a substring, so
     * "feedback,info" runs the feedback and message checks but not the comment check.
     */
    private String checkType;

    FeedbackUpdateChecker fChecker;
    CommentUpdateChecker cChecker;
    MsgChecker mChecker;
    private AllCheckFinishListener allCheckFinishListener;
    public static final String TYPE_FEEDBACK = "feedback";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_MSG = "info";

    public AllCheckerHelper() {
    }

    public AllCheckerHelper(String teacherId) {
        this.teacherId = teacherId;
    }

    /**
     * Each callback reads allCheckFinishListener when its result arrives, not when the check
     * starts. A listener set after this call still gets later results, and results that arrive
     * while it is null are dropped.
     */
    public void startCheckUpdate(final Context context) {
        if ((checkType == null) || checkType.contains(TYPE_FEEDBACK)) {
            fChecker = TextUtils.isEmpty(teacherId) ? new FeedbackUpdateChecker() : new FeedbackUpdateChecker(teacherId);
            fChecker.setCheckFinishListener(new SimpleCheckFinish() {
                @Override
                public void checkFinish(boolean hasNewMessage) {
                    if (allCheckFinishListener == null) {
                        return;
                    }
                    allCheckFinishListener.checkFinish(hasNewMessage, TYPE_FEEDBACK);
                }
            });
            fChecker.startCheckUpdate(context);
        }
        if ((checkType == null) || checkType.contains(TYPE_COMMENT)) {
            cChecker = new CommentUpdateChecker();
            cChecker.setCheckFinishListener(new SimpleCheckFinish() {
                @Override
                public void checkFinish(boolean hasNewMessage) {
                    if (allCheckFinishListener == null) {
                        return;
                    }
                    allCheckFinishListener.checkFinish(hasNewMessage, TYPE_COMMENT);
                }
            });
            cChecker.startCheckUpdate(context);
        }

        if ((checkType == null) || checkType.contains(TYPE_MSG)) {
            mChecker = new MsgChecker();
            mChecker.setCheckFinishListener(new SimpleCheckFinish() {
                @Override
                public void checkFinish(boolean hasNewMessage) {
                    if (allCheckFinishListener == null) {
                        return;
                    }
                    allCheckFinishListener.checkFinish(hasNewMessage, TYPE_MSG);
                }
            });
            mChecker.startCheckUpdate(context);
        }
    }

    public void setAllCheckFinishListener(AllCheckFinishListener allCheckFinishListener) {
        this.allCheckFinishListener = allCheckFinishListener;
    }

    public interface AllCheckFinishListener {
        void checkFinish(boolean hasNewMessage, String type);
    }

    /**
     * A checker field stays null for any type that was never started, so the null checks let this
     * run before, or without, startCheckUpdate.
     */
    public void stopCheckUpdate() {
        if (fChecker != null) {
            fChecker.stop();
        }

        if (cChecker != null) {
            cChecker.stop();
        }

        if (mChecker != null) {
            mChecker.stop();
        }
    }

    public void setCheckType(String type) {
        checkType = type;
    }

    @Deprecated
    public static boolean isNeedUpdateFeedback() {
        return CacheDataUtils.getNeedFeedbackUpdate(App.getContext(), LibFACPersonalCenterHelper.getUID());
    }

    /**
     * Uses the application context and the signed-in user's id; the three-argument form reads the
     * cached flag for any uid passed in.
     */
    public static boolean isNeedUpdateFeedback(Context context) {
        return CacheDataUtils.getNeedFeedbackUpdate(context.getApplicationContext(), LibFACPersonalCenterHelper.getUID());
    }

    public static boolean isNeedUpdateFeedback(Context context, String uid) {
        return CacheDataUtils.getNeedFeedbackUpdate(context.getApplicationContext(), uid);
    }

    @Deprecated
    public static boolean isNeedUpdateComment() {
        return CacheDataUtils.getNeedCommentUpdate(App.getContext());
    }

    /**
     * Unlike feedback, the comment and message flags are read without a uid.
     */
    public static boolean isNeedUpdateComment(Context context) {
        return CacheDataUtils.getNeedCommentUpdate(context.getApplicationContext());
    }

    @Deprecated
    public static boolean isNeedUpdateInfo() {
        return CacheDataUtils.getMsgUpdate(App.getContext());
    }


    public static boolean isNeedUpdateInfo(Context context) {
        return CacheDataUtils.getMsgUpdate(context.getApplicationContext());
    }

}

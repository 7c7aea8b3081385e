/*
 * Base for write listeners that turn whiteboard pen events into outgoing commands. It holds the
 * Handler used for timed work, the user type with its string form, and a stroke flag. ignoreEvent
 * gives subclasses a repeat filter by remembering the previous event's fields. start, recycle and
 * the send methods are left to subclasses, and the setters return this so calls can be chained.
 */
package com.dralatro.tutor.whiteboard.widget.iml;

import android.os.Handler;

import com.dralatro.eden.writePlate.IWriteListener;
import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.tutor.whiteboard.data.UserType;

public abstract class AbsRunTimeAction implements IWriteListener {

    private final String TAG = "AbsRunTimeAction";

    protected Handler mHandler;
    /**
     * Recomputed only inside setUserType via UserType.getResult, so this default is not derived
     * from the userType default below.
     */
    protected String strUserType = "0";

    public AbsRunTimeAction() {

    }

    public Handler getHandler() {
        return mHandler;
    }

    public AbsRunTimeAction setHandler(Handler handler) {
        mHandler = handler;
        return this;
    }

    /**
     * Defaults to User until setUserType is called.
     */
    private UserType userType  = UserType.User;

    public UserType getUserType() {
        return userType;
    }

    public AbsRunTimeAction setUserType(UserType userType) {

        this.userType = userType;
        strUserType = UserType.getResult(userType);

        return this;
    }


    public abstract void start();

    public abstract void recycle();

    @Override
    public abstract void onAction(WritePoint hp);

    @Override
    public abstract void onScroll(float offset);

    /**
     * When set, pressure must also match for ignoreEvent to treat an event as a repeat.
     */
    private boolean enableStroke = false;

    public boolean isEnableStroke() {
        return enableStroke;
    }

    public void setEnableStroke(boolean enableStroke) {
        this.enableStroke = enableStroke;
    }

    /**
     * The previous event's values. Action and color are kept as float, so the int arguments are
     * compared after widening.
     */
    protected float lastOffset;
    protected float lastAction;
    protected float lastColor;
    protected float lastPressure;
    float lastX;
    float lastY;

    /**
     * Returns true when offset, action, color, x and y all equal those of the previous call, plus
     * pressure if stroke is enabled. The stored values are overwritten on every call, whether or
     * not the event is dropped, so each event is compared only with the one just before it.
     */
    protected boolean ignoreEvent(float offset, int actionNow, int colorNow,
                                  float x, float y, float pressure) {

        boolean isEquals =
                lastOffset == offset && actionNow == lastAction && colorNow == lastColor
                        && x == lastX
                        && y == lastY;
        if (enableStroke) isEquals &= lastPressure == pressure;

        lastOffset = offset;
        lastAction = actionNow;
        lastColor  = colorNow;
        lastPressure = pressure;
        lastX = x;
        lastY = y;
        return isEquals;
    }

    public abstract void sendImageBuffer(Object picName, Object width, Object height);

    public abstract void sendImageBuffer(String picName, float worldWidth, float worldHeight,
                                         int Offset, int type);

    public abstract void sendSCRJump(int offset);

    public abstract void sendPenChange(float width, int color);

    /**
     * 发送禁用/启用写的指令
     * @param isEnable true 允许写，false反之.
     */
    public abstract void sendEnableWrite(boolean isEnable);



}

/*
 * Base for write listeners that forward whiteboard events. It holds an optional Handler, the user
 * type and its string form, and the stroke flag. ignoreEvent keeps the last event's fields so that
 * a point identical to the one before it can be dropped. Subclasses do the sending and the
 * listener callbacks.
 */
package com.dralatro.tutor2.whiteboard.widget.iml;

import android.os.Handler;

import com.dralatro.eden.writePlate.IWriteListener;
import com.dralatro.eden.writePlate.feeds.WritePoint;
import com.dralatro.tutor2.whiteboard.data.UserType;

/**
 * RunTimeActionListener 实现类的父类
 */

public abstract class AbsRunTimeAction implements IWriteListener{

    private final String TAG = "AbsRunTimeAction";
    protected Handler mHandler;
    /**
     * Kept in step with userType only through setUserType. Until that is called it stays "0".
     */
    protected String strUserType = "0";
    private UserType userType = UserType.User;

    private boolean enableStroke = false;

    public AbsRunTimeAction() {
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Sends messages by the Handler, 若注册则用于子线程分发消息, 否则线性执行
     *
     * @param handler Handler
     */
    public AbsRunTimeAction setHandler(Handler handler) {
        // Returns this so setters can be chained.
        mHandler = handler;
        return this;
    }

    public UserType getUserType() {
        return userType;
    }

    /**
     * 用户类型
     *
     * @param userType 用户化类型
     */
    public AbsRunTimeAction setUserType(UserType userType) {
        this.userType = userType;
        strUserType = UserType.getResult(userType);
        return this;
    }

    public boolean isEnableStroke() {
        return enableStroke;
    }

    /**
     * 是否使用笔锋
     *
     * @param enableStroke true 使用笔锋技术
     */
    public void setEnableStroke(boolean enableStroke) {
        this.enableStroke = enableStroke;
    }

    /**
     * 是否过滤本次消息 1. 相同的滚动轴位置 2. 相同的坐标数据 3. 相同的操作 (笔/橡皮擦/恢复) 4. 相同的颜色 5. 使用笔锋时相同的压力
     *
     * @param offsetYRate
     *             offsetYRate
     * @param action
     *             action
     * @param color
     *             color
     * @param dstAxisPosX
     *             x position
     * @param dstAxisPosY
     *             y position
     * @param pressure           压力
     * @return boolean
     */
    protected boolean ignoreEvent(float offsetYRate, int action, int color, String dstAxisPosX, String dstAxisPosY, float pressure) {
        boolean checkPress;
        // On the first call lastX is null, so equals returns false and the event is never ignored.
        boolean ignore = lastOffset == offsetYRate && action == lastAction && color == lastColor && dstAxisPosX.equals(lastX) && dstAxisPosY.equals(lastY);
        // Pressure counts only in stroke mode. Otherwise two points that differ only in pressure
        // count as duplicates.
        if (enableStroke) {
            checkPress = lastPressure == pressure;
            ignore &= checkPress;
        }
        // The stored values are updated even when the event is ignored, so each call compares
        // against the call just before it.
        lastOffset = offsetYRate;
        lastAction = action;
        lastColor = color;
        lastPressure = pressure;

        lastX = dstAxisPosX;
        lastY = dstAxisPosY;

        return ignore;
    }

    /**
     * Float fields. The int action and color are widened to float when stored and compared.
     */
    protected float lastAction, lastColor, lastOffset, lastPressure;
    String lastX, lastY;

    public abstract void start();


    public abstract void sendImageBuffer(Object info, Object wp, Object lp);

    /**
     * 停止自动发送消息的功能, 用于子线程自动发送消息的方式
     */
    public abstract void recycle();

    public abstract void sendSCRJump(int current);

    public abstract void sendEnableWrite(boolean enable);


    @Override
    public abstract void onAction(WritePoint wp);

    @Override
    public abstract void onScroll(float i);
}

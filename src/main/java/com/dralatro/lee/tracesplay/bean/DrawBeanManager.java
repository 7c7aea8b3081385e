/*
 * Owns two DrawBean instances, one for the user and one for the teacher, and sets up both with the
 * same view size and FingerPaint's default paint.
 */
package com.dralatro.lee.tracesplay.bean;

import com.dralatro.lee.tracesplay.widget.FingerPaint;

public class DrawBeanManager {

    private DrawBean userDrawBean = new DrawBean();
    private DrawBean teacherDrawbean = new DrawBean();

    /**
     *
     * @param width   FingerPaint's width
     * @param height  FingerPaint's height
     */
    public void init(int width, int height) {
        userDrawBean.init(width, height);
        teacherDrawbean.init(width,height);
        // The size is stored in each bean before its paint is set from the width.
        FingerPaint.setDefaultPaint(userDrawBean,width);
        FingerPaint.setDefaultPaint(teacherDrawbean,width);
    }

    public DrawBean getTeacherDrawbean() {
        return teacherDrawbean;
    }

    /**
     * A bean set here is not set up unless init is called again afterwards.
     */
    public void setTeacherDrawbean(DrawBean teacherDrawbean) {
        this.teacherDrawbean = teacherDrawbean;
    }

    public DrawBean getUserDrawBean() {
        return userDrawBean;
    }

    public void setUserDrawBean(DrawBean userDrawBean) {
        this.userDrawBean = userDrawBean;
    }
}

/*
 * Two roles written as text: getResult gives '0' for Teacher and '1' otherwise, and ConvertType
 * maps only '0' back to Teacher, with any other text or null giving User.
 */
package com.dralatro.tutor.whiteboard.data;

/**
 * 用户类型，是学生还是老师
 */
public enum UserType {

    User,
    Teacher;

    public static String getResult(UserType type) {
        if (type == Teacher) {
            return "0";
        } else {
            return "1";
        }
    }

    public static UserType ConvertType(String data) {
        if (data != null && data.equalsIgnoreCase("0")) {
            return Teacher;
        } else {
            return User;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}

/*
 * Maps the wire code for a trace's sender: "0" means Teacher, while null or any other string means
 * User, and getResult writes the matching code back.
 */
package com.dralatro.tutor2.whiteboard.data;

public enum UserType {
    User,
    Teacher;

    public static String getResult(UserType type) {
        return type == Teacher ? "0" : "1";
    }

    public static UserType ConvertType(String str) {
        if (str == null) {
            return User;
        } else if (str.equalsIgnoreCase("0")) {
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

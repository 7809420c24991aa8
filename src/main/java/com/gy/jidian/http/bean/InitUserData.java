/*
 * Adds a list of UserFamilyInfo entries, stored by reference, to the user profile fields inherited
 * from UserInfo.
 */
package com.gy.jidian.http.bean;

import java.util.List;

public class InitUserData extends UserInfo{
    private List<UserFamilyInfo> userFamilyList;

    public List<UserFamilyInfo> getUserFamilyList() {
        return userFamilyList;
    }

    public void setUserFamilyList(List<UserFamilyInfo> userFamilyList) {
        this.userFamilyList = userFamilyList;
    }
}

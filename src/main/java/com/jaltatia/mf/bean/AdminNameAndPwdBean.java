/*
 * Holds an admin name and password pair that is fixed at construction and read only through
 * getters, with no setters.
 */
package com.jaltatia.mf.bean;

public class AdminNameAndPwdBean {
    private String mAdminName;
    private String mAdminPwd;

    public AdminNameAndPwdBean(String name, String pwd) {
        mAdminName = name;
        mAdminPwd = pwd;
    }

    public String getAdminName() {
        return mAdminName;
    }

    public String getAdminPwd() {
        return mAdminPwd;
    }


}

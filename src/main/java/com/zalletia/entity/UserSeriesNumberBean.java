/*
 * Data bean holding an integer user series number, extending BaseBean with a getter and setter.
 */
package com.zalletia.entity;

/**
 * 用户序列号
 *
 */
public class UserSeriesNumberBean extends BaseBean {

    protected int userSeriesNumber;

    public int getUserSeriesNumber() {
        return userSeriesNumber;
    }

    public void setUserSeriesNumber(int userSeriesNumber) {
        this.userSeriesNumber = userSeriesNumber;
    }
}

/*
 * Common fields of a server reply, filled by the parse classes. Both ints default to 0, so an
 * unset ret reads as success under the 0-means-success rule.
 */
package com.zalletia.entity;

/**
 * 服务器返回的基本结果：ret 为 0 表示成功，msg 为提示信息
 *
 */
public class BaseBean {

    protected int ret;
    protected String msg;
    protected int errcode;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}

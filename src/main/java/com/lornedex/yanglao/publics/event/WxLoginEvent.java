/*
 * Holds a WeChat login result: the returned code and an error code.
 */
package com.lornedex.yanglao.publics.event;

public class WxLoginEvent {
    public String code;
    public int errCode;

    public WxLoginEvent(String code, int errCode) {
        this.code = code;
        this.errCode = errCode;
    }
}

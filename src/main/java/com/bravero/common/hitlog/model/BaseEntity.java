/*
 * Gson fills errno from the reply body, and if the body lacks it, errno keeps 0.
 */
package com.bravero.common.hitlog.model;

/**
 * 日志服务器的返回，errno 为 0 表示成功
 */
public class BaseEntity {
    private int errno;

    public int getErrno() {
        return errno;
    }

    @Override
    public String toString() {
        return "BaseEntity{errno=" + errno + "}";
    }
}

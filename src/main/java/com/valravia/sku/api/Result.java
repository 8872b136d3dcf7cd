/*
 * Holds a reply's code, message and typed payload; code and msg have setters, data only a getter,
 * and the boxed code stays null until set.
 */
package com.valravia.sku.api;

/**
 * The server's answer: code, msg and the data.
 */
public class Result<T> {
    public static final int CODE_SUCCESS = 0;

    private Integer code;
    private String msg;
    private T data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }
}

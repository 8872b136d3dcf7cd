/*
 * Error constants, each pairing a code with a message that ResultUtil.error copies into a Result.
 */
package com.valravia.sku.enums;

public enum ResultEnum {
    UNKOWN_ERROR(-1, "未知错误");

    private Integer code;
    private String msg;

    ResultEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

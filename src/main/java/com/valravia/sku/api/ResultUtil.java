/*
 * Builds error replies from ResultEnum values.
 */
package com.valravia.sku.api;

import com.valravia.sku.enums.ResultEnum;

public final class ResultUtil {

    private ResultUtil() {
    }

    /**
     * Copies the enum's code and msg; data stays null.
     */
    public static Result error(ResultEnum resultEnum) {
        Result result = new Result();
        result.setCode(resultEnum.getCode());
        result.setMsg(resultEnum.getMsg());
        return result;
    }
}

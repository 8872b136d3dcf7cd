/*
 * Defines the one-byte error codes carried in a device response and turns the failure codes into
 * short user-facing Toast messages. There are two overloads, one for an Activity and one for a
 * Service, and both use the same mapping.
 */
package com.valravia.sku.wifi;

import android.app.Activity;
import android.app.Service;
import android.widget.Toast;

public final class ErrorCodes {
    private ErrorCodes() {
        //do nothing
    }

    /**
     * Zero means success; the values 1 to 5 are the failures that showErrorToast reports.
     */
    public static final byte ERR_CODE_SUCCESS = 0;

    public static final byte ERR_CODE_COMMAND_EXECUTED_FAIL = 1;

    public static final byte ERR_CODE_CONTROL_COMMAND_ERROR = 2;

    public static final byte ERR_CODE_NETWORK_NOT_CONFIGURED = 3;

    public static final byte ERR_CODE_FOTA_FIRMWARE_SIZE_ERROR = 4;

    public static final byte ERR_CODE_FOTA_FIRMWARE_VALIDATE_ERROR = 5;


    /**
     * 在主界面里面，显示错误的Toast提示
     * @param activity activity
     * @param errCode errCode
     */
    public static void showErrorToast(Activity activity, byte errCode) {

        // Codes without a case, including ERR_CODE_SUCCESS and any unknown byte, show nothing.
        // Each failure code shows a long Toast with a fixed message.
        switch (errCode) {
            case ERR_CODE_COMMAND_EXECUTED_FAIL:
                Toast.makeText(activity, "执行指令失败", Toast.LENGTH_LONG).show();
                break;

            case ERR_CODE_CONTROL_COMMAND_ERROR:
                Toast.makeText(activity, "控制指令有错误", Toast.LENGTH_LONG).show();
                break;

            case ERR_CODE_NETWORK_NOT_CONFIGURED:
                Toast.makeText(activity, "网络未配置", Toast.LENGTH_LONG).show();
                break;

            case ERR_CODE_FOTA_FIRMWARE_SIZE_ERROR:
                Toast.makeText(activity, "FOTA固件大小存在问题", Toast.LENGTH_LONG).show();
                break;

            case ERR_CODE_FOTA_FIRMWARE_VALIDATE_ERROR:
                Toast.makeText(activity, "FOTA固件校验失败", Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }


    /**
     * Same mapping and messages as the Activity overload, with the Service as the Toast context.
     * Like any Toast, it must be created on a thread that has a Looper.
     */
    public static void showErrorToast(Service service, byte errCode) {
        switch (errCode) {
            case ERR_CODE_COMMAND_EXECUTED_FAIL:
                Toast.makeText(service, "执行指令失败", Toast.LENGTH_LONG).show();
                break;

            case ERR_CODE_CONTROL_COMMAND_ERROR:
                Toast.makeText(service, "控制指令有错误", Toast.LENGTH_LONG).show();
                break;

            case ERR_CODE_NETWORK_NOT_CONFIGURED:
                Toast.makeText(service, "网络未配置", Toast.LENGTH_LONG).show();
                break;

            case ERR_CODE_FOTA_FIRMWARE_SIZE_ERROR:
                Toast.makeText(service, "FOTA固件大小存在问题", Toast.LENGTH_LONG).show();
                break;

            case ERR_CODE_FOTA_FIRMWARE_VALIDATE_ERROR:
                Toast.makeText(service, "FOTA固件校验失败", Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }
}

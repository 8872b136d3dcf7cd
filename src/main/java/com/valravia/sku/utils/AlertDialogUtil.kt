/*
 * Builds, without showing, a message dialog whose single neutral 确定 button dismisses it; touching
 * outside doesn't close it, so the caller must call show().
 */
package com.valravia.sku.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

/**
 *
 * @desc : 弹出确定对话框
 */
fun showSucAlertDialog(context: Context, msg: String) =
        AlertDialog.Builder(context).setMessage(msg).create().apply {
            setCanceledOnTouchOutside(false)
            setButton(AlertDialog.BUTTON_NEUTRAL, "确定") { _, _ ->
                dismiss()
            }
        }

/*
 * Lamp model row for the change-lamp dialog, plus a factory that builds unchecked rows from a name
 * array.
 */
package com.valravia.sku.dialog.bean

/**
 * 说明: 改变灯光型号对话框中存储灯光信息的Item。
 */
data class ChangeLampDialogItem(var lampName: String,
                                var state: Boolean = false,
                                val channelNum: Int) {
    companion object {
        @JvmStatic
        fun obtainArrayList(args: Array<String>, position: Int): ArrayList<ChangeLampDialogItem> {
            val arrayList: ArrayList<ChangeLampDialogItem> = ArrayList()
            // Each name becomes one row with channelNum set to position; an empty array yields an
            // empty list.
            args.mapTo(arrayList) { ChangeLampDialogItem(it, channelNum = position) }
            return arrayList
        }
    }
}

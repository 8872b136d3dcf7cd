package com.valravia.sku.dialog.events

/**
 * 说明: 改变灯光型号对话框的数据产生变化事件。
 */
data class ChangeLampDialogDataChangedEvent(val position: Int)

package com.valravia.sku.dialog.bean

/**
 * 说明: 改变窗帘对话框中窗帘列表中存储窗帘信息的Item。
 */
data class ChangeCurtainDialogItem(val curtainName: String,
                                   var state: Boolean = false)

/*
 * SetKeyFunctionDialog posts this with the tapped row index, that row's state and the panel key
 * number.
 */
package com.valravia.sku.setting.event

data class KeyFunctionSelectedEvent(val index: Int, val state: Boolean, val panelKeyNO: Byte)

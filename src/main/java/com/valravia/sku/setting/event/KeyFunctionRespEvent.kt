/*
 * This event pairs an ip with a panel key index and a function byte.
 */
package com.valravia.sku.setting.event

data class KeyFunctionRespEvent(val ip: String, val panelKeyIndex: Byte, val function: Byte)

/*
 * Holds a curtain's display name and its index, stored as a single byte.
 */
package com.valravia.sku.setting.bean

data class CurtainConfigItem(val curtainName: String, val curtainIndex: Byte)

/*
 * One key function label with a mutable checked flag that the selection adapter rewrites on each
 * tap.
 */
package com.valravia.sku.setting.bean

data class KeyFunctionItem(val function: String, var state: Boolean)

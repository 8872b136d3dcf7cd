/*
 * This event holds one mac string and compares by value as a data class.
 */
package com.valravia.sku.setting.event

data class ExtendingPanelShowsMeEvent(val mac: String)

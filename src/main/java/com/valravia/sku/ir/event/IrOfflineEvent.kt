/*
 * Carries the IP address of an IR device reported as offline.
 */
package com.valravia.sku.ir.event

data class IrOfflineEvent(val ip: String)

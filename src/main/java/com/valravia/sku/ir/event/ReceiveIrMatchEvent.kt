/*
 * Pairs a device IP with a boolean match result, as obtainStatus yields.
 */
package com.valravia.sku.ir.event

data class ReceiveIrMatchEvent(val ip: String, val state: Boolean)

/*
 * Pairs a device IP with a boolean save-code result flag.
 */
package com.valravia.sku.ir.event

data class ReceiveIrSaveCodeEvent(val ip: String, val state: Boolean)

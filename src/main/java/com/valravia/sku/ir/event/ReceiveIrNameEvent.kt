/*
 * Pairs a device IP with the name text from obtainIrName.
 */
package com.valravia.sku.ir.event

data class ReceiveIrNameEvent(val ip: String, val name: String)

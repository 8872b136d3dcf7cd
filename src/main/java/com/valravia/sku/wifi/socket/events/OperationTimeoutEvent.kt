/*
 * Empty marker class whose type alone signals an operation timeout.
 */
package com.valravia.sku.wifi.socket.events

class OperationTimeoutEvent

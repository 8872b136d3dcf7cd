/*
 * Empty marker class whose type alone signals a connectivity exception.
 */
package com.valravia.sku.wifi.socket.events

class ConnectivityExceptionEvent

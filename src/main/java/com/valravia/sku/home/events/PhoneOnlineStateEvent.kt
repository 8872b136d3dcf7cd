/*
 * Event reporting whether the phone itself is online.
 */
package com.valravia.sku.home.events

class PhoneOnlineStateEvent(
    val onlineState: Boolean
)

/*
 * This event carries no data; its type alone is the whole message.
 */
package com.valravia.sku.setting.event

class BindOrUnbindExtendingPanelSucEvent(

)

/*
 * This event has no fields, so instances differ only by identity.
 */
package com.valravia.sku.setting.event

class LaunchedCurtainTeleControlPairEvent(

)

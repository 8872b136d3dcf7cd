/*
 * This event wraps one SearchExtendingPanelBoundResp so it can be posted as a single event.
 */
package com.valravia.sku.setting.event

import com.valravia.sku.setting.bean.SearchExtendingPanelBoundResp

data class SearchExtendingPanelBoundEvent(val resp: SearchExtendingPanelBoundResp)

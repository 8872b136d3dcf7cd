/*
 * Click listener that opens the manual child-item dialog on the given activity.
 */
package com.valravia.sku.setting

import android.view.View

internal class ShowTestDialogClickListener(private val activity: ExtendingPanelBindingSettingActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.showTestDialog()
    }
}

/*
 * Makes the back key finish this screen as usual, then bring MainActivity forward and clear any
 * activities stacked above it.
 */
package com.valravia.sku.ir

import android.content.Intent
import com.valravia.sku.activity.BaseActivity
import com.valravia.sku.activity.MainActivity

abstract class BaseIrCtrlActivity : BaseActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        val intent: Intent = Intent(this@BaseIrCtrlActivity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
}

/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists key functions in a
 * RecyclerView. The adapter reports row taps back to this dialog through its listener. The dialog
 * then posts a KeyFunctionSelectedEvent on the default EventBus and closes itself. All views and
 * the adapter are set up in onCreate, so the click path works only after the dialog has been
 * shown.
 */
package com.valravia.sku.setting.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.valravia.sku.R
import com.valravia.sku.setting.adapter.SetKeyFunctionAdapter
import com.valravia.sku.setting.event.KeyFunctionSelectedEvent

import org.greenrobot.eventbus.EventBus

/**
 * panelKeyNO is never used to build the list; it is only passed on in the posted event so
 * subscribers know which key the choice is for.
 */
class SetKeyFunctionDialog(context: Context, private val panelKeyNO: Byte) : Dialog(context, R.style.ConfirmDialog), SetKeyFunctionAdapter.OnKeyFunctionClickListener {
    /**
     * This is assigned in onCreate, so reading it before the dialog is created throws.
     */
    private lateinit var adapter: SetKeyFunctionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_apanel_change_light_list)
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_bottom_enter_exit)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The attributes are read, changed and assigned back so that the new width (the screen
            // width) is applied to the window.
            val params = this.attributes
            params.width = ScreenUtils.getScreenWidth()
            this.attributes = params
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        window!!.findViewById<TextView>(R.id.tv_dialog_title).text = "设置按键功能"
        window!!.findViewById<View>(R.id.dialog_close_btn).setOnClickListener {
            dismiss()
        }

        // The dialog passes itself as the click listener, so taps reach onKeyFunctionClick.
        adapter = SetKeyFunctionAdapter(context, this)
        window!!.findViewById<RecyclerView>(R.id.rv_lamps).run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The qualifier is needed because, inside run, a bare adapter would refer to the
            // RecyclerView's own property.
            this.adapter = this@SetKeyFunctionDialog.adapter
        }
    }

    /**
     * The event is posted before dismiss, so subscribers get the choice even though the dialog
     * closes right after.
     */
    override fun onKeyFunctionClick(index: Int, state: Boolean) {
        EventBus.getDefault().post(KeyFunctionSelectedEvent(index, state, panelKeyNO))
        dismiss()
    }

}

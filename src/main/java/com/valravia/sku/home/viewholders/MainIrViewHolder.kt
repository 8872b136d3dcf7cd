/*
 * Binds one IR item card: its name, a nested vertical list of its device configs shown through a
 * MainIrDeviceAdapter, and an edit control. The nested adapter is created once for each holder and
 * shares the holder's CompositeDisposable. Each fill swaps the adapter's content and redraws it.
 * Tapping edit opens a rename dialog. A non-blank name is posted as a ControlDeviceEvent, built
 * from irModifyNameReq and addressed to the item's ip.
 */
package com.valravia.sku.home.viewholders

import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.valravia.sku.R
import com.valravia.sku.device.events.ControlDeviceEvent
import com.valravia.sku.home.adapters.MainIrDeviceAdapter
import com.valravia.sku.home.beans.MainIrItem
import com.valravia.sku.ir.irModifyNameReq
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class MainIrViewHolder(itemView: View, private val compositeDisposable: CompositeDisposable) : RecyclerView.ViewHolder(itemView) {
    private val tvDevIp:TextView = itemView.findViewById(R.id.tv_item_ir_ip_dev)
    private val tvName: TextView = itemView.findViewById(R.id.tv_item_ir_name)
    private val llEdit:View = itemView.findViewById(R.id.ll_item_ir_edit)
    private val rvDevices:RecyclerView = itemView.findViewById(R.id.rv_item_ir_devices)
    private var editClicks: Disposable? = null

    internal val deviceAdapter = MainIrDeviceAdapter(compositeDisposable)

    init {
        // The nested list's size depends on each item's device count, so it is not declared fixed.
        rvDevices.setHasFixedSize(false)
        rvDevices.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        rvDevices.adapter = this.deviceAdapter
    }

    fun fill(ir: MainIrItem) {
        tvName.text = ir.name
        this.deviceAdapter.content = ir.irDevicesConfigs
        // A full refresh is used because the whole list is replaced on every fill.
        this.deviceAdapter.notifyDataSetChanged()
        // The previous bind's subscription is dropped first.
        editClicks?.let { compositeDisposable.remove(it) }
        compositeDisposable.add(llEdit.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe {
            showEditName(ir)
        }.also { editClicks = it })
    }

    private fun showEditName(ir: MainIrItem) {
        val dialog = AlertDialog.Builder(itemView.context).setView(R.layout.layout_ir_name_edit_dialog).create()
        dialog.setCanceledOnTouchOutside(false)
        // The negative button only closes the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") {_, _ ->}
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认") {_, _ ->
            val etName = dialog.findViewById<EditText>(R.id.et_ir_name)
            // The text field is looked up when the button is pressed, after show() has inflated
            // the custom layout.
            val newName = etName?.text?.toString()?.trim()
            // A missing field, or text that is empty or only spaces after trim, shows the toast
            // instead of posting.
            if (!newName.isNullOrBlank()) {
                EventBus.getDefault().post(ControlDeviceEvent(irModifyNameReq(newName), ir.ip))
            } else {
                Toast.makeText(itemView.context, "您未做任何修改！", Toast.LENGTH_LONG).show()
            }
        }
        dialog.show()
    }
}

/*
 * Shows the infrared extension panels found on the network and marks which ones are bound to the
 * main panel passed in the intent. While the screen is visible it posts ScanEvent to keep a scan
 * for IR panels running, and each IrDiscoveredEvent adds a row to IrAdapter. When rows are added
 * or a bind or unbind succeeds, it posts a ControlDeviceEvent that asks the main panel for its
 * bound extending panels, if the firmware is new enough. The SearchExtendingPanelBoundEvent reply
 * then sets each row's bound flag.
 */
package com.valravia.sku.setting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.valravia.sku.MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_SEARCH_EXTENDING_PANEL
import com.valravia.sku.PANEL_TYPE_IR
import com.valravia.sku.R
import com.valravia.sku.activity.BaseActivity
import com.valravia.sku.device.events.ControlDeviceEvent
import com.valravia.sku.entity.Device
import com.valravia.sku.home.beans.ScanEvent
import com.valravia.sku.setting.adapter.IrAdapter
import com.valravia.sku.setting.bean.IrBindingInfo
import com.valravia.sku.setting.event.BindOrUnbindExtendingPanelSucEvent
import com.valravia.sku.setting.event.SearchExtendingPanelBoundEvent
import com.valravia.sku.utils.parseVersion
import com.valravia.sku.wifi.udp.events.IrDiscoveredEvent
import com.valravia.sku.wifi.util.mainPanelSearchExtendingPanelsBound
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IrActivity : BaseActivity() {

    private val eventBus: EventBus = EventBus.getDefault()
    private lateinit var irAdapter: IrAdapter
    private lateinit var device: Device  // 当前主屏

    /**
     * Only insertions are watched. The notifyDataSetChanged calls in the reply handler report a
     * change rather than an insert, so a reply never sets off another query.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            viewNoData.visibility = if (irAdapter.itemCount == 0) View.VISIBLE else View.GONE
            rvData.visibility = if (irAdapter.itemCount == 0) View.GONE else View.VISIBLE

            // Older firmware is never asked, so its rows keep the bound = false they were pushed
            // with.
            if (device.swver.parseVersion() >= MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_SEARCH_EXTENDING_PANEL) {
                eventBus.post(ControlDeviceEvent(mainPanelSearchExtendingPanelsBound(), device.ip))
            }
        }
    }
    private lateinit var viewNoData : View
    private lateinit var rvData : RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The device must be read before the adapter is built and before any event arrives,
        // because the observer and every handler read it.
        device = intent.getParcelableExtra("info")
        setContentView(R.layout.activity_setting_ir)
        viewNoData = findViewById(R.id.ll_ir_no_data)
        rvData = findViewById(R.id.rv_irs)
        irAdapter = IrAdapter(device.ip, device.swver.parseVersion())

        rvData.apply {
            setHasFixedSize(true)
            // The observer is registered before the adapter is attached so that no insert is
            // missed. It is removed again in onDestroy.
            irAdapter.registerAdapterDataObserver(dataObserver)
            adapter = irAdapter
            layoutManager = LinearLayoutManager(this@IrActivity, LinearLayoutManager.VERTICAL, false)
        }

        setTitleText("红外扩展")
        onBack()
        onBackMain()
        // This guard keeps a second register call from throwing if the subscriber is already
        // registered.
        if (!eventBus.isRegistered(this))
            eventBus.register(this)
    }

    override fun onStart() {
        super.onStart()
        // This starts an IR scan each time the screen becomes visible. The first argument is left
        // at its default here, while onStop passes false to stop the scan.
        eventBus.post(ScanEvent(tag = TAG, panelType = PANEL_TYPE_IR))
    }

    override fun onStop() {
        super.onStop()
        eventBus.post(ScanEvent(false, TAG, PANEL_TYPE_IR))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (eventBus.isRegistered(this))
            eventBus.unregister(this)
        irAdapter.unregisterAdapterDataObserver(dataObserver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIrReceived(event: IrDiscoveredEvent) {
        // New rows always start unbound. Their real state comes from the query that the insert
        // observer sends.
        irAdapter.push(
                IrBindingInfo(
                        event.irDevice.name,
                        event.irDevice.ip,
                        event.irDevice.localMacAddress,
                        false
                )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindOrUnbindExtendingPanelSuc(event: BindOrUnbindExtendingPanelSucEvent) {
        // Asking again after a bind or unbind brings the rows up to date.
        if (device.swver.parseVersion() >= MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_SEARCH_EXTENDING_PANEL) {
            eventBus.post(ControlDeviceEvent(mainPanelSearchExtendingPanelsBound(), device.ip))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchExtendingPanelsBoundReceived(event: SearchExtendingPanelBoundEvent) {
        val resp = event.resp
        // A reply about a different main panel is ignored. Replies are matched by MAC.
        if (resp.mainPanelMac != device.localMacAddress)
            return
        var found = false
        // The work inside depends only on the response, so several type-3 entries give the same
        // flags as one.
        for (info in resp.extendingPanelsInfo) {
            if (info.extendingPanelType == 3 /* 红外扩展模块 */) {
                // Every row is bound if any type-3 entry lists its MAC.
                irAdapter.content.forEach {
                    val bound = resp.extendingPanelsInfo.any { e -> e.extendingPanelType == 3 && e.extendingPanelMac == it.mac }
                    it.bound = bound
                }
                irAdapter.notifyDataSetChanged()
                found = true
            }
        }
        // If the reply has no type-3 entry at all, every row is cleared to unbound.
        if (!found) {
            irAdapter.content.forEach {
                it.bound = false
            }
            irAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        private var TAG = IrActivity::class.java.simpleName
    }
}

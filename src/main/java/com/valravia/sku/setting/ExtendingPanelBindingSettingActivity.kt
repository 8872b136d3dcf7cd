/*
 * Lets the user bind, unbind and inspect extending panels of one main-panel device passed in
 * through the intent. While the screen is visible it binds a UDP scan service to discover main and
 * extending panels, and a TCP service that sends bind and unbind commands to the device's IP.
 * Discovery results come back as EventBus events on the main thread, which push items into a
 * grouped RecyclerView adapter; that adapter calls back into this activity for bind, unbind and
 * item clicks. A main-panel discovery for the same IP refreshes the local Device copy, so the
 * bind-limit check uses current counts.
 */
package com.valravia.sku.setting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText

import com.valravia.sku.MAX_SIZE_OF_EXTENDING_PANEL_TO_BE_BOUND
import com.valravia.sku.PANEL_TYPE_EXTEND
import com.valravia.sku.PANEL_TYPE_MAIN
import com.valravia.sku.R
import com.valravia.sku.activity.BaseActivity
import com.valravia.sku.device.services.TCPConnectivityService
import com.valravia.sku.entity.Device
import com.valravia.sku.home.services.BindableUDPBroadcastService
import com.valravia.sku.setting.adapter.ExtendingPanelChildAdapter
import com.valravia.sku.setting.adapter.ExtendingPanelGroupAdapter
import com.valravia.sku.setting.bean.ExtendingPanelChildItem
import com.valravia.sku.setting.event.BindOrUnbindExtendingPanelSucEvent
import com.valravia.sku.setting.event.ExtendingPanelShowsMeEvent
import com.valravia.sku.wifi.events.MainPanelOfflineEvent
import com.valravia.sku.wifi.udp.events.ExtendingPanelDiscoveredEvent
import com.valravia.sku.wifi.udp.events.MainPanelDiscoveredEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExtendingPanelBindingSettingActivity : BaseActivity(), ExtendingPanelChildAdapter.OnBindClickListener,
                                             ExtendingPanelChildAdapter.OnUnbindClickListener,
                                             ExtendingPanelChildAdapter.OnChildItemClickListener {
       private lateinit var eventBus : EventBus
       private lateinit var wifiManager : WifiManager
       private lateinit var device : Device
       /**
        * Null until the TCP service connects and again after it disconnects; bind and unbind calls
        * go through ?. so a click in that window sends nothing.
        */
       internal var tcpConnectivityService : TCPConnectivityService? = null
       private var extendingPanelScanService : BindableUDPBroadcastService? = null
       private lateinit var groupAdapter : ExtendingPanelGroupAdapter

       override fun onCreate(savedInstanceState : Bundle?) {
              super.onCreate(savedInstanceState)
              wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

              eventBus = EventBus.getDefault()
              // The guard avoids a double registration, which EventBus rejects if the activity is
              // already registered.
              if (!eventBus.isRegistered(this)) eventBus.register(this)

              // The device arrives as a Parcelable under the key "info"; every later IP and MAC
              // comparison uses this copy.
              device = intent.getParcelableExtra<Device>("info")

              setContentView(R.layout.activity_extending_panel_binding_setting)
              onBack(mBackClickListener)
              onBackMain()
              setTitleText("扩展面板")

              // This activity serves as all three adapter listeners; boundExtendPanelMacs must
              // have at least two entries, because indexes 0 and 1 are read here.
              groupAdapter = ExtendingPanelGroupAdapter(this, device.localMacAddress,
                      this, this, this, device.boundExtendPanelMacs[0], device.boundExtendPanelMacs[1])
              val recyclerView = findViewById<RecyclerView>(R.id.rv_extending_panel_content)
              recyclerView.setHasFixedSize(true)
              recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
              recyclerView.adapter = groupAdapter
       }

       override fun onStart() {
              super.onStart()
              // Binding here and unbinding in onStop keeps the UDP scanning and the TCP link alive
              // only while the activity is visible.
              bindService(Intent(this, BindableUDPBroadcastService::class.java),
                      mExtendingPanelScanServiceConnection, Context.BIND_AUTO_CREATE)
              bindService(Intent(this, TCPConnectivityService::class.java),
                      mServiceConnection, Context.BIND_AUTO_CREATE)
       }

       override fun onStop() {
              super.onStop()
              unbindService(mServiceConnection)
              unbindExtendingPanelScanService()
       }

       override fun onDestroy() {
              super.onDestroy()
              if (eventBus.isRegistered(this)) eventBus.unregister(this)
       }

       override fun onBindClick(extendingPanelMac : String) {
              if (showDeviceOfflinePrompt()) return
              // An exact-equality check against the limit: with a limit of 2 and a count of 2 the
              // user gets the limit dialog and no command is sent.
              if (device.countOfExtendingPanelBound.toInt() == MAX_SIZE_OF_EXTENDING_PANEL_TO_BE_BOUND) {
                     val dialog = AlertDialog.Builder(this)
                             .setMessage("绑定设备数量已达上限！")
                             .create()
                     dialog.setCanceledOnTouchOutside(false)
                     dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定") { _, _ ->
                            dialog.dismiss()
                     }
                     dialog.show()
                     return
              }
              val dialog = AlertDialog.Builder(this)
                      .setMessage("确定绑定此面板吗？").create()
              dialog.setCanceledOnTouchOutside(false)
              dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { _, _ ->
                     dialog.dismiss()
              }
              // The bind command goes out only after the user confirms; unbind has no confirmation
              // step.
              dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定") { _, _ ->
                     tcpConnectivityService?.launchBindExtendingPanel(device.ip, extendingPanelMac)
                     dialog.dismiss()
              }
              dialog.show()
       }

       override fun onChildItemClick(extendingPanelMac : String) {
              // Posts the chosen MAC on the bus instead of acting on it here.
              eventBus.post(ExtendingPanelShowsMeEvent(extendingPanelMac))
       }

       override fun onUnbindClick(extendingPanelMac : String) {
              if (showDeviceOfflinePrompt()) return
              tcpConnectivityService?.launchUnbindExtendingPanel(device.ip, extendingPanelMac)
       }

       /**
        * MAIN thread mode is needed because the adapter, and through it the RecyclerView, is
        * changed inside the handler.
        */
       @Subscribe(threadMode = ThreadMode.MAIN)
       fun onExtendingPanelDiscovered(event : ExtendingPanelDiscoveredEvent) {
              val panel = event.extendingPanel
              groupAdapter.push(ExtendingPanelChildItem(panel))
       }

       @Subscribe(threadMode = ThreadMode.MAIN)
       fun onBindOrUnbindExtendingPanelSuc(event : BindOrUnbindExtendingPanelSucEvent) {
              // Do nothing
       }

       @Subscribe(threadMode = ThreadMode.MAIN)
       fun onDeviceOffline(event : MainPanelOfflineEvent) {
              val ip = event.ip
              // Only an offline event for this screen's device clears mainPanelOnline; events for
              // other IPs are ignored.
              if (ip == device.ip) mainPanelOnline = false
       }

       @Subscribe(threadMode = ThreadMode.MAIN)
       fun onMainPanelDiscovered(event : MainPanelDiscoveredEvent) {
              val panel = event.device
              val ip = panel.ip
              if (ip != device.ip) return
              // Copying the count and both MAC slots keeps onBindClick's limit check in step with
              // what the device last reported.
              device.countOfExtendingPanelBound = panel.countOfExtendingPanelBound
              device.boundExtendPanelMacs[0] = panel.boundExtendPanelMacs[0]
              device.boundExtendPanelMacs[1] = panel.boundExtendPanelMacs[1]
              // The whole discovered main panel is pushed, so the adapter can refresh its
              // bound-panel view.
              groupAdapter.push(panel)
       }

       private val mServiceConnection = object : ServiceConnection {
              override fun onServiceDisconnected(componentName : ComponentName) {
                     tcpConnectivityService = null
              }

              override fun onServiceConnected(componentName : ComponentName, iBinder : IBinder) {
                     // The safe cast leaves the service null if the binder has another type, and
                     // no TCP commands are sent then.
                     val serviceBinder = iBinder as? TCPConnectivityService.TCPConnectivityServiceBinder
                     tcpConnectivityService = serviceBinder?.service
              }
       }

       private val mExtendingPanelScanServiceConnection = object : ServiceConnection {
              override fun onServiceDisconnected(componentName : ComponentName) {
                     extendingPanelScanService = null
              }

              override fun onServiceConnected(componentName : ComponentName,
                                              iBinder : IBinder) {
                     val serviceBinder = iBinder as? BindableUDPBroadcastService.BindableUDPBroadcastServiceBind
                     extendingPanelScanService = serviceBinder?.service
                     // Scanning starts only if Wi-Fi is on at connect time; it is not restarted if
                     // Wi-Fi is switched on later while the screen stays bound.
                     if (wifiManager.isWifiEnabled) {
                            // For each panel type, receiving starts before broadcasting, so a
                            // listener is already running when replies arrive.
                            extendingPanelScanService?.apply {
                                   startUDPReceive(TAG, PANEL_TYPE_EXTEND)
                                   startUDPBroadcast(PANEL_TYPE_EXTEND, TAG)
                                   startUDPReceive(TAG, PANEL_TYPE_MAIN)
                                   startUDPBroadcast(PANEL_TYPE_MAIN, TAG)
                            }
                     }
              }
       }

       /**
        * Stops in the reverse order of startup, broadcast before receive, and uses the same TAG so
        * each stop matches its start. If the service never connected, only the unbind runs.
        */
       private fun unbindExtendingPanelScanService() {
              extendingPanelScanService?.apply {
                     stopUDPBroadcast(PANEL_TYPE_EXTEND, TAG)
                     stopUDPReceive(TAG, PANEL_TYPE_EXTEND)
                     stopUDPBroadcast(PANEL_TYPE_MAIN, TAG)
                     stopUDPReceive(TAG, PANEL_TYPE_MAIN)
              }
              unbindService(mExtendingPanelScanServiceConnection)
       }

       /**
        * Builds a child item by hand from three text fields in a custom dialog view.
        */
       internal fun showTestDialog() {
              val dialog = AlertDialog.Builder(this)
                      .setView(R.layout.layout_test_1)
                      .create()
              dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { _, _ ->
                     dialog.dismiss()
              }
              dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定") { _, _ ->
                     val nameEt = dialog.findViewById<EditText>(R.id.et_name)
                     val name = nameEt?.text?.toString()
                     val macEt = dialog.findViewById<EditText>(R.id.et_mac)
                     val mac = macEt?.text?.toString()
                     val mainMacEt = dialog.findViewById<EditText>(R.id.et_main_mac)
                     val mainMac = mainMacEt?.text?.toString()
                     // An item is pushed only when all three EditTexts are found in the dialog; a
                     // missing view makes the confirm button just close the dialog.
                     if (name != null && mac != null && mainMac != null)
                            groupAdapter.push(ExtendingPanelChildItem(name, mac, mainMac))
                     dialog.dismiss()
              }
              dialog.show()
       }

       companion object {
              /**
               * Used as the caller key in every start and stop call to the scan service.
               */
              private var TAG = "ExtendingPanelBindingSettingActivity"
       }
}

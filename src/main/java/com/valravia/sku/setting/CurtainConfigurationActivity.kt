/*
 * Shows a device's curtain configuration list and lets the user start remote-control pairing for a
 * curtain through a bound TCP service. The Device comes from the "info" extra, and the list is
 * built from its curtain count. The list is rebuilt when a UDP discovery event for the same IP
 * reports a count that passes the checks in onMainPanelDiscovered. While the activity is started
 * it binds the TCP and UDP services; the UDP connection starts receiving and broadcasting for the
 * main panel type, and onStop stops both before unbinding. EventBus delivers pairing, offline and
 * key-function events on the main thread between onCreate and onDestroy.
 */
package com.valravia.sku.setting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.valravia.sku.PANEL_TYPE_MAIN
import com.valravia.sku.R
import com.valravia.sku.activity.BaseActivity
import com.valravia.sku.device.services.TCPConnectivityService
import com.valravia.sku.entity.Device
import com.valravia.sku.home.services.BindableUDPBroadcastService
import com.valravia.sku.setting.adapter.CurtainConfigAdapter
import com.valravia.sku.setting.bean.CurtainConfigItem
import com.valravia.sku.setting.event.KeyFunctionRespEvent
import com.valravia.sku.setting.event.LaunchedCurtainTeleControlPairEvent
import com.valravia.sku.wifi.events.MainPanelOfflineEvent
import com.valravia.sku.wifi.udp.events.MainPanelDiscoveredEvent
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor

class CurtainConfigurationActivity : BaseActivity(), CurtainConfigAdapter.OnPairClickListener {
    companion object {
        /**
         * TAG is passed with PANEL_TYPE_MAIN both when UDP receiving and broadcasting start and
         * when they stop, so the same value must reach both calls.
         */
        var TAG: String = "CurtainConfigurationActivity"
    }
    private lateinit var device: Device
    private lateinit var adapter: CurtainConfigAdapter
    /**
     * Stays null until the connection callback runs, so onPairClick does nothing through the safe
     * call while the service is not bound.
     */
    private var tcpConnectivityService: TCPConnectivityService? = null
    /**
     * Null until bound; if onStop runs before the connection arrives, the stop calls are skipped.
     */
    private var udpService: BindableUDPBroadcastService? = null
    private lateinit var eventBus: EventBus
    /**
     * Shared with the adapter, so disposing it in onDestroy ends the header click stream and the
     * adapter's streams together.
     */
    private lateinit var clickDisposables: CompositeDisposable

    // 链接TCPConnectivityService
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            tcpConnectivityService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            // The safe cast leaves the field null instead of throwing when the binder is of
            // another type.
            tcpConnectivityService =
                    (service as? TCPConnectivityService.TCPConnectivityServiceBinder)?.service
        }
    }

    // UDPService的binder
    private val udpServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            udpService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            udpService = (service as BindableUDPBroadcastService.BindableUDPBroadcastServiceBind).service
            // Receiving starts before broadcasting, with PANEL_TYPE_MAIN and TAG, which onStop passes
            // back to stop both.
            udpService?.startUDPReceive(TAG, PANEL_TYPE_MAIN)
            udpService?.startUDPBroadcast(PANEL_TYPE_MAIN, TAG)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 获取eventbus实例
        eventBus = EventBus.getDefault()
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }

        // Every later use of the lateinit device depends on this extra holding a Device.
        device = intent.getParcelableExtra("info")
        clickDisposables = CompositeDisposable()

        setContentView(R.layout.activity_curtain_configuration)
        // 设置默认title
        onBackMain()
        onBack(mBackClickListener)
        setTitleText("窗帘配置")

        // 设置复式面板按键功能配置跳转点击事件
        findViewById<View>(R.id.tv_key_function_configuration).let {
            clickDisposables.add(it.clicks()
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe({
                        // A true result ends the click without navigating.
                        if (showDeviceOfflinePrompt()) {
                            return@subscribe
                        }

                        startActivity(
                                intentFor<PanelKeyFunctionConfigurationActivity>(
                                        "info" to device
                                )
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    })
            )
        }

        // 设置适配器
        adapter = CurtainConfigAdapter(clickDisposables, this)
        // 创建展示列表
        findViewById<RecyclerView>(R.id.rv_curtain_configuration)
                .run {
                    layoutManager = LinearLayoutManager(this@CurtainConfigurationActivity, LinearLayoutManager.VERTICAL, false)
                    setHasFixedSize(false)
                    // The qualified this is needed because inside run a bare adapter would name
                    // the RecyclerView's own property.
                    adapter = this@CurtainConfigurationActivity.adapter
                }

        // 更新到历史有关窗帘的信息
        showContentView(device.curtainCountInControlling)
    }



    override fun onStart() {
        super.onStart()

        // Binding here and unbinding in onStop ties both connections to the visible lifetime of
        // the screen.
        bindService(Intent(this, TCPConnectivityService::class.java),
                serviceConnection, Context.BIND_AUTO_CREATE)
        bindService(Intent(this, BindableUDPBroadcastService::class.java),
                udpServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()

        unbindService(serviceConnection)
        // The UDP stop calls run before unbindService, while the service reference from the
        // connection is still held.
        udpService?.stopUDPBroadcast(PANEL_TYPE_MAIN, TAG)
        udpService?.stopUDPReceive(TAG, PANEL_TYPE_MAIN)
        unbindService(udpServiceConnection)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!clickDisposables.isDisposed) {
            clickDisposables.dispose()
        }

        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    /**
     * Maps the count to rows: 0 shows the blank view, 1 shows "窗帘1" with index 1, 2 shows only
     * "窗帘2" with index 2, and 3 shows both rows. Any other value shows the data view with an empty
     * list. For example, a count of 3 builds two rows with indexes 1 and 2.
     */
    private fun showContentView(curtainCount: Byte) {
        val blankContainer = findViewById<View>(R.id.ll_curtain_blank)
        val dataContainer = findViewById<View>(R.id.ll_curtain_data)

        when (curtainCount) {
            (0).toByte() -> {
                blankContainer.visibility = View.VISIBLE
                dataContainer.visibility = View.GONE
            }

            (1).toByte() -> {
                blankContainer.visibility = View.GONE
                dataContainer.visibility = View.VISIBLE

                adapter.content.run {
                    clear()
                    add(CurtainConfigItem("窗帘1", 1))
                }
                adapter.notifyDataSetChanged()
            }

            (2).toByte() -> {
                blankContainer.visibility = View.GONE
                dataContainer.visibility = View.VISIBLE

                adapter.content.run {
                    clear()
                    add(CurtainConfigItem("窗帘2", 2))
                }
                adapter.notifyDataSetChanged()
            }

            (3).toByte() -> {
                blankContainer.visibility = View.GONE
                dataContainer.visibility = View.VISIBLE

                adapter.content.run {
                    clear()
                    add(CurtainConfigItem("窗帘1", 1))
                    add(CurtainConfigItem("窗帘2", 2))
                }
                adapter.notifyDataSetChanged()
            }

            else -> {
                blankContainer.visibility = View.GONE
                dataContainer.visibility = View.VISIBLE

                adapter.content.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The index comes from the tapped item, so the "窗帘2" row sends 2, together with the device IP,
     * to launchCurtainTelecontrolPair.
     */
    override fun onPairClick(index: Byte) {
        // 判断主面板是否在线
        if (showDeviceOfflinePrompt()) {
            return
        }

        tcpConnectivityService?.launchCurtainTelecontrolPair(device.ip, index)
    }

    // 配对执行成功提示框
    private fun showSucPrompt() {
        val dialog = AlertDialog.Builder(this)
                .setMessage("配对执行成功！")
                .create()
        // Touches outside do not close the dialog, so it closes only through the neutral button.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "确定") {
            _, _ ->
            dialog.dismiss()
        }
        dialog.show()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishedLaunchingCurtainTelecontrolPair(event: LaunchedCurtainTeleControlPairEvent) {
        showSucPrompt()
    }

    // 主面板离线时标记为不在线
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceOffline(event: MainPanelOfflineEvent) {
        // The inherited flag is cleared only for an event about this screen's device IP; other
        // panels going offline are ignored.
        if (event.ip == device.ip) {
            mainPanelOnline = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStateChanged(event: KeyFunctionRespEvent) {
        // The update is applied only when the array exists and its length equals keyAmount.
        // panelKeyIndex counts from 1, so key 1 writes slot 0.
        if (device.panelKeyFunctions != null
                && device.panelKeyFunctions.size == device.keyAmount) {
            device.panelKeyFunctions[event.panelKeyIndex - 1] = event.function
        }
    }

    // 更新已搜索到的主面板设备信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainPanelDiscovered(event: MainPanelDiscoveredEvent) {
        if (event.device.ip != device.ip) {
            return
        }

        // The stored count and the list change only when both of the first two bound extend-panel
        // MAC entries are set and the discovered device reports that its curtain count matches its
        // key functions. Otherwise the event is ignored.
        if (event.device.boundExtendPanelMacs[0] != null && event.device.boundExtendPanelMacs[1] != null) {
            if (event.device.isCurtainCountMatchPanelKeyFunctions) {
                device.curtainCountInControlling = event.device.curtainCountInControlling
                // 更新UI
                showContentView(device.curtainCountInControlling)
            }
        }
    }
}

/*
 * Shows the current and latest firmware versions for the main control panel and its extending
 * panels, for both the base (MCU) firmware and the extension (Wi‑Fi) firmware, and lets the user
 * send upgrade commands. All input arrives as Intent extras in onCreate: the latest-upgrade list,
 * the main panel's IP, versions and type, and four index-aligned arrays for the extending panels.
 * Upgrade commands are posted as ControlDeviceEvent on EventBus, addressed by IP. The TCP services
 * for the extending panels are started in onCreate and closed with CloseSocketEvent in onDestroy.
 * Progress comes back as UDP discovery events from a service bound in onStart and unbound in
 * onStop; per-target MAC sets record panels still upgrading, and checkUpgraded switches a row to
 * "already latest" once those sets drain.
 */
package com.valravia.sku.setting

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.valravia.sku.PANEL_SYSTEM_STATE_MCU_UPGRADING
import com.valravia.sku.PANEL_SYSTEM_STATE_NORMAL
import com.valravia.sku.PANEL_SYSTEM_STATE_WIFI_UPGRADING
import com.valravia.sku.PANEL_TYPE_EXTEND
import com.valravia.sku.PANEL_TYPE_MAIN
import com.valravia.sku.R
import com.valravia.sku.activity.BaseActivity
import com.valravia.sku.device.events.CloseSocketEvent
import com.valravia.sku.device.events.ControlDeviceEvent
import com.valravia.sku.device.services.TCPConnectivityService
import com.valravia.sku.home.services.BindableUDPBroadcastService
import com.valravia.sku.setting.bean.CheckUpgradeResult
import com.valravia.sku.setting.bean.FirmwareUpgradeInfo
import com.valravia.sku.setting.bean.FirmwareUpgradeInfo.FotaInfo.TARGET_MCU
import com.valravia.sku.setting.bean.FirmwareUpgradeInfo.FotaInfo.TARGET_WIFI
import com.valravia.sku.setting.event.UpgradingFirmwareEvent
import com.valravia.sku.utils.parseVersion
import com.valravia.sku.wifi.events.MainPanelOfflineEvent
import com.valravia.sku.wifi.udp.events.ExtendingPanelDiscoveredEvent
import com.valravia.sku.wifi.udp.events.MainPanelDiscoveredEvent
import com.jakewharton.rxbinding3.view.clicks

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 版本升级页
 */
class FirmwareUpgradeActivity : BaseActivity() {
    /**
     * Set by the service connection once it is bound and cleared on disconnect; it is null until
     * then, so every UDP start and stop call goes through ?.run.
     */
    private var extendingPanelScanService:BindableUDPBroadcastService?=null;
    /**
     * Latest firmware entries. Each entry lists the panel types or models it applies to in
     * panelsSupported, plus an mcu part and a wifi part, each with a version, url and md5.
     */
    private lateinit var upgradeInfoList: ArrayList<CheckUpgradeResult>
    //主面板相关信息
    private lateinit var mainPanelIP: String
    /**
     * Compared only against the entries' mcu versions, so the hardware version stands for the base
     * firmware.
     */
    private lateinit var mainPanelHardwareVersion: String
    /**
     * Compared only against the entries' wifi versions, so the software version stands for the
     * extension firmware.
     */
    private lateinit var mainPanelSoftwareVersion: String
    /**
     * Looked up in panelsSupported to pick the entries that apply to the main panel.
     */
    private lateinit var mainPanelType: String
    //扩展面板相关信息
    private val extendingPanelsIPs = ArrayList<String>()
    /**
     * These lists are parallel to extendingPanelsIPs. Index i in each of the four lists describes
     * the same extending panel. Code indexes the models list with the index of the other lists, so
     * a shorter list throws IndexOutOfBoundsException.
     */
    private val extendingPanelsMcuVersions = ArrayList<String>()
    private val extendingPanelsWifiVersions = ArrayList<String>()
    private val extendingPanelsModels = ArrayList<String>()
    private lateinit var wifiManager: WifiManager
    private lateinit var tvCurMcuVersion: TextView
    private lateinit var tvCurWifiVersion: TextView
    private lateinit var tvLatestMcuVersion: TextView
    private lateinit var tvLatestWifiVersion: TextView
    private lateinit var tvMcuUpgrade: TextView
    private lateinit var tvWifiUpgrade: TextView
    private lateinit var tvMcuLatestAlready: TextView
    private lateinit var tvWifiLatestAlready: TextView
    /**
     * Becomes true once any panel reports the MCU-upgrading state and is never reset.
     * checkUpgraded needs it so that an empty MAC set means "finished" rather than "not started".
     */
    private var mcuSetAdded = false
    /**
     * Set when the user confirms the MCU dialog. Both checkUpgraded and onFirmwareUpgrading act on
     * the MCU row only after this.
     */
    private var clickedMcuUpgrade = false
    /**
     * Same role as mcuSetAdded, for the Wi‑Fi upgrading state.
     */
    private var wifiSetAdded = false
    /**
     * Same role as clickedMcuUpgrade, for the Wi‑Fi dialog.
     */
    private var clickedWifiUpgrade = false

    /**
     * Connection for the UDP broadcast service that onStart binds; it starts and stops discovery
     * for both panel types.
     */
    private val extendingPanelScanServiceConnection: ServiceConnection = object : ServiceConnection  {
        override fun onServiceDisconnected(name: ComponentName) {
            extendingPanelScanService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // as? yields null for any other binder type. In that case the service stays null and
            // no UDP work starts.
            extendingPanelScanService = (service as? BindableUDPBroadcastService.BindableUDPBroadcastServiceBind)?.service
            // Wi‑Fi is checked only when the connection is made. If Wi‑Fi is off, this binding
            // starts nothing, and the discovery events that report upgrade progress do not come
            // from it.
            if (wifiManager.isWifiEnabled) {
                // Receiving and broadcasting are started for both the extending and main panel
                // types under this activity's TAG. unbindExtendingPanelScanService stops the same
                // four with the same TAG.
                extendingPanelScanService?.run {
                    //扩展面板UDP通信
                    this.startUDPReceive(TAG, PANEL_TYPE_EXTEND)
                    this.startUDPBroadcast(PANEL_TYPE_EXTEND, TAG)
                    this.startUDPReceive(TAG, PANEL_TYPE_MAIN)
                    this.startUDPBroadcast(PANEL_TYPE_MAIN, TAG)
                }
            }
        }
    }
    private val eventBus = EventBus.getDefault()
    /**
     * MACs of panels that reported the MCU-upgrading state and have not yet come back in the
     * normal state at the latest MCU version. The HashSet ignores repeated reports from the same
     * panel.
     */
    private val mcuUpgradingMacs = HashSet<String>()
    /**
     * Same as mcuUpgradingMacs, for panels in the Wi‑Fi-upgrading state.
     */
    private val wifiUpgradingMacs = HashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        setContentView(R.layout.activity_firmware_upgrade)

        setTitleText("版本更新")
        onBack()
        hideClose()

        // EventBus throws if an already registered subscriber registers again, so the check guards
        // a repeated onCreate path.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }

        //获取主控与扩展面板相关信息
        intent.getStringArrayExtra(KEY_EXTENDING_PANELS_IPS).forEach { it?.run { extendingPanelsIPs.add(it) } }
        // Each array is copied with null elements skipped. Calling forEach on a missing extra
        // throws, so the caller must supply all four extending-panel arrays in the same order.
        intent.getStringArrayExtra(KEY_EXTENDING_PANELS_MCU_VERSIONS).forEach { it?.run { extendingPanelsMcuVersions.add(it) } }
        intent.getStringArrayExtra(KEY_EXTENDING_PANELS_WIFI_VERSIONS).forEach { it?.run { extendingPanelsWifiVersions.add(it) } }
        intent.getStringArrayExtra(KEY_EXTENDING_PANELS_MODELS).forEach { it?.run { extendingPanelsModels.add(it) } }
        // The parcelable list is used directly. Every display and upgrade method iterates it, so
        // it must be present.
        upgradeInfoList = intent.getParcelableArrayListExtra(KEY_LATEST_UPGRADE_INFO)
        // The main-panel extras must be present, because these lateinit String properties cannot
        // hold null.
        mainPanelIP = intent.getStringExtra(KEY_MAIN_PANEL_IP)
        mainPanelHardwareVersion = intent.getStringExtra(KEY_MAIN_PANEL_HARDWARE_VERSION)
        mainPanelSoftwareVersion = intent.getStringExtra(KEY_MAIN_PANEL_SOFTWARE_VERSION)
        mainPanelType = intent.getStringExtra(KEY_MAIN_PANEL_TYPE)

        // Views must be found before displayMCUVersionData and displayWifiVersionData, which write
        // to them.
        tvCurMcuVersion = findViewById(R.id.tv_current_mcu_version)
        tvCurWifiVersion = findViewById(R.id.tv_current_wifi_version)
        tvLatestMcuVersion = findViewById(R.id.tv_latest_mcu_version)
        tvLatestWifiVersion = findViewById(R.id.tv_latest_wifi_version)
        tvMcuUpgrade = findViewById(R.id.tv_mcu_upgrade)
        tvWifiUpgrade = findViewById(R.id.tv_wifi_upgrade)
        tvMcuLatestAlready = findViewById(R.id.tv_mcu_already_latest)
        tvWifiLatestAlready = findViewById(R.id.tv_wifi_already_latest)
        // The version rows are computed once, from the intent data. Later changes come only from
        // the event handlers and checkUpgraded.
        displayMCUVersionData()
        displayWifiVersionData()

        //MCU升级按钮防抖处理
        compositeDisposable.add(tvMcuUpgrade
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Clicks pass through throttleFirst(1 s). The first click opens the dialog,
                    // and further clicks in the next second are dropped, so a double tap opens one
                    // dialog.
                    showUpgradeDialog(TARGET_MCU)
                })
        //WIFI升级按钮防抖处理
        compositeDisposable.add(tvWifiUpgrade
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Same one-second throttle as the MCU button, for the Wi‑Fi dialog.
                    showUpgradeDialog(TARGET_WIFI)
                })

        //建立本地与扩展面板的TCP
        startExtendingPanelsTCP()
    }

    override fun onStart() {
        super.onStart()
        // Bound on every start and unbound in onStop. BIND_AUTO_CREATE creates the service if it
        // is not running, and onServiceConnected then starts UDP discovery.
        bindService(Intent(this, BindableUDPBroadcastService::class.java), extendingPanelScanServiceConnection, BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Discovery stops while the screen is hidden, so progress events arrive only while it is
        // visible. The MAC sets and flags keep their values across this.
        unbindExtendingPanelScanService()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering first means no discovery event can refill the MAC sets after they are
        // cleared below.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        mcuUpgradingMacs.clear()
        wifiUpgradingMacs.clear()
        // Closes the sockets opened by startExtendingPanelsTCP, one CloseSocketEvent per IP.
        stopExtendingPanelsTCP()
    }

    /**
     * 给扩展面板建立TCP连接
     */
    private fun startExtendingPanelsTCP() {
        // With no extending panels, no TCP service is started.
        if (extendingPanelsIPs.isEmpty()) return
        for (ip in extendingPanelsIPs) {
            // One TCPConnectivityService start per extending panel, carrying that panel's IP and
            // PANEL_TYPE_EXTEND. For example, two IPs produce two startService calls.
            val intent = Intent(this@FirmwareUpgradeActivity, TCPConnectivityService::class.java)
            intent.putExtra(TCPConnectivityService.KEY_TCP_SERVER_IP, ip)
            intent.putExtra(TCPConnectivityService.KEY_TCP_SERVER_PANEL_TYPE, PANEL_TYPE_EXTEND)
            startService(intent)
        }
    }

    /**
     * 结束扩展面板的TCP连接
     */
    private fun stopExtendingPanelsTCP() {
        if (extendingPanelsIPs.isEmpty()) return
        for (ip in extendingPanelsIPs) {
            // Mirrors startExtendingPanelsTCP: the same IP list yields one close event per socket.
            EventBus.getDefault().post(CloseSocketEvent(ip))
        }
    }

    /**
     * 根据类型决定要升级的面板并用TCP下发信息
     * @param type: 升级类型
     */
    private fun upgrade(type: String) {
        // The main panel is checked first, then each extending panel. A command is sent only when
        // an entry supports the panel and the entry's version is strictly greater than the panel's
        // parsed version. Matching continues over every entry (there is no break), so each
        // matching entry posts its own command.
        upgradeInfoList.run {
            forEach { it ->
                if (it.panelsSupported.contains(mainPanelType)) {   //检查主控需要更新
                    when (type) {
                        TARGET_MCU -> {
                            // MCU upgrades compare against the hardware version. An equal or newer
                            // panel version sends nothing for that entry.
                            if (it.mcu.version > mainPanelHardwareVersion.parseVersion()) {   //主控的mcu需要更新
                                val version = it.mcu.version.toString()
                                val url = it.mcu.url
                                val md5 = it.mcu.md5
                                // FotaInfo carries the target, the version as a string, the url
                                // and the md5. obtainUpgradeDeviceFirmwareData turns it into the
                                // payload that ControlDeviceEvent addresses to mainPanelIP.
                                val fotaInfo = FirmwareUpgradeInfo.FotaInfo(type, version, url, md5)
                                FirmwareUpgradeInfo(fotaInfo).let {
                                    EventBus.getDefault().post(ControlDeviceEvent(it.obtainUpgradeDeviceFirmwareData(), mainPanelIP))
                                }
                            }
                        }

                        TARGET_WIFI -> {
                            // Wi‑Fi upgrades compare against the software version instead.
                            if (it.wifi.version > mainPanelSoftwareVersion.parseVersion()) {   //主控的wifi需要更新
                                val version = it.wifi.version.toString()
                                val url = it.wifi.url
                                val md5 = it.wifi.md5
                                val fotaInfo = FirmwareUpgradeInfo.FotaInfo(type, version, url, md5)
                                FirmwareUpgradeInfo(fotaInfo).let {
                                    EventBus.getDefault().post(ControlDeviceEvent(it.obtainUpgradeDeviceFirmwareData(), mainPanelIP))
                                }
                            }
                        }
                    }
                }
            }

            //检查需要更新的扩展面板并下发信息
            if (extendingPanelsIPs.isNotEmpty()) {
                // The IP list's index selects the model and version from the parallel lists, so
                // all four must line up.
                extendingPanelsIPs.forEachIndexed { index, ip ->
                    forEach {
                        if (it.panelsSupported.contains(extendingPanelsModels[index])) {
                            when (type) {
                                TARGET_MCU -> {
                                    // Example: if this panel's MCU version parses lower than the
                                    // entry's, a TARGET_MCU command goes to this panel's ip; if it
                                    // parses equal, nothing is sent.
                                    if (it.mcu.version > extendingPanelsMcuVersions[index].parseVersion()) {
                                        val version = it.mcu.version.toString()
                                        val url = it.mcu.url
                                        val md5 = it.mcu.md5
                                        val fotaInfo = FirmwareUpgradeInfo.FotaInfo(type, version, url, md5)
                                        FirmwareUpgradeInfo(fotaInfo).let {
                                            // The command is addressed to this extending panel's
                                            // ip, not to the main panel.
                                            EventBus.getDefault().post(ControlDeviceEvent(it.obtainUpgradeDeviceFirmwareData(), ip))
                                        }
                                    }
                                }

                                TARGET_WIFI -> {
                                    // Wi‑Fi check for the same extending panel, against its Wi‑Fi
                                    // version.
                                    if (it.wifi.version > extendingPanelsWifiVersions[index].parseVersion()) {
                                        val version = it.wifi.version.toString()
                                        val url = it.wifi.url
                                        val md5 = it.wifi.md5
                                        val fotaInfo = FirmwareUpgradeInfo.FotaInfo(type, version, url, md5)
                                        FirmwareUpgradeInfo(fotaInfo).let {
                                            EventBus.getDefault().post(ControlDeviceEvent(it.obtainUpgradeDeviceFirmwareData(), ip))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showUpgradeDialog(type: String) {
        // A new dialog is built for each click. It has only a confirm button, and
        // setCanceledOnTouchOutside(false) keeps a stray touch from closing it.
        val upgradeDialog = AlertDialog.Builder(this).setView(R.layout.dialog_device_upgrade).create()
        // The clicked flag is set before upgrade runs, so later UpgradingFirmwareEvent and
        // checkUpgraded calls treat this target as requested.
        upgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认") { _, _ ->
            when(type) {
                TARGET_MCU -> {clickedMcuUpgrade = true}
                TARGET_WIFI -> {clickedWifiUpgrade = true}
            }
            upgrade(type)
            upgradeDialog.dismiss()
        }
        upgradeDialog.setCanceledOnTouchOutside(false)
        upgradeDialog.show()
        // The lookup comes after show() because a dialog built with setView(layoutId) inflates
        // that view when it is first shown. Before that the lookup yields null and ?.run would
        // skip the text.
        upgradeDialog.findViewById<TextView>(R.id.tv_upgrade_time)?.run {
            val time = when(type) {
                TARGET_MCU -> {
                    "基础固件升级，大约需要4分钟"
                }
                TARGET_WIFI -> {
                    "扩展固件升级，大约需要2分钟"
                }
                else -> {
                    // Only TARGET_MCU and TARGET_WIFI reach this method, from the two click
                    // subscriptions in onCreate.
                    throw UnsupportedOperationException()
                }
            }
            text = time
        }
    }

    /**
     * UDP广播服务解绑
     */
    private fun unbindExtendingPanelScanService() {
        // The service is null if it never connected. In that case there is nothing to stop, and
        // only unbinding is done.
        extendingPanelScanService?.run {
            this.stopUDPBroadcast(PANEL_TYPE_EXTEND, TAG)
            this.stopUDPReceive(TAG, PANEL_TYPE_EXTEND)
            this.stopUDPBroadcast(PANEL_TYPE_MAIN, TAG)
            this.stopUDPReceive(TAG, PANEL_TYPE_MAIN)
        }
        // Unbinding is done whatever the connection state, matching the bindService call made in
        // onStart.
        unbindService(extendingPanelScanServiceConnection)
    }

    /**
     * 判断升级是否完成并执行更新操作
     */
    private fun checkUpgraded() {
        // Uses the first entry that supports the main panel's type, then breaks. A target's row
        // switches to "already latest" only when the user confirmed that target, some panel
        // reported upgrading it, and no panel is still pending. Example: after MCU is confirmed,
        // panels A and B report MCU upgrading, giving {A,B}. A returns at the latest version,
        // giving {B}, and nothing changes. When B returns, the set is {} and the row switches.
        for (item in upgradeInfoList) {   //通过获取当前面板的远程最新版本检查是否执行过更新动作
            if (item.panelsSupported.contains(mainPanelType)) {
                if (clickedMcuUpgrade && mcuSetAdded && mcuUpgradingMacs.isEmpty()) {
                    tvMcuUpgrade.visibility = View.GONE
                    tvMcuLatestAlready.visibility = View.VISIBLE
                    // After completion, the entry's version is shown as both the current and the
                    // latest version.
                    tvCurMcuVersion.text = getString(R.string.setting_firmware_upgrade_current_mcu_version, item.mcu.version.parseVersion())
                    tvLatestMcuVersion.text = getString(R.string.setting_firmware_upgrade_latest_version, item.mcu.version.parseVersion())
                }
                if (clickedWifiUpgrade && wifiSetAdded && wifiUpgradingMacs.isEmpty()) {
                    tvWifiUpgrade.visibility = View.GONE
                    tvWifiLatestAlready.visibility = View.VISIBLE
                    tvCurWifiVersion.text = getString(R.string.setting_firmware_upgrade_current_wifi_version, item.wifi.version.parseVersion())
                    tvLatestWifiVersion.text = getString(R.string.setting_firmware_upgrade_latest_version, item.wifi.version.parseVersion())
                }
                // Later entries are never consulted, even if they also support the main panel's
                // type.
                break
            }
        }
    }

    /**
     * 主控搜索结果与扩展面板结果的处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainPanelDiscovered(event: MainPanelDiscoveredEvent) {
        //获取面板的版本和状态等相关的信息
        event.device.run {
            val mac = this.localMacAddress
            val panelName = this.name
            val panelState = this.panelSystemState
            // Runs on the main thread (ThreadMode.MAIN), so the views can be written directly.
            // Only the three listed states have any effect.
            when(panelState) {
                PANEL_SYSTEM_STATE_NORMAL -> {   //在线状态
                    for (it in upgradeInfoList) {   //升级后检验版本
                        if (it.panelsSupported.contains(this.type)) {
                            // Completion counts only for a MAC already in the set. A panel that is
                            // already at the latest version but never reported upgrading produces
                            // no toast and no removal.
                            if (this.hwver.parseVersion() == it.mcu.version &&
                                    mcuUpgradingMacs.contains(mac)) {

                                mcuUpgradingMacs.remove(mac)
                                Toast.makeText(this@FirmwareUpgradeActivity, "${panelName}的基础固件升级完成！", Toast.LENGTH_LONG).show()
                            }

                            if (this.swver.parseVersion() == it.wifi.version &&
                                    wifiUpgradingMacs.contains(mac)) {

                                wifiUpgradingMacs.remove(mac)
                                Toast.makeText(this@FirmwareUpgradeActivity, "${panelName}的扩展固件升级完成！", Toast.LENGTH_LONG).show()
                            }
                            // Called for every matching entry while the panel is in the normal
                            // state, whether or not anything was removed.
                            checkUpgraded()   //升级成功后再查看是否已经有更新后的最新版本
                        }
                    }
                }

                PANEL_SYSTEM_STATE_WIFI_UPGRADING -> {   //Wifi升级中状态
                    // Marks the Wi‑Fi row busy and disables the button, even if this screen did
                    // not send the command.
                    wifiUpgradingMacs.add(mac)
                    wifiSetAdded = true
                    tvWifiUpgrade.text = getString(R.string.setting_firmware_upgrade_label_upgrading_text)
                    tvWifiUpgrade.isClickable = false
                }

                PANEL_SYSTEM_STATE_MCU_UPGRADING -> {   //MCU升级中状态
                    // Same as the Wi‑Fi branch, for the MCU row.
                    mcuUpgradingMacs.add(mac)
                    mcuSetAdded = true
                    tvMcuUpgrade.text = getString(R.string.setting_firmware_upgrade_label_upgrading_text)
                    tvMcuUpgrade.isClickable = false
                }
            }
        }
    }

    /**
     * Same as onMainPanelDiscovered, but reads the extending panel's model, hardwareVersion and
     * softwareVersion. Its MACs go into the same two sets, so checkUpgraded waits for the main and
     * extending panels together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExtendingPanelDiscovered(event: ExtendingPanelDiscoveredEvent) {
        //获取面板的版本和状态等相关的信息
        event.extendingPanel.run {
            val mac = this.localMacAddress
            val panelName = this.name
            val panelState = this.panelSystemState
            when(panelState) {
                PANEL_SYSTEM_STATE_NORMAL -> {   //在线状态
                    for (it in upgradeInfoList) {   //升级后检验版本
                        if (it.panelsSupported.contains(this.model)) {
                            // Hardware version against the mcu version, as for the main panel.
                            if (this.hardwareVersion.parseVersion() == it.mcu.version &&
                                    mcuUpgradingMacs.contains(mac)) {

                                mcuUpgradingMacs.remove(mac)
                                Toast.makeText(this@FirmwareUpgradeActivity, "${panelName}的基础固件升级完成！", Toast.LENGTH_LONG).show()
                            }

                            // Software version against the wifi version, as for the main panel.
                            if (this.softwareVersion.parseVersion() == it.wifi.version &&
                                    wifiUpgradingMacs.contains(mac)) {

                                wifiUpgradingMacs.remove(mac)
                                Toast.makeText(this@FirmwareUpgradeActivity, "${panelName}的扩展固件升级完成！", Toast.LENGTH_LONG).show()
                            }
                            // Re-checks whether every pending panel has finished.
                            checkUpgraded()   //升级成功后再查看是否已经有更新后的最新版本
                        }
                    }
                }

                PANEL_SYSTEM_STATE_WIFI_UPGRADING -> {   //Wifi升级中状态
                    wifiUpgradingMacs.add(mac)
                    wifiSetAdded = true
                    tvWifiUpgrade.text = getString(R.string.setting_firmware_upgrade_label_upgrading_text)
                    tvWifiUpgrade.isClickable = false
                }

                PANEL_SYSTEM_STATE_MCU_UPGRADING -> {   //MCU升级中状态
                    mcuUpgradingMacs.add(mac)
                    mcuSetAdded = true
                    tvMcuUpgrade.text = getString(R.string.setting_firmware_upgrade_label_upgrading_text)
                    tvMcuUpgrade.isClickable = false
                }
            }
        }
    }

    /**
     * 固件升级中事件的处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFirmwareUpgrading(event: UpgradingFirmwareEvent) {
        // The event's content is not read. Only the targets the user confirmed on this screen are
        // marked as upgrading.
        if (clickedMcuUpgrade) {
            tvMcuUpgrade.text = getString(R.string.setting_firmware_upgrade_label_upgrading_text)
            tvMcuUpgrade.isClickable = false
        }

        if (clickedWifiUpgrade) {
            tvWifiUpgrade.text = getString(R.string.setting_firmware_upgrade_label_upgrading_text)
            tvWifiUpgrade.isClickable = false
        }
    }

    /**
     * 主控断开链接的处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainPanelOffline(event: MainPanelOfflineEvent) {
    }

    /**
     * 界面初始化显示基础固件相关数据的方法
     */
    private fun displayMCUVersionData() {
        // The main panel is checked first and the loop stops at the first entry it is older than.
        // The raw hardware version string is shown as the current version, and the entry's parsed
        // version as the latest.
        var needUpgrade = false
        upgradeInfoList.run {  //检查主控的基础固件是否需要更新
            for (it in this) {
                if (it.panelsSupported.contains(mainPanelType)) {
                    if (mainPanelHardwareVersion.parseVersion() < it.mcu.version) {
                        needUpgrade = true
                        tvCurMcuVersion.text = getString(R.string.setting_firmware_upgrade_current_mcu_version, mainPanelHardwareVersion)
                        tvLatestMcuVersion.text = getString(R.string.setting_firmware_upgrade_latest_version, it.mcu.version.parseVersion())
                        tvMcuUpgrade.visibility = View.VISIBLE
                        tvMcuLatestAlready.visibility = View.GONE
                        break
                    }
                }
            }
        }

        if (!needUpgrade) {
            // Runs only when the main panel needs no MCU update. return@run ends the entry search
            // for this panel, but forEachIndexed continues, so when several panels are older the
            // last one's versions stay on screen.
            extendingPanelsMcuVersions.forEachIndexed { index, version ->   //如果主控的基础固件不需要更新就循环扩展面板的基础固件看看是不是需要更新
                run {
                    for (item in upgradeInfoList) {
                        if (item.panelsSupported.contains(extendingPanelsModels[index])) {
                            if (version.parseVersion() < item.mcu.version) {
                                needUpgrade = true
                                tvCurMcuVersion.text = getString(R.string.setting_firmware_upgrade_current_mcu_version, version)
                                tvLatestMcuVersion.text = getString(R.string.setting_firmware_upgrade_latest_version, item.mcu.version.parseVersion())
                                tvMcuUpgrade.visibility = View.VISIBLE
                                tvMcuLatestAlready.visibility = View.GONE
                                return@run
                            }
                        }
                    }
                }
            }
        }

        // No panel is older than any matching entry. The main panel's own hardware version fills
        // both the current and latest fields, and the upgrade button is hidden.
        if (!needUpgrade) {
            tvCurMcuVersion.text = getString(R.string.setting_firmware_upgrade_current_mcu_version, mainPanelHardwareVersion)
            tvLatestMcuVersion.text = getString(R.string.setting_firmware_upgrade_latest_version,mainPanelHardwareVersion)
            tvMcuUpgrade.visibility = View.GONE
            tvMcuLatestAlready.visibility = View.VISIBLE
        }
    }

    /**
     * 界面初始化时展示扩展固件相关数据的方法
     */
    private fun displayWifiVersionData() {
        // Same logic as displayMCUVersionData, using the software version and the entries' wifi
        // part.
        var needUpgrade = false
        upgradeInfoList.run {  //检查主控的扩展固件是否需要更新
            for (it in this) {
                if (it.panelsSupported.contains(mainPanelType)) {
                    if (mainPanelSoftwareVersion.parseVersion() < it.wifi.version) {
                        needUpgrade = true
                        tvCurWifiVersion.text = getString(R.string.setting_firmware_upgrade_current_wifi_version, mainPanelSoftwareVersion)
                        tvLatestWifiVersion.text = getString(R.string.setting_firmware_upgrade_latest_version, it.wifi.version.parseVersion())
                        tvWifiUpgrade.visibility = View.VISIBLE
                        tvWifiLatestAlready.visibility = View.GONE
                        break
                    }
                }
            }
        }

        if (!needUpgrade) {
            // As in the MCU version: an older extending panel shows its own Wi‑Fi version, and
            // later older panels overwrite it.
            extendingPanelsWifiVersions.forEachIndexed { index, version ->   //如果主控的扩展固件不需要更新就循环扩展面板的扩展固件看看是不是需要更新
                run {
                    for (item in upgradeInfoList) {
                        if (item.panelsSupported.contains(extendingPanelsModels[index])) {
                            if (version.parseVersion() < item.wifi.version) {
                                needUpgrade = true
                                tvCurWifiVersion.text = getString(R.string.setting_firmware_upgrade_current_wifi_version, version)
                                tvLatestWifiVersion.text = getString(R.string.setting_firmware_upgrade_latest_version, item.wifi.version.parseVersion())
                                tvWifiUpgrade.visibility = View.VISIBLE
                                tvWifiLatestAlready.visibility = View.GONE
                                return@run
                            }
                        }
                    }
                }
            }
        }

        // Nothing older: the main panel's software version is shown in both fields.
        if (!needUpgrade) {
            tvCurWifiVersion.text = getString(R.string.setting_firmware_upgrade_current_wifi_version, mainPanelSoftwareVersion)
            tvLatestWifiVersion.text = getString(R.string.setting_firmware_upgrade_latest_version, mainPanelSoftwareVersion)
            tvWifiUpgrade.visibility = View.GONE
            tvWifiLatestAlready.visibility = View.VISIBLE
        }
    }

    /**
     * Intent extra names read in onCreate. Whoever starts this activity must supply a value under
     * each of them.
     */
    companion object {
        @JvmField var KEY_LATEST_UPGRADE_INFO = "key_latest_upgrade_info"
        @JvmField var KEY_EXTENDING_PANELS_IPS = "key_extending_panels_ips"
        @JvmField var KEY_EXTENDING_PANELS_MCU_VERSIONS = "key_extending_panels_mcu_versions"
        @JvmField var KEY_EXTENDING_PANELS_WIFI_VERSIONS = "key_extending_panels_wifi_versions"
        @JvmField var KEY_EXTENDING_PANELS_MODELS = "key_extending_panels_models"
        @JvmField var KEY_MAIN_PANEL_IP = "key_main_panel_ip"
        @JvmField var KEY_MAIN_PANEL_HARDWARE_VERSION = "key_main_panel_hardware_version"
        @JvmField var KEY_MAIN_PANEL_SOFTWARE_VERSION = "key_main_panel_software_version"
        @JvmField var KEY_MAIN_PANEL_TYPE = "key_main_panel_type"
        /**
         * Client tag passed to the UDP service, so the start calls in the connection and the stop
         * calls in unbindExtendingPanelScanService refer to the same registration.
         */
        private var TAG = "FirmwareUpgradeActivity"
    }
}

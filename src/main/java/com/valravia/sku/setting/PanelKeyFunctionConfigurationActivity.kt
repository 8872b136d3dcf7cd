/*
 * Shows and changes the functions of two keys on a wall panel for the `Device` passed in the
 * launch intent, and sends each change over a bound `TCPConnectivityService`. A click on either
 * key row, throttled, opens a `SetKeyFunctionDialog` for that key number. The choice comes back as
 * a `KeyFunctionSelectedEvent`, is turned into a function code and sent to the device's IP. The
 * panel's reply, a `KeyFunctionRespEvent`, updates the device's key array, refreshes the labels
 * and shows a success dialog. The service is bound only between `onStart` and `onStop`, and
 * EventBus stays registered from `onCreate` to `onDestroy`.
 */
package com.valravia.sku.setting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView

import com.valravia.sku.R
import com.valravia.sku.activity.BaseActivity
import com.valravia.sku.device.services.TCPConnectivityService
import com.valravia.sku.entity.Device
import com.valravia.sku.setting.dialog.SetKeyFunctionDialog
import com.valravia.sku.setting.event.KeyFunctionRespEvent
import com.valravia.sku.setting.event.KeyFunctionSelectedEvent
import com.valravia.sku.utils.showSucAlertDialog
import com.valravia.sku.wifi.NO_PANEL_KEY_RIGHT_BOTTOM
import com.valravia.sku.wifi.NO_PANEL_KEY_RIGHT_MIDDLE
import com.valravia.sku.wifi.PANEL_KEY_FUNCTION_CONTROL_CURTAIN_1
import com.valravia.sku.wifi.PANEL_KEY_FUNCTION_CONTROL_CURTAIN_2
import com.valravia.sku.wifi.PANEL_KEY_FUNCTION_TURN_OFF_ALL_LIGHTS
import com.valravia.sku.wifi.PANEL_KEY_FUNCTION_TURN_ON_ALL_LIGHTS
import com.valravia.sku.wifi.PANEL_KEY_FUNCTION_TURN_ON_OR_OFF_ALL_LIGHTS
import com.valravia.sku.wifi.events.MainPanelOfflineEvent
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PanelKeyFunctionConfigurationActivity : BaseActivity() {
    /**
     * Holds both click subscriptions so that `onDestroy` can dispose them together.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    private lateinit var tvKey4: TextView
    private lateinit var tvKey5: TextView
    private lateinit var device: Device
    private lateinit var eventBus: EventBus

    /**
     * Non-null only while bound, so every call through it uses `?.` and is skipped before
     * connection or after a disconnect.
     */
    private var tcpConnectivityService: TCPConnectivityService? = null

    /**
     * Kept in fields so that the response handler can dismiss whichever dialog is open.
     */
    private var setKeyFunctionDialog5: SetKeyFunctionDialog? = null
    private var setKeyFunctionDialog6: SetKeyFunctionDialog? = null
    /**
     * Created on the first successful response and reused after that.
     */
    private var setSucDialog: AlertDialog? = null

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            tcpConnectivityService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The safe cast leaves the service null if the binder is of any other type.
            val binder = service as? TCPConnectivityService.TCPConnectivityServiceBinder
            tcpConnectivityService = binder?.service
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every handler below reads this `lateinit` field, so it must be set before any event or
        // click can arrive.
        device = intent.getParcelableExtra("info")
        eventBus = EventBus.getDefault()
        // EventBus throws when the same subscriber registers twice, so this guard keeps a repeated
        // `onCreate` path from failing.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
        compositeDisposable = CompositeDisposable()
        setContentView(R.layout.activity_panel_key_function_configuration)
        onBack(mBackClickListener)
        onBackMain()
        setTitleText("按键功能配置")
        tvKey4 = findViewById(R.id.tv_key_function_6)
        tvKey5 = findViewById(R.id.tv_key_function_5)
        displayPage()
        val animation = AnimationUtils.loadAnimation(this, R.anim.rotate_key_function_configuration)
        // One `Animation` instance drives both icons, so they rotate in step and repeat without
        // end.
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART
        animation.interpolator = LinearInterpolator()
        findViewById<View>(R.id.iv_key_function_5).startAnimation(animation)
        findViewById<View>(R.id.iv_key_function_6).startAnimation(animation)
        val llKeyFunction5 = findViewById<View>(R.id.ll_key_function_item_5)
        // `throttleFirst` lets through only the first click in each 1-second window. Taps at 0 s,
        // 0.4 s and 1.2 s open the dialog at 0 s and 1.2 s.
        compositeDisposable.add(llKeyFunction5.clicks().throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // When the device is offline, the prompt is shown and no dialog is built.
                    if (showDeviceOfflinePrompt()) {
                        return@subscribe
                    }
                    // Each accepted click builds a new dialog and replaces the one stored before.
                    setKeyFunctionDialog5 = createSetDialog(NO_PANEL_KEY_RIGHT_MIDDLE)
                    setKeyFunctionDialog5?.show()
                })
        val llKeyFunction6 = findViewById<View>(R.id.ll_key_function_item_6)
        compositeDisposable.add(llKeyFunction6.clicks().throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (showDeviceOfflinePrompt()) {
                        return@subscribe
                    }
                    setKeyFunctionDialog6 = createSetDialog(NO_PANEL_KEY_RIGHT_BOTTOM)
                    setKeyFunctionDialog6?.show()
                })
    }

    override fun onStart() {
        super.onStart()
        // Binding here and unbinding in `onStop` limits the service to the time the activity is
        // visible.
        bindService(Intent(this, TCPConnectivityService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        unbindService(serviceConnection)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyFunctionSelected(event: KeyFunctionSelectedEvent) {
        // This is the position picked in the dialog; `panelKeyNO` carries which key it applies to.
        val index = event.index
        // Maps the selected list position to the function code sent to the panel
        val function: Byte = when (index) {
            0 -> PANEL_KEY_FUNCTION_CONTROL_CURTAIN_1
            1 -> PANEL_KEY_FUNCTION_CONTROL_CURTAIN_2
            2 -> PANEL_KEY_FUNCTION_TURN_ON_ALL_LIGHTS
            3 -> PANEL_KEY_FUNCTION_TURN_OFF_ALL_LIGHTS
            4 -> PANEL_KEY_FUNCTION_TURN_ON_OR_OFF_ALL_LIGHTS
            else -> PANEL_KEY_FUNCTION_CONTROL_CURTAIN_1
        }
        // If the service is not bound yet, the choice is dropped and nothing is sent.
        tcpConnectivityService?.configureKeyFunction(device.ip, function, event.panelKeyNO)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyFunctionResponded(event: KeyFunctionRespEvent) {
        // Both dialogs are closed on any response, whichever key it is for.
        if (setKeyFunctionDialog5?.isShowing == true) {
            setKeyFunctionDialog5?.dismiss()
        }
        if (setKeyFunctionDialog6?.isShowing == true) {
            setKeyFunctionDialog6?.dismiss()
        }
        if (device.panelKeyFunctions != null) {
            // The slot is written only when the array length equals `keyAmount`. `panelKeyIndex`
            // counts from 1, so key 5 writes slot 4; an index outside the array would throw.
            if (device.panelKeyFunctions.size == device.keyAmount) {
                device.panelKeyFunctions[event.panelKeyIndex - 1] = event.function
            }
        }
        displayPage()
        // The first response creates the dialog; later ones show it again only if it is hidden.
        if (setSucDialog == null) {
            setSucDialog = showSucAlertDialog(this, "设置成功！")
            setSucDialog?.show()
        } else {
            if (!setSucDialog!!.isShowing) {
                setSucDialog?.show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceOffline(event: MainPanelOfflineEvent) {
        val ip = event.ip
        // Offline events for other panels' IPs are ignored.
        if (ip == device.ip) {
            mainPanelOnline = false
        }
    }

    private fun createSetDialog(panelKeyNO: Byte): SetKeyFunctionDialog {
        return SetKeyFunctionDialog(this, panelKeyNO)
    }

    private fun displayPage() {
        if (device.panelKeyFunctions != null) {
            // The labels read slots 3 and 4, so with this size check they need `keyAmount` of at
            // least 5. With `keyAmount` 5, those are the last two keys; `tvKey4` shows slot 3 and
            // `tvKey5` shows slot 4.
            if (device.panelKeyFunctions.size == device.keyAmount) {
                tvKey4.text = Device.obtainCorrespondingKeyFunction(this, device.panelKeyFunctions[3].toInt())
                tvKey5.text = Device.obtainCorrespondingKeyFunction(this, device.panelKeyFunctions[4].toInt())
            }
        }
    }
}

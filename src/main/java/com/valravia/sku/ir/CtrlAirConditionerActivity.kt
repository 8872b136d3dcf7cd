/*
 * An infrared remote screen for one air conditioner, addressed by the IR hub IP passed in the
 * launching intent. onStart posts a search request as a ControlDeviceEvent, and the reply comes
 * back as a ReceiveIrConfigEvent that onIrConfigReceived filters by IP, caches in
 * latestAirConditionerState and draws on screen. Every button builds a full command from that
 * cached state with one field changed and posts it, while the screen itself only changes when the
 * next state report arrives. The EventBus registration in onCreate has to happen before the
 * request in onStart, so the first reply is not lost; onDestroy removes it.
 */
package com.valravia.sku.ir

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.valravia.sku.R
import com.valravia.sku.device.events.ControlDeviceEvent
import com.valravia.sku.ir.bean.IrAirConditionerStatus
import com.valravia.sku.ir.event.ReceiveIrConfigEvent
import com.jakewharton.rxbinding3.view.clicks
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class CtrlAirConditionerActivity : BaseIrCtrlActivity() {
    private lateinit var tvTempMode: TextView
    private lateinit var tvWindSpeed: TextView
    private lateinit var tvTempValue: TextView
    /**
     * Null until the first configured state report arrives. Every button checks it before sending,
     * and every command copies the fields it does not change from it, so it is the only source of
     * switch, mode, speed and temperature on this screen.
     */
    private var latestAirConditionerState: IrAirConditionerStatus? = null
    private lateinit var viewPowerOn: View
    private lateinit var viewPowerOff: View
    private lateinit var viewTempCold: View
    private lateinit var viewTempWarm: View
    private lateinit var viewTempWind: View
    private lateinit var viewTempAuto: View
    private lateinit var viewWindSpeedAuto: View
    private lateinit var viewWindSpeedLow: View
    private lateinit var viewWindSpeedMedium: View
    private lateinit var viewWindSpeedHigh: View
    /**
     * Both label arrays are indexed directly with the mode and speed bytes from the device state,
     * so the order of the string-array resources must match the byte values the device reports.
     */
    private lateinit var modesLabels: Array<String>
    private lateinit var speedLabels: Array<String>
    /**
     * Same default instance that the click handlers reach through EventBus.getDefault(), so
     * registration and posting share one bus.
     */
    private val eventBus = EventBus.getDefault()
    /**
     * Tags every outgoing ControlDeviceEvent and filters incoming ReceiveIrConfigEvents, so this
     * screen ignores other hubs.
     */
    private var irIP: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
        // Read before onStart and before any click, because both use it in the events they post.
        irIP = intent.getStringExtra(KEY_IR_IP)
        setContentView(R.layout.activity_ctrl_air_conditioner)
        tvTempMode = findViewById(R.id.tv_ac_ctrl_temp_ctrl)
        tvWindSpeed = findViewById(R.id.tv_ac_ctrl_wind_speed)
        tvTempValue = findViewById(R.id.tv_ac_ctrl_temp_value)
        viewPowerOn = findViewById(R.id.rl_ac_ctrl_ac_on)
        viewPowerOff = findViewById(R.id.ll_ac_ctrl_ac_off)
        modesLabels = resources.getStringArray(R.array.ir_air_conditioner_modes)
        speedLabels = resources.getStringArray(R.array.ir_air_conditioner_wind_speed)
        onBack(View.OnClickListener { onBackPressed() })
        onBackMain()
        // Rematch opens brand selection for the air-conditioner category on the same hub.
        // FLAG_ACTIVITY_CLEAR_TOP means that if BrandSelectActivity is already in the task, the
        // activities above it, this one included, are closed instead of stacked.
        showTitleRightTextBtn(View.OnClickListener {
            startActivity(AnkoInternals.createIntent(this, BrandSelectActivity::class.java,
                arrayOf(KEY_CATEGORY to CATEGORY_AIR_CONDITIONER, KEY_IR_IP to irIP)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }, R.string.ir_device_rematch)
        setTitleText(getString(R.string.ir_device_category_air_conditioner))

        val tvPower = findViewById<TextView>(R.id.tv_ac_ctrl_power)
        val tvTempMinus = findViewById<View>(R.id.tv_ac_ctrl_temp_minus)
        val tvTempPlus = findViewById<View>(R.id.tv_ac_ctrl_temp_plus)
        viewTempCold = findViewById(R.id.tv_ac_ctrl_temp_cold)
        viewTempWarm = findViewById(R.id.tv_ac_ctrl_temp_hot)
        viewTempWind = findViewById(R.id.tv_ac_ctrl_temp_wind)
        viewTempAuto = findViewById(R.id.tv_ac_ctrl_temp_auto)
        viewWindSpeedAuto = findViewById(R.id.tv_ac_ctrl_wind_speed_auto)
        viewWindSpeedLow = findViewById(R.id.tv_ac_ctrl_wind_speed_low)
        viewWindSpeedMedium = findViewById(R.id.tv_ac_ctrl_wind_speed_medium)
        viewWindSpeedHigh = findViewById(R.id.tv_ac_ctrl_wind_speed_high)
        // throttleFirst lets only the first tap in each one-second window through, so a quick
        // double tap cannot send two toggles before a new state is reported. The subscription is
        // kept in the base class's compositeDisposable.
        compositeDisposable.add(tvPower.clicks().throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Before any state report there is nothing to copy mode, speed and temperature
                // from, so the tap only shows a long toast asking the user to wait.
                if (latestAirConditionerState == null) {
                    Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                    return@subscribe
                }
                // Power toggle: on (1) turns off, any other state turns on
                val switch: Byte = when (latestAirConditionerState!!.switch) {
                    IR_CONFIG_AIR_CONDITIONER_ON -> IR_CONFIG_AIR_CONDITIONER_OFF
                    IR_CONFIG_AIR_CONDITIONER_OFF -> IR_CONFIG_AIR_CONDITIONER_ON
                    else -> IR_CONFIG_AIR_CONDITIONER_ON
                }
                // Mode, speed and temperature are sent unchanged so the unit keeps them. The
                // cached state is not edited here; it changes only when the device reports back.
                EventBus.getDefault().post(
                    ControlDeviceEvent(
                        irCtrlAirConditionerReq(
                            switch,
                            latestAirConditionerState!!.mode,
                            latestAirConditionerState!!.speed,
                            latestAirConditionerState!!.temp
                        ), irIP
                    )
                )
            })
        // Example: with the cached temperature at 24, this sends 23 if 23 is not below
        // IR_AIR_CONDITIONER_MIN_TEMP. At the minimum the tap sends nothing.
        tvTempMinus.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // While the unit is off, temperature, mode and speed taps are silently ignored; only
            // the power button can send anything.
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            // Byte minus Int gives an Int in Kotlin, so the bound check works on Int and the value
            // is narrowed back with toByte only when sent.
            val temp = latestAirConditionerState!!.temp - 1
            if (temp >= IR_AIR_CONDITIONER_MIN_TEMP) EventBus.getDefault().post(
                    ControlDeviceEvent(
                        irCtrlAirConditionerReq(
                            IR_CONFIG_AIR_CONDITIONER_ON,
                            latestAirConditionerState!!.mode,
                            latestAirConditionerState!!.speed,
                            temp.toByte()
                        ), irIP
                    )
                )
        }
        // Mirror of the minus button: with the cached temperature at 24 it sends 25 only if 25
        // does not exceed IR_AIR_CONDITIONER_MAX_TEMP.
        tvTempPlus.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            val temp = latestAirConditionerState!!.temp + 1
            if (temp <= IR_AIR_CONDITIONER_MAX_TEMP) EventBus.getDefault().post(
                    ControlDeviceEvent(
                        irCtrlAirConditionerReq(
                            IR_CONFIG_AIR_CONDITIONER_ON,
                            latestAirConditionerState!!.mode,
                            latestAirConditionerState!!.speed,
                            temp.toByte()
                        ), irIP
                    )
                )
        }
        // Each mode button sends switch on, its own mode and the cached speed and temperature. Its
        // highlight is not set here; onIrConfigReceived sets it from the reported mode.
        viewTempCold.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlAirConditionerReq(
                        IR_CONFIG_AIR_CONDITIONER_ON,
                        IR_CONFIG_AIR_CONDITIONER_MODE_COLD,
                        latestAirConditionerState!!.speed,
                        latestAirConditionerState!!.temp
                    ), irIP
                )
            )
        }
        // Same shape as the cold button, with the warm mode constant.
        viewTempWarm.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlAirConditionerReq(
                        IR_CONFIG_AIR_CONDITIONER_ON,
                        IR_CONFIG_AIR_CONDITIONER_MODE_WARM,
                        latestAirConditionerState!!.speed,
                        latestAirConditionerState!!.temp
                    ), irIP
                )
            )
        }
        // Same shape as the cold button, with the wind mode constant.
        viewTempWind.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlAirConditionerReq(
                        IR_CONFIG_AIR_CONDITIONER_ON,
                        IR_CONFIG_AIR_CONDITIONER_MODE_WIND,
                        latestAirConditionerState!!.speed,
                        latestAirConditionerState!!.temp
                    ), irIP
                )
            )
        }
        // Same shape as the cold button, with the auto mode constant.
        viewTempAuto.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlAirConditionerReq(
                        IR_CONFIG_AIR_CONDITIONER_ON,
                        IR_CONFIG_AIR_CONDITIONER_MODE_AUTO,
                        latestAirConditionerState!!.speed,
                        latestAirConditionerState!!.temp
                    ), irIP
                )
            )
        }
        // Each speed button keeps the cached mode and temperature, replaces only the speed and
        // forces the switch on. Like the mode buttons, its highlight comes from the next state
        // report.
        viewWindSpeedAuto.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlAirConditionerReq(
                        IR_CONFIG_AIR_CONDITIONER_ON,
                        latestAirConditionerState!!.mode,
                        IR_CONFIG_AIR_CONDITIONER_SPEED_AUTO,
                        latestAirConditionerState!!.temp
                    ), irIP
                )
            )
        }
        // Same shape as the auto-speed button, with the low speed constant.
        viewWindSpeedLow.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlAirConditionerReq(
                        IR_CONFIG_AIR_CONDITIONER_ON,
                        latestAirConditionerState!!.mode,
                        IR_CONFIG_AIR_CONDITIONER_SPEED_LOW,
                        latestAirConditionerState!!.temp
                    ), irIP
                )
            )
        }
        // Same shape as the auto-speed button, with the medium speed constant.
        viewWindSpeedMedium.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlAirConditionerReq(
                        IR_CONFIG_AIR_CONDITIONER_ON,
                        latestAirConditionerState!!.mode,
                        IR_CONFIG_AIR_CONDITIONER_SPEED_MEDIUM,
                        latestAirConditionerState!!.temp
                    ), irIP
                )
            )
        }
        // Same shape as the auto-speed button, with the high speed constant.
        viewWindSpeedHigh.setOnClickListener {
            if (latestAirConditionerState == null) {
                Toast.makeText(this, "正在获取数据，请稍等～", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (!latestAirConditionerState!!.isOn)
                return@setOnClickListener
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlAirConditionerReq(
                        IR_CONFIG_AIR_CONDITIONER_ON,
                        latestAirConditionerState!!.mode,
                        IR_CONFIG_AIR_CONDITIONER_SPEED_HIGH,
                        latestAirConditionerState!!.temp
                    ), irIP
                )
            )
        }
    }

    /**
     * Asks for state every time the screen becomes visible, so coming back from the rematch flow
     * or from another app refreshes the cached state and the display.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(ControlDeviceEvent(irSearchReq(), irIP))
    }

    /**
     * Unregistering here keeps the bus from delivering state reports to a destroyed activity and
     * its detached views.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    /**
     * Delivered on the main thread because the handler writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIrConfigReceived(event: ReceiveIrConfigEvent) {
        // Reports from other hubs share the same event type, so anything whose IP differs from
        // irIP is dropped.
        if (irIP != event.ip) return
        // The air-conditioner status is taken from the first element of the event's array.
        val state = event.array[0] as IrAirConditionerStatus
        // Reports whose status is not IR_CONFIG_STATUS_CONFIGURED leave both the cache and the
        // screen unchanged, so if no configured report has come yet the buttons keep showing the
        // wait toast.
        if (state.status != IR_CONFIG_STATUS_CONFIGURED) return
        // After these lines the cache always holds the latest configured report, whether it was
        // null before or not.
        if (latestAirConditionerState != null) {
            if (latestAirConditionerState!= state) latestAirConditionerState = state
        } else latestAirConditionerState = state
        val on = state.isOn
        // The on and off panels are exclusive: exactly one of them is visible for any report.
        viewPowerOn.visibility = if (on) View.VISIBLE else View.GONE
        viewPowerOff.visibility = if (!on) View.VISIBLE else View.GONE
        if (on) {
            tvTempValue.text = state.temp.toString()
            // The speed label is formatted into a string resource, while the mode label is shown
            // as it is.
            tvWindSpeed.text = getString(R.string.ir_air_conditioner_speed_value, speedLabels[state.speed.toInt()])
            tvTempMode.text = modesLabels[state.mode.toInt()]
            // Exactly one mode view ends up selected for the four known modes. Any other mode
            // value matches no branch and leaves the previous highlights as they were.
            when (state.mode) {
                IR_CONFIG_AIR_CONDITIONER_MODE_COLD -> {
                    viewTempCold.isSelected = true
                    viewTempWarm.isSelected = false
                    viewTempWind.isSelected = false
                    viewTempAuto.isSelected = false
                }
                IR_CONFIG_AIR_CONDITIONER_MODE_WARM -> {
                    viewTempCold.isSelected = false
                    viewTempWarm.isSelected = true
                    viewTempWind.isSelected = false
                    viewTempAuto.isSelected = false
                }
                IR_CONFIG_AIR_CONDITIONER_MODE_WIND -> {
                    viewTempCold.isSelected = false
                    viewTempWarm.isSelected = false
                    viewTempWind.isSelected = true
                    viewTempAuto.isSelected = false
                }
                IR_CONFIG_AIR_CONDITIONER_MODE_AUTO -> {
                    viewTempCold.isSelected = false
                    viewTempWarm.isSelected = false
                    viewTempWind.isSelected = false
                    viewTempAuto.isSelected = true
                }
            }
            // Same one-of-four rule for the speed views; an unknown speed value changes no
            // highlight.
            when (state.speed) {
                IR_CONFIG_AIR_CONDITIONER_SPEED_AUTO -> {
                    viewWindSpeedAuto.isSelected = true
                    viewWindSpeedLow.isSelected = false
                    viewWindSpeedMedium.isSelected = false
                    viewWindSpeedHigh.isSelected = false
                }
                IR_CONFIG_AIR_CONDITIONER_SPEED_LOW -> {
                    viewWindSpeedAuto.isSelected = false
                    viewWindSpeedLow.isSelected = true
                    viewWindSpeedMedium.isSelected = false
                    viewWindSpeedHigh.isSelected = false
                }
                IR_CONFIG_AIR_CONDITIONER_SPEED_MEDIUM -> {
                    viewWindSpeedAuto.isSelected = false
                    viewWindSpeedLow.isSelected = false
                    viewWindSpeedMedium.isSelected = true
                    viewWindSpeedHigh.isSelected = false
                }
                IR_CONFIG_AIR_CONDITIONER_SPEED_HIGH -> {
                    viewWindSpeedAuto.isSelected = false
                    viewWindSpeedLow.isSelected = false
                    viewWindSpeedMedium.isSelected = false
                    viewWindSpeedHigh.isSelected = true
                }
            }
        } else {
            // When the unit is off, all eight highlights are cleared. The temperature, speed and
            // mode texts keep their last values but sit in the hidden on panel.
            viewTempCold.isSelected = false
            viewTempWarm.isSelected = false
            viewTempWind.isSelected = false
            viewTempAuto.isSelected = false
            viewWindSpeedAuto.isSelected = false
            viewWindSpeedLow.isSelected = false
            viewWindSpeedMedium.isSelected = false
            viewWindSpeedHigh.isSelected = false
        }
    }
}

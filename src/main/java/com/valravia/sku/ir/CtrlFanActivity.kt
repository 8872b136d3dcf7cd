/*
 * Shows the fan remote control screen for the IR device whose address arrives under KEY_IR_IP.
 * Each of three views (power, shake, shift) maps a click to a two-byte fan control frame from
 * irCtrlFanReq. The frame is wrapped with the address in a ControlDeviceEvent and posted to the
 * default EventBus. The title button sends the user back to BrandSelectActivity to pick a brand
 * again for the fan category.
 */
package com.valravia.sku.ir

import android.os.Bundle
import android.view.View

import com.valravia.sku.R
import com.valravia.sku.device.events.ControlDeviceEvent
import com.jakewharton.rxbinding3.view.clicks

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor

class CtrlFanActivity : BaseIrCtrlActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ctrl_fan)

        // The address may be null if the extra is missing. It is passed on as is to every event
        // and to the rematch intent.
        val irIP = intent.getStringExtra(KEY_IR_IP)

        onBack { onBackPressed() }
        onBackMain()

        // clearTop drops the activities above an existing BrandSelectActivity in the back stack,
        // so rematching returns to that screen and does not stack a new one on top.
        showTitleRightTextBtn({
            startActivity(
                intentFor<BrandSelectActivity>(
                    KEY_CATEGORY to CATEGORY_FAN,
                    KEY_IR_IP to irIP
                ).clearTop()
            )

        }, R.string.ir_device_rematch)

        setTitleText(getString(R.string.ir_device_category_fan))

        val fanPower: View = findViewById(R.id.iv_fan_power)
        val fanShake: View = findViewById(R.id.ll_fan_shake)
        val fanShift: View = findViewById(R.id.ll_fan_shift)

        // Each click subscription is added to compositeDisposable, and its lifetime follows that
        // container.
        compositeDisposable.add(fanPower.clicks().subscribe {
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlFanReq(IR_CMD_FAN_ON_OR_OFF),
                    irIP
                )
            )
        })

        compositeDisposable.add(fanShake.clicks().subscribe {
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlFanReq(IR_CMD_FAN_SHAKE),
                    irIP
                )
            )
        })

        compositeDisposable.add(fanShift.clicks().subscribe {
            EventBus.getDefault().post(
                ControlDeviceEvent(
                    irCtrlFanReq(IR_CMD_FAN_SHIFT),
                    irIP
                )
            )
        })
    }
}

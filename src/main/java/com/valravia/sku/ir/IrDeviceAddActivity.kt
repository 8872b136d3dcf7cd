/*
 * Runs the screen for adding an infrared remote for an air conditioner or fan, matching it against
 * stored code sets one at a time. The presenter loads the code sets and pages through them, and a
 * match request goes out over EventBus as a ControlDeviceEvent for the device at irIP. Replies
 * come back as EventBus events in a fixed order: match, then test, then save, and replies from
 * other IPs are ignored. After a successful test the user confirms or rejects in a dialog. An air
 * conditioner must pass both a turn-on and a turn-off test before its code is saved.
 */
package com.valravia.sku.ir

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.valravia.sku.R
import com.valravia.sku.activity.BaseActivity
import com.valravia.sku.device.events.ControlDeviceEvent
import com.valravia.sku.ir.bean.IrDeviceBrand
import com.valravia.sku.ir.callback.IrDeviceAddRespCallback
import com.valravia.sku.ir.event.ReceiveIrMatchEvent
import com.valravia.sku.ir.event.ReceiveIrSaveCodeEvent
import com.valravia.sku.ir.event.ReceiveIrTestEvent
import com.jakewharton.rxbinding3.view.clicks
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert

class IrDeviceAddActivity : BaseActivity(), IrDeviceAddContract.View, IrDeviceAddRespCallback {

    companion object {
        /**
         * Tag that lets the fragment manager find the single response dialog.
         */
        private var TAG_DIALOG = "tag_resp"
        private var STEP_TURN_ON_AIR_CONDITIONER = 1 // 开启空调
        private var STEP_TURN_OFF_AIR_CONDITIONER = 2 // 关掉空调
    }

    private var category = CATEGORY_UNKNOWN
    private lateinit var brand: IrDeviceBrand
    private val eventBus = EventBus.getDefault()
    private lateinit var presenter: IrDeviceAddContract.Presenter
    private lateinit var tvTestKey: TextView
    private lateinit var tvPowerSwitch: TextView
    private var irIP = ""
    /**
     * Only read when the category is air conditioner. It is reset to the turn-on step whenever the
     * code set changes or a save succeeds.
     */
    private var curAirConditionerStep = STEP_TURN_ON_AIR_CONDITIONER

    private lateinit var respDialogFragment: IrDeviceAddRespFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rxPermissions = RxPermissions(this)
        presenter = IrDeviceAddPresenter(compositeDisposable)
        presenter.attachView(this)

        // Any category other than air conditioner or fan makes the when below throw.
        category = intent.getIntExtra(KEY_CATEGORY, CATEGORY_UNKNOWN)
        irIP = intent.getStringExtra(KEY_IR_IP)
        brand = intent.getParcelableExtra(KEY_IR_DEVICE_BRAND)

        setContentView(R.layout.ir_device_add_activity)
        onBack()
        onBackMain()

        tvPowerSwitch = findViewById(R.id.tv_ir_device_switch_power)
        // Must run after category is read and tvPowerSwitch is bound, because the label depends on
        // both.
        changeLabelSwitchPower()
        tvTestKey = findViewById(R.id.tv_ir_device_add_test_key)
        val tvLabel: TextView = findViewById(R.id.tv_ir_device_add_label)
        val ivTest: View = findViewById(R.id.iv_ir_device_add_test)
        val rlLeft: View = findViewById(R.id.rl_ir_device_add_left)
        val rlRight: View = findViewById(R.id.rl_ir_device_add_right)

        when (category) {
            CATEGORY_AIR_CONDITIONER -> {
                setTitleText("添加空调遥控器")
                tvLabel.text = "请将红外设备对准空调"
            }
            CATEGORY_FAN -> {
                setTitleText("添加风扇遥控器")
                tvLabel.text = "请将红外设备对准风扇"
            }
            else -> throw UnsupportedOperationException()
        }

        // throttleFirst drops further taps within one second of a handled tap, so one press cannot
        // start several tests.
        compositeDisposable.add(
                ivTest.clicks()
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe {
                            // Only checks the permission state here; the request itself is made
                            // once, further down.
                            if (rxPermissions.isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                presenter.doTest(brand.categoryId, brand.id)
                            } else {
                                alert("您未授予相关权限，部分功能将无法使用", "权限申请").build().show()
                            }
                        }
        )

        // Switching code sets first resets an air conditioner to the turn-on step, so every set is
        // tested from the start.
        rlLeft.setOnClickListener {
            changeCodeRepo()
            presenter.previous()
        }
        rlRight.setOnClickListener {
            changeCodeRepo()
            presenter.next()
        }

        // Starts loading the code sets for this brand and category; the presenter reports failure
        // through showReqServerFail.
        presenter.reqBinaries(brand.categoryId, brand.id)

        compositeDisposable.add(
                rxPermissions.request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe {
                            if (!it) {
                                alert("您未授予相关权限，部分功能将无法使用", "权限申请").build().show()
                            }
                        }
        )

        // 注册eventbus
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()

        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIrMatchRespReceived(event: ReceiveIrMatchEvent) {
        // Several IR devices may reply on the same bus; only the one at irIP is handled.
        if (irIP == event.ip) {
            if (event.state) {
                // do ir test
                val mode: Boolean = (category == CATEGORY_AIR_CONDITIONER) && (curAirConditionerStep == STEP_TURN_ON_AIR_CONDITIONER)
                EventBus.getDefault().post(ControlDeviceEvent(irTestReq(mode), irIP))
            } else {
                Toast.makeText(this, "红外匹配失败了，您可以切换重试！", Toast.LENGTH_LONG).show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIrTestRespReceived(event: ReceiveIrTestEvent) {
        if (irIP == event.ip) {
            if (event.state) {
                // 显示对话框
                showRespDialogFragment()
            } else {
                Toast.makeText(this, "红外测试失败了，您可以切换重试！", Toast.LENGTH_LONG).show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIrSaveCodeRespReceived(event: ReceiveIrSaveCodeEvent) {
        if (irIP == event.ip) {
            if (event.state) {
                // 跳转到控制界面
                when(category) {
                    CATEGORY_AIR_CONDITIONER -> {
                        // Reset so a later add on this screen starts again at the turn-on test.
                        curAirConditionerStep = STEP_TURN_ON_AIR_CONDITIONER
                        val intentCtrlAirConditioner: Intent = Intent(this, CtrlAirConditionerActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            putExtra(KEY_IR_IP, irIP)
                        }
                        startActivity(intentCtrlAirConditioner)
                    }
                    CATEGORY_FAN -> {
                        val intentCtrlFan = Intent(this, CtrlFanActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            putExtra(KEY_IR_IP, irIP)
                        }
                        startActivity(intentCtrlFan)
                    }
                }
                hideRespDialogFragment()
            } else {
                Toast.makeText(this, "红外保存失败了，您可以切换重试！", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * A new fragment is built each time. Any old one with the same tag is removed in the same
     * transaction, so at most one is attached.
     */
    private fun showRespDialogFragment() {
        respDialogFragment = IrDeviceAddRespFragment().apply {
            respCallback = this@IrDeviceAddActivity
        }

        if (supportFragmentManager.findFragmentByTag(TAG_DIALOG) == null) {
            supportFragmentManager.beginTransaction().apply {
                add(respDialogFragment, TAG_DIALOG)
                show(respDialogFragment)
            }  .commit()
        } else {
            val oldDialog = supportFragmentManager.findFragmentByTag(TAG_DIALOG)
            supportFragmentManager.beginTransaction().apply {
                remove(oldDialog!!)
                add(respDialogFragment, TAG_DIALOG)
                show(respDialogFragment)
            }.commit()
        }
    }

    /**
     * Only hides the dialog and leaves it attached; the next show removes it.
     */
    private fun hideRespDialogFragment() {
        if (supportFragmentManager.findFragmentByTag(TAG_DIALOG) != null) {
            supportFragmentManager.beginTransaction().apply {
                hide(respDialogFragment)
            }.commit()
        }
    }

    /**
     * The current code set failed, so move to the next set and reset an air conditioner to the
     * turn-on test.
     */
    override fun onRejected() {
        // 不灵 切换到下一组
        if (category == CATEGORY_AIR_CONDITIONER) {
            curAirConditionerStep = STEP_TURN_ON_AIR_CONDITIONER
            changeLabelSwitchPower()
        }
        presenter.next()
        hideRespDialogFragment()
    }

    override fun onConfirmed() {
        // 灵 保存红外
        if ((category == CATEGORY_AIR_CONDITIONER) && (curAirConditionerStep == STEP_TURN_ON_AIR_CONDITIONER)) {
            curAirConditionerStep = STEP_TURN_OFF_AIR_CONDITIONER
            changeLabelSwitchPower()
        } else {
            EventBus.getDefault().post(ControlDeviceEvent(irSaveCodeRepoReq(), irIP))
        }
    }


    override fun showReqServerFail() {
        Toast.makeText(this, "请求数据失败，请稍后重试！", Toast.LENGTH_LONG).show()
    }

    /**
     * Shows the position as current of count, using the string resource format.
     */
    override fun showDisplay(current: Int, count: Int) {
        tvTestKey.text = getString(R.string.ir_device_add_test_key, current, count)
    }

    /**
     * Picks the match code type from the category, so a category that is neither fan nor air
     * conditioner throws here too.
     */
    override fun dispatchIrMatchReq(data: ByteArray) {
        EventBus.getDefault().post(
                ControlDeviceEvent(
                        irMatchReq(
                                when (category) {
                                    CATEGORY_AIR_CONDITIONER -> CODE_TYPE_IR_MATCH_AIR_CONDITIONER // 空调
                                    CATEGORY_FAN -> CODE_TYPE_IR_MATCH_FAN // 风扇
                                    else -> throw UnsupportedOperationException()
                                },
                                data
                        ),
                        irIP
                )
        )
    }

    override fun showReadCodeFail() {
        Toast.makeText(this, "读取文件失败了，您可以切换重试！", Toast.LENGTH_LONG).show()
    }

    /**
     * The air conditioner label follows the current step; a fan always shows the plain switch
     * label.
     */
    private fun changeLabelSwitchPower() {
        tvPowerSwitch.text = if (category == CATEGORY_AIR_CONDITIONER) {
            if (curAirConditionerStep == STEP_TURN_ON_AIR_CONDITIONER) {
                getString(R.string.ir_air_conditioner_turn_on_label)
            } else {
                getString(R.string.ir_air_conditioner_turn_off_label)
            }
        } else {
            getString(R.string.ir_device_switch_label)
        }
    }

    /**
     * Does nothing for a fan, since only the air conditioner has steps.
     */
    private fun changeCodeRepo() {
        if ((category == CATEGORY_AIR_CONDITIONER)) {
            curAirConditionerStep = STEP_TURN_ON_AIR_CONDITIONER
            changeLabelSwitchPower()
        }
    }


}

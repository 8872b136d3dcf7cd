/*
 * Shows the infrared modules found on the network as a list and keeps each row in step with events
 * from the EventBus. A discovery event pushes a row into MainIrAdapter. The adapter's insert
 * notice reaches an AdapterDataObserver, which starts TCPConnectivityService for the new module's
 * IP with the config search flag set. Config, name and offline events then find the row by IP and
 * update, refresh or remove it on the main thread. Scanning is joined in onStart and left in
 * onStop, and the bus subscription lasts from onViewCreated to onDestroy.
 */
package com.valravia.sku.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.valravia.sku.IR_TYPE_AIR_CONDITIONER
import com.valravia.sku.IR_TYPE_FAN
import com.valravia.sku.PANEL_TYPE_IR
import com.valravia.sku.R
import com.valravia.sku.device.services.TCPConnectivityService
import com.valravia.sku.fragment.BaseFragment
import com.valravia.sku.home.adapters.MainIrAdapter
import com.valravia.sku.home.beans.MainIrDeviceItem
import com.valravia.sku.home.beans.MainIrItem
import com.valravia.sku.home.beans.ScanEvent
import com.valravia.sku.ir.IR_CONFIG_STATUS_CONFIGURED
import com.valravia.sku.ir.event.IrOfflineEvent
import com.valravia.sku.ir.event.ReceiveIrConfigEvent
import com.valravia.sku.ir.event.ReceiveIrNameEvent
import com.valravia.sku.wifi.udp.events.IrDiscoveredEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startService

class IrFragment : BaseFragment() {

  companion object {
    private var TAG: String = "IrFragment"
  }

  private lateinit var rvIrs: RecyclerView
  private val eventBus = EventBus.getDefault()
  /**
   * The adapter gets compositeDisposable, which it hands to every row's view holder.
   */
  private val irAdapter = MainIrAdapter(compositeDisposable)
  private val irDataObserver = object : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
      super.onItemRangeInserted(positionStart, itemCount)
      // push inserts one item per call, so positionStart is the new module's own index. For
      // example, the third module found lands at 2, and its IP is sent to the service.
      val item = irAdapter.content[positionStart]
      activity?.startService<TCPConnectivityService>(
        TCPConnectivityService.KEY_TCP_SERVER_IP to item.ip,
        TCPConnectivityService.KEY_TCP_SERVER_PANEL_TYPE to PANEL_TYPE_IR,
        TCPConnectivityService.KEY_LAUNCH_IR_CONFIG_SEARCH to true
      )
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.fragment_main_ir, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    rvIrs = view.findViewById(R.id.rv_main_irs)
    rvIrs.setHasFixedSize(true)
    rvIrs.layoutManager = LinearLayoutManager(rvIrs.context, LinearLayoutManager.VERTICAL, false)
    // The observer is registered before the bus subscription below, so even the first discovered
    // module triggers a service start.
    irAdapter.registerAdapterDataObserver(irDataObserver)
    rvIrs.adapter = irAdapter
    setTitleText(view, "红外扩展")
    hideCloseAll(view)
    // The view can be rebuilt while this instance stays subscribed until onDestroy, and EventBus
    // throws on a second register of the same subscriber.
    if (!eventBus.isRegistered(this)) eventBus.register(this)
  }

  override fun onStart() {
    super.onStart()
    // join scanning tasks.
    EventBus.getDefault()
      .post(ScanEvent(tag = TAG, panelType = PANEL_TYPE_IR))
  }

  override fun onStop() {
    super.onStop()
    // quit scanning tasks.
    EventBus.getDefault()
      .post(ScanEvent(false, TAG, PANEL_TYPE_IR))
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The observer is removed together with the view so that a later onViewCreated does not attach
    // it twice.
    irAdapter.unregisterAdapterDataObserver(irDataObserver)
  }

  override fun onDestroy() {
    super.onDestroy()
    if (eventBus.isRegistered(this)) eventBus.unregister(this)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onIrReceived(event: IrDiscoveredEvent) {
    // Every module gets the same two sub-devices: the air conditioner at index 0 and the fan at
    // index 1. Config status arrays are matched to these by index.
    event.irDevice.let {
      irAdapter.push(
        MainIrItem(
          it.name, it.localMacAddress, it.ip, irDevicesConfigs = arrayOf(
            MainIrDeviceItem(it.ip, IR_TYPE_AIR_CONDITIONER, "空调"),
            MainIrDeviceItem(it.ip, IR_TYPE_FAN, "风扇")
          )
        )
      )
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onIrConfigReceived(event: ReceiveIrConfigEvent) {
    val array = event.array
    irAdapter.content
      .forEachIndexed { index, mainIrItem ->
        if (event.ip == mainIrItem.ip) {
          var modified = false
          var changedPosition = -1
          // Entry i of the status array is compared with sub-device i. If both entries flip,
          // changedPosition ends at 1, and that value becomes the payload.
          array.forEachIndexed { deviceIndex, deviceStatus ->
            val configured = deviceStatus.status == IR_CONFIG_STATUS_CONFIGURED
            if (configured != mainIrItem.irDevicesConfigs[deviceIndex].configured) {
              mainIrItem.irDevicesConfigs[deviceIndex].configured = configured
              modified = true
              changedPosition = deviceIndex
            }
          }
          if (modified) {
            // The payload is a sub-device index, which MainIrAdapter passes on to the row's nested
            // adapter.
            irAdapter.notifyItemChanged(index, changedPosition)
          }
          // This return leaves the whole handler after the first row whose IP matches.
          return
        }
      }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onIrOfflineReceived(event: IrOfflineEvent) {
    context?.let {
      Toast.makeText(it, "红外扩展模块${event.ip}已下线！", Toast.LENGTH_LONG).show()
    }
    irAdapter.content
      .forEachIndexed { index, mainIrItem ->
        if (event.ip == mainIrItem.ip) {
          // The return right after removeAt stops the loop before it walks the shortened list.
          irAdapter.content.removeAt(index)
          irAdapter.notifyItemRemoved(index)
          return
        }
      }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onIrNameModified(event: ReceiveIrNameEvent) {
    irAdapter.content
      .forEachIndexed { index, mainIrItem ->
        if (event.ip == mainIrItem.ip) {
          // Rows are matched by IP here, while push matches them by MAC.
          mainIrItem.name = event.name
          irAdapter.notifyItemChanged(index)
          return
        }
      }
  }
}

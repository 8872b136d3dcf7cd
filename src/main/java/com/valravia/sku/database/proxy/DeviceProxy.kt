/*
 * Flattens a Device entity into the separate values that DeviceHelper.insert takes, and passes
 * them to a helper built on the same SQLiteDatabase. Array fields (key colours, key voices, voice
 * weekdays, channel states and open/close delays) are turned into strings by utility extensions.
 * Hardware and software versions go through parseVersion. The proxy holds no state besides the
 * helper, so each insert call stands alone.
 */
package com.valravia.sku.database.proxy

import android.database.sqlite.SQLiteDatabase

import com.valravia.sku.database.DeviceHelper
import com.valravia.sku.entity.Device
import com.valravia.sku.utils.intArray2String
import com.valravia.sku.utils.byteArray2String
import com.valravia.sku.utils.obtainDelayTimeStrByIntArray
import com.valravia.sku.utils.parseVersion

class DeviceProxy(val sqliteDatabase: SQLiteDatabase) {
        /**
         * One helper per proxy, sharing the database handle passed to the constructor.
         */
        private val deviceHelper = DeviceHelper(sqliteDatabase)

        fun insert(device: Device) {

            val hwver = device.hwver
            val swver = device.swver
            val type = device.type
            val name = device.name
            val ip = device.ip
            val netmask = device.netmask
            val gateway = device.gateway
            val keyAmount = device.keyAmount
            val keyColor = device.keyColor
            // Key colours are serialized with keyAmount as the count, while key voices and channel
            // states below use the channel amount instead.
            val keyColorStr = keyColor.intArray2String(keyAmount)

            val effect = device.effect
            val keyVoice = device.keyVoice
            val relayAmount = device.channelAmount
            // relayAmount comes from channelAmount; it also sets the count for channel states and
            // is passed on as its own value.
            val keyVoiceStr = keyVoice.intArray2String(relayAmount)

            val backLightOn = device.isBackgroundLampSwitchOn
            val voiceSwitchOn = device.isVoiceSwitchOn
            val voiceRespSwitchOn = device.isVoiceRespSwitch
            val week = device.voiceFuncWeeks
            // Weekday bytes are serialized using the array's own full size, not a device count.
            val weekStr = week.byteArray2String(week.size)
            val startTime = device.voiceOpenTime
            val endTime = device.voiceCloseTime

            val channelState = device.channelState
            val channelStateStr = channelState.intArray2String(relayAmount)
            val channelOpenDelay = device.channelOpenDelay
            val channelCloseDelay = device.channelCloseDelay
            // Delay arrays use a different converter, which takes no count argument.
            val channelOpenDelayStr = channelOpenDelay.obtainDelayTimeStrByIntArray()
            val channelCloseDelayStr = channelCloseDelay.obtainDelayTimeStrByIntArray()

            // Arguments are positional, so their order here must match DeviceHelper.insert's
            // parameter list.
            deviceHelper.insert(hwver.parseVersion(),
                    swver.parseVersion(),
                    type,
                    name,
                    ip,
                    netmask,
                    gateway,
                    keyAmount,
                    keyColorStr,
                    effect,
                    keyVoiceStr,
                    backLightOn,
                    voiceSwitchOn,
                    voiceRespSwitchOn,
                    weekStr,
                    startTime,
                    endTime,
                    relayAmount,
                    channelStateStr,
                    channelOpenDelayStr,
                    channelCloseDelayStr)
        }
    }

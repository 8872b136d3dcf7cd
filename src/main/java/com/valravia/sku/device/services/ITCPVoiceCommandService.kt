/*
 * Declares a per-device voice command configuration call taking android.util.Pair entries.
 */
package com.valravia.sku.device.services

import android.util.Pair

interface ITCPVoiceCommandService {

    /**
     * 配置语音命令
     */
    fun configureVoiceCommand(data: List<Pair<Byte, Byte>>, ip: String)
}

package com.valravia.sku.utils

import android.os.Build

/**
 *
 * @desc : ROM 相关判断
 */
fun isSamsungGalaxy10Plus() = Build.MANUFACTURER == "samsung" && Build.MODEL == "SM-G9750"

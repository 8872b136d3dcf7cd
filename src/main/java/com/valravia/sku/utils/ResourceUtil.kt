/*
 * Finds a drawable id by reflection, scanning the R.drawable fields for one named prefix followed
 * by suffix.
 */
package com.valravia.sku.utils

import com.valravia.sku.R

/**
 *
 * @desc : 资源文件
 */

fun obtainDrawableByPrefixAndSuffix(prefix: String, suffix: String): Int {
    // Stays -1 when no field matches.
    var drawableId = -1
    for (field in R.drawable::class.java.declaredFields) {
        field.isAccessible = true
        val filename = field.name
        if (filename == "$prefix${suffix}") {
            drawableId = field.getInt(R.drawable::class.java)
            break
        }
    }
    return drawableId
}

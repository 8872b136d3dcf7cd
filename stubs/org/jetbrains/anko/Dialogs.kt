// Stand-in for anko-commons' alert helper (org.jetbrains.anko), which no registry here serves.
package org.jetbrains.anko

import android.content.Context

fun Context.alert(message: CharSequence, title: CharSequence? = null): AlertBuilder =
    AlertBuilder(this).also {
        it.message = message
        it.title = title
    }

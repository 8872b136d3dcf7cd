// Stand-in for anko-commons' intent helpers (org.jetbrains.anko), which no registry here serves.
package org.jetbrains.anko

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Array extras like IntArray throw in this stub; anko-commons puts them.
 */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>): ComponentName? =
    AnkoInternals.internalStartService(this, T::class.java, params)

fun Intent.newTask(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

fun Intent.clearTop(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }

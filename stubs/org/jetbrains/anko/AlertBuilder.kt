// Stand-in for anko-commons' AlertBuilder (org.jetbrains.anko), which no registry here serves:
// builds a platform AlertDialog with the given title and message.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context

class AlertBuilder(val ctx: Context) {
    var title: CharSequence? = null
    var message: CharSequence? = null

    fun build(): AlertDialog = AlertDialog.Builder(ctx).setTitle(title).setMessage(message).create()
}

/*
 * Creates each thread as a plain new Thread around the given task.
 */
package com.valravia.sku.ir.factory

import java.util.concurrent.ThreadFactory

class IrThreadFactory: ThreadFactory {
    override fun newThread(r: Runnable?): Thread {
        return Thread(r)
    }
}

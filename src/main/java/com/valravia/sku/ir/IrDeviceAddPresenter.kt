/*
 * Lets the user step through the IR code binaries for a chosen category and brand and test the
 * selected one. reqBinaries fetches the names from the firmware service and resets the cursor.
 * previous and next move curBinaryIndex around the list, wrapping at both ends, and give the view
 * a 1-based position. doTest uses the current name to find a cached .bin file on external storage,
 * or downloads it, then reads its bytes off the main thread and passes them to the view. All
 * subscriptions go into the injected CompositeDisposable, and attachView must run first because
 * weakRefView is lateinit.
 */
package com.valravia.sku.ir

import com.valravia.sku.BuildConfig
import android.os.Environment
import com.valravia.sku.ir.apis.IrService
import com.valravia.sku.ir.bean.IrBinaryReqItem
import com.valravia.sku.network.FirmwareRetrofitProxy
import com.valravia.sku.utils.downloadFile
import com.valravia.sku.utils.read
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

class IrDeviceAddPresenter(private val compositeDisposable: CompositeDisposable) : IrDeviceAddContract.Presenter {

    /**
     * The view is held weakly, so once it is cleared or collected getView returns null and the ?.
     * calls do nothing.
     */
    private lateinit var weakRefView: WeakReference<IrDeviceAddContract.View>
    private val binaryNames = ArrayList<String>()
    /**
     * Zero-based cursor into binaryNames; it stays 0 while the list is empty.
     */
    private var curBinaryIndex: Int = 0

    override fun attachView(view: IrDeviceAddContract.View) {
        weakRefView = WeakReference(view)
    }

    override fun detachView() {
        weakRefView.clear()
    }

    override fun isViewAttached() = weakRefView.get() != null

    override fun getView(): IrDeviceAddContract.View? = weakRefView.get()

    override fun reqBinaries(categoryId: Int, brandId: Int) {
        // A new request drops the previous list and restarts at the first entry.
        binaryNames.clear()
        curBinaryIndex = 0
        compositeDisposable.add(FirmwareRetrofitProxy.getInstance()
                .createService(IrService::class.java)
                .reqBinaries(IrBinaryReqItem(categoryId, brandId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({result ->
                    if (null != result && result.code == 0) {
                        // result.data有可能为null
                        val list = result.data
                        // A missing or empty list shows the display without a position and leaves
                        // binaryNames empty, so previous and next take the same branch.
                        if (null == list || list.isEmpty()) {
                            if (isViewAttached()) {
                                getView()?.showDisplay()
                            }
                            return@subscribe
                        }
                        binaryNames.addAll(list)
                        if (isViewAttached()) {
                            // The view gets a 1-based position, for example 1 of 5 right after a
                            // load.
                            getView()?.showDisplay(curBinaryIndex + 1, binaryNames.size)
                        }
                    } else {
                        if (isViewAttached()) {
                            getView()?.showReqServerFail()
                            getView()?.showDisplay()
                        }
                    }
                }, {
                    if (isViewAttached()) {
                        getView()?.showReqServerFail()
                        getView()?.showDisplay()
                    }
                }))
    }

    override fun previous() {
        if (binaryNames.isEmpty()) {
            if (isViewAttached()) {
                getView()?.showDisplay()
            }
            return
        }
        // Wraps backwards: with 5 names, index 0 becomes 5 - 1 = 4; any other index drops by one.
        curBinaryIndex = (if (curBinaryIndex == 0) binaryNames.size else curBinaryIndex) - 1
        getView()?.showDisplay(curBinaryIndex + 1, binaryNames.size)
    }

    override fun next() {
        if (binaryNames.isEmpty()) {
            getView()?.showDisplay()
            return
        }
        // Wraps forwards: with 5 names, index 4 goes back to 0.
        curBinaryIndex = if (curBinaryIndex == binaryNames.size - 1) 0 else curBinaryIndex + 1
        getView()?.showDisplay(curBinaryIndex + 1, binaryNames.size)
    }

    override fun doTest(categoryId: Int, brandId: Int) {
        // binaryNames must be non-empty here, since checkLocal indexes it at curBinaryIndex.
        val cachePath = checkLocal(categoryId, brandId)
        if (cachePath.isEmpty()) {
            compositeDisposable.add(Observable.just(Pair(categoryId, brandId)).map {
                // The URL is built the same way as in checkLocal, so a downloaded file can match
                // the cache path on a later test.
                val resourceUrl = BuildConfig.IR_BIN_REPO_BASE_URL + binaryNames[curBinaryIndex]
                downloadFile(it.first, it.second, resourceUrl)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // An empty path from downloadFile skips the read, and the view is not
                        // told.
                        if (it.isNotEmpty()) {
                            readIrDeviceCodeFile(it)
                        }
                    }, {
                        getView()?.showReqServerFail()
                    }
                    ))
        } else {
            readIrDeviceCodeFile(cachePath)
        }
    }

    private fun checkLocal(categoryId: Int, brandId: Int): String {
        val resourceUrl = BuildConfig.IR_BIN_REPO_BASE_URL + binaryNames[curBinaryIndex]
        // The file name is the hash of the full URL, stored under folders for category and brand.
        // The same binary name under another category or brand is therefore cached separately.
        val irDeviceLocalPath = "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}com.valravia.sku${File.separator}${IR_DEVICE_BINARY_REPO_DIR_NAME}${File.separator}${categoryId}${File.separator}${brandId}${File.separator}${resourceUrl.hashCode()}.bin"
        val targetFile = File(irDeviceLocalPath)
        if (targetFile.exists()) {
            return targetFile.absolutePath
        }
        // An empty string means no cached file, which doTest checks with isEmpty.
        return ""
    }

    private fun readIrDeviceCodeFile(path: String) {
        compositeDisposable.add(Observable.just(path)
                .map<ByteArray> {
                    return@map read(it)
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            getView()?.dispatchIrMatchReq(it)
                        }, {
                    getView()?.showReadCodeFail()
                }
                ))
    }
}

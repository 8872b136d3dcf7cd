/*
 * Fetches a category's brands from the IR service, tags each one with an index letter, and keeps
 * them for local search and grouped display. reqBrands makes the network call on the io scheduler.
 * On success, parseBrandList computes the letters off the main thread, then fills
 * irDeviceBrandList and irDeviceBrandMap on the main thread before pushing groups to the view.
 * search and searchEmpty read only those two caches, so they report a failure until a fetch has
 * finished. The view is held through a WeakReference, and every subscription goes into the
 * disposable supplied by the activity.
 */
package com.valravia.sku.ir

import com.valravia.sku.ir.apis.IrService
import com.valravia.sku.ir.bean.BrandSelectGroupItem
import com.valravia.sku.ir.bean.IrDeviceBrand
import com.valravia.sku.ir.bean.IrDeviceCategory
import com.valravia.sku.network.BaseResult
import com.valravia.sku.network.FirmwareRetrofitProxy
import com.github.promeg.pinyinhelper.Pinyin
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class BrandSelectPresenter(private val compositeDisposable: CompositeDisposable) : BrandSelectContract.Presenter {

    /**
     * lateinit, so attachView must run before any other call that touches the view.
     */
    private lateinit var weakRefView: WeakReference<BrandSelectContract.View>
    private val irDeviceBrandList: MutableList<IrDeviceBrand> = ArrayList()
    /**
     * Keys are index letters (an uppercase letter or "#"), and each maps to the brands that share
     * that letter.
     */
    private val irDeviceBrandMap: MutableMap<String, MutableSet<IrDeviceBrand>> = HashMap()

    override fun attachView(view: BrandSelectContract.View) {
        weakRefView = WeakReference(view)
    }

    override fun detachView() {
        weakRefView.clear()
    }

    override fun isViewAttached(): Boolean {
        return weakRefView.get() != null
    }

    override fun getView(): BrandSelectContract.View? {
        return if (isViewAttached()) weakRefView.get() else null
    }

    override fun reqBrands(categoryId: Int) {
        compositeDisposable.add(FirmwareRetrofitProxy.getInstance()
                .createService(IrService::class.java)
                .reqBrands(IrDeviceCategory(categoryId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BaseResult<List<IrDeviceBrand>>> {
                    if ((it == null || it.code != 0) && isViewAttached()) {
                        this@BrandSelectPresenter.getView()?.showReqServerFailure()
                    } else {
                        parseBrandList(it.data)
                    }
                }, Consumer<Throwable> {
                    // Network and conversion errors show the same failure as a bad result code.
                    if (isViewAttached()) {
                        this@BrandSelectPresenter.getView()?.showReqServerFailure()
                    }
                }))
    }

    override fun reqBinaries(categoryId: Int, brandId: Int) {

    }

    override fun search(text: String) {
        // parseBrandList fills both caches together, so either one being empty means no fetch has
        // completed yet.
        if (irDeviceBrandList.isEmpty() || (irDeviceBrandMap.isEmpty() && isViewAttached())) {
            getView()?.showReqServerFailure()
            return
        }

        // A lone ASCII letter also matches the brands indexed under it: "h" becomes "H" and
        // returns the H group plus any names containing "H". Longer text is only a substring
        // match.
        val brands: List<IrDeviceBrand> = if (text.length == 1 && (('a' <= text[0]) && ('z' >= text[0]) || ('A' <= text[0]) && ('Z' >= text[0]))) {
            searchOnlyOneEnglishLetter(text[0].toUpperCase().toString())
        } else {
            searchOther(text)
        }
        parseBrandsToShow(brands)
    }

    override fun searchEmpty() {
        if (irDeviceBrandList.isEmpty() || (irDeviceBrandMap.isEmpty() && isViewAttached())) {
            getView()?.showReqServerFailure()
        } else {
            parseBrandsToShow(irDeviceBrandList)
        }
    }

    private fun searchOnlyOneEnglishLetter(key: String): List<IrDeviceBrand> {
        // LinkedHashSet drops brands found by both the index and the name match, and keeps the
        // index hits first.
        val set: MutableSet<IrDeviceBrand> = LinkedHashSet()
        if (irDeviceBrandMap.containsKey(key)) {
            set.addAll(irDeviceBrandMap[key]!!)
        }
        set.addAll(searchOther(key))
        return ArrayList(set)
    }

    private fun searchOther(txt: String): List<IrDeviceBrand> {
        val result: MutableList<IrDeviceBrand> = ArrayList()
        for (brand: IrDeviceBrand in irDeviceBrandList) {
            // contains is case-sensitive, so "so" does not match "Sony".
            if (brand.name.contains(txt)) {
                result.add(brand)
            }
        }
        return result
    }

    private fun parseBrandList(brandList: List<IrDeviceBrand>) {
        // map changes each brand's cnSpell in place before collecting the whole list.
        compositeDisposable.add(Observable.fromIterable(brandList)
                .map {
                    // 获取名称首字母并用于构造索引
                    val c = it.name.firstOrNull() ?: ' '
                    // Names that start with a Chinese character or an ASCII letter get a letter;
                    // blank names, or names starting with a digit or symbol, are grouped under
                    // "#".
                    if (it.name.isNotBlank() && (Pinyin.isChinese(c)
                                    || ('a' <= c) && ('z' >= c) || ('A' <= c) && ('Z' >= c))) {
                        // 英文或汉字开头
                        val pinyin: String? = Pinyin.toPinyin(it.name, "")
                        it.cnSpell = when (pinyin) {
                            // A null pinyin throws here, which reaches the error consumer and
                            // shows a parse failure.
                            null -> throw NullPointerException()
                            else -> pinyin[0].toUpperCase().toString()
                        }
                    } else {
                        it.cnSpell = "#"
                    }
                    it
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { it: List<IrDeviceBrand> ->
                    irDeviceBrandList.clear()
                    // Caches are replaced on the main thread, the same thread search and
                    // searchEmpty run on.
                    irDeviceBrandList.addAll(it)
                    irDeviceBrandMap.clear()
                    irDeviceBrandMap.putAll(parseBrandsListToMap(irDeviceBrandList))
                    // After a fetch, the whole list is shown grouped by index letter.
                    parseBrandsToShow(it)
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        if (isViewAttached()) {
                            getView()?.showParseDataFailure()
                        }
                    }
                }))
    }

    /**
     * Groups come out in HashMap iteration order, and brands within a group in HashSet order, so
     * neither is sorted alphabetically.
     */
    private fun parseBrandsToShow(brandList: List<IrDeviceBrand>) {
        val groupItemList: MutableList<BrandSelectGroupItem> = ArrayList()
        val map: MutableMap<String, MutableSet<IrDeviceBrand>> = parseBrandsListToMap(brandList)
        for ((k, v) in map.entries) {
            val list: MutableList<IrDeviceBrand> = ArrayList()
            list.addAll(v)
            val groupItem = BrandSelectGroupItem(k, list)
            groupItemList.add(groupItem)
        }
        if (isViewAttached()) {
            getView()?.showBrands(groupItemList)
        }
    }

    /**
     * Builds a map from index letter to brands; brands that are equal by equals collapse into one
     * entry in the set.
     */
    private fun parseBrandsListToMap(brandList: List<IrDeviceBrand>): MutableMap<String, MutableSet<IrDeviceBrand>> {
        val map: MutableMap<String, MutableSet<IrDeviceBrand>> = HashMap()
        for (b in brandList) {
            if (map.containsKey(b.cnSpell)) {
                val set: MutableSet<IrDeviceBrand> = map[b.cnSpell]!!
                set.add(b)
            } else {
                map[b.cnSpell] = hashSetOf(b)
            }
        }
        showDevelopData(map)
        return map
    }

    private fun showDevelopData(map: MutableMap<String, MutableSet<IrDeviceBrand>>) {
    }
}

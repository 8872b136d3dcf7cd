/*
 * Shows a searchable, grouped list of brands for the device category passed in the launching
 * intent, and acts as the view for a presenter that fetches and filters those brands. onCreate
 * creates the presenter on the activity's composite disposable, reads the category, sets the title
 * and hint, and wires the RecyclerView adapter. It asks for the brands last, and the results come
 * back through showBrands or the failure toasts. A search starts from the keyboard action or the
 * throttled search button, and an empty query brings back the full list.
 */
package com.valravia.sku.ir

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.valravia.sku.R
import com.valravia.sku.activity.BaseActivity
import com.valravia.sku.ir.adapter.BrandSelectGroupAdapter
import com.valravia.sku.ir.bean.BrandSelectGroupItem
import com.jakewharton.rxbinding3.view.clicks
import java.util.concurrent.TimeUnit

class BrandSelectActivity : BaseActivity(), BrandSelectContract.View {

    private val groupAdapter = BrandSelectGroupAdapter()
    private lateinit var etBrand: EditText
    private lateinit var presenter: BrandSelectContract.Presenter
    private var category: Int = CATEGORY_UNKNOWN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter adds its requests to the same disposable container as the click
        // subscriptions below.
        presenter = BrandSelectPresenter(compositeDisposable)
        presenter.attachView(this)

        // Any value other than the two known categories makes the when below throw, so the screen
        // cannot open without a valid KEY_CATEGORY extra.
        category = intent.getIntExtra(KEY_CATEGORY, CATEGORY_UNKNOWN)

        setContentView(R.layout.activity_brand_select)

        etBrand = findViewById(R.id.et_bs_search)
        // Returning true consumes every editor action, so any keyboard action key starts a search.
        etBrand.setOnEditorActionListener { v, actionId, event ->
            val key: String = v.text.toString().trim()
            search(key)
            true
        }

        onBack()
        onBackMain()

        // Maps the intent category to the server's category id and sets the matching title and
        // hint; other values throw UnsupportedOperationException and end onCreate.
        val categoryId = when (category) {
            CATEGORY_AIR_CONDITIONER -> {
                setTitleText("选择空调品牌")
                etBrand.hint = "请输入空调品牌"
                CATEGORY_ID_AIR_CONDITIONER
            }
            CATEGORY_FAN -> {
                setTitleText("选择风扇品牌")
                etBrand.hint = "请输入风扇品牌"
                CATEGORY_ID_FAN
            }
            else -> throw UnsupportedOperationException()
        }

        val rvBrands: RecyclerView = findViewById(R.id.rv_bs_brands)
        rvBrands.setHasFixedSize(true)
        rvBrands.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        groupAdapter.compositeDisposable = compositeDisposable
        groupAdapter.category = category
        // getStringExtra returns null when the extra is absent, so the adapter's irIP can be null.
        groupAdapter.irIP = intent.getStringExtra(KEY_IR_IP)
        rvBrands.adapter = groupAdapter

        val tvSearch: TextView = findViewById(R.id.tv_bs_search)

        val tvClear: android.view.View = findViewById(R.id.rl_bs_icon_2)
        // throttleFirst keeps the first tap and ignores further taps for one second.
        compositeDisposable.add(tvClear.clicks().throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    etBrand.setText(null)
                })

        compositeDisposable.add(tvSearch.clicks().throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    val key: String = etBrand.text.toString().trim()
                    search(key)
                })

        // Requested after the adapter is attached, so the results always have a list to fill.
        presenter.reqBrands(categoryId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After detaching, the presenter's callbacks find no view and show nothing.
        presenter.detachView()
    }

    override fun showReqServerFailure() {
        Toast.makeText(this@BrandSelectActivity, "请求数据失败，请稍后重试！", Toast.LENGTH_LONG).show()
    }

    override fun showParseDataFailure() {
        Toast.makeText(this@BrandSelectActivity, "解析数据失败，请稍后重试！", Toast.LENGTH_LONG).show()
    }

    override fun showBrands(list: List<BrandSelectGroupItem>) {
        groupAdapter.pushContentCollection(list)
    }

    /**
     * An empty query (after trimming) redisplays every cached brand instead of filtering.
     */
    private fun search(key: String) {
        if (key.isEmpty()) {
            presenter.searchEmpty()
        } else {
            presenter.search(key)
        }
    }
}

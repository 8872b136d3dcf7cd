/*
 * Application class that installs MultiDex while the base context attaches, then at startup
 * initializes the Pinyin library with an extra word dictionary.
 */
package com.valravia.sku

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.github.promeg.pinyinhelper.Pinyin
import com.github.promeg.pinyinhelper.PinyinMapDict

class MyApp: Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Must run in attachBaseContext, before onCreate, so that classes in secondary dex files
        // can load.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        Pinyin.init(Pinyin.newConfig().with(object : PinyinMapDict() {
            // Each listed word is pinned to the given syllables, so 长 is read as CHANG inside
            // these words.
            override fun mapping(): Map<String, Array<String>> = hashMapOf(
                "长虹" to arrayOf("CHANG", "HONG"),
                "长谷" to arrayOf("CHANG", "GU"),
                "长风" to arrayOf("CHANG", "FENG"),
                "长飞" to arrayOf("CHANG", "FEI"),
                "长岭" to arrayOf("CHANG", "LING"),
                "长城" to arrayOf("CHANG", "CHENG")
            )
        }))
    }
}

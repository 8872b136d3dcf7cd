/*
 * Request body for the news call; Gson writes url under key "url".
 */
package com.valravia.sku.home.beans

import com.google.gson.annotations.SerializedName

class NewsReqBody(@field:SerializedName("url")
                   val url: String)

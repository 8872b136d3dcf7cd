package com.valravia.sku;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores; the app adds no options of its own.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}

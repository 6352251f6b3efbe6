/*
 * Kotlin-side wrappers over BaseBrushApiImpl's request methods, each returning the proxy of the
 * started request. The GET wrapper turns a loose parameter map into a string query map before
 * delegating, while the POST wrapper hands its body on unchanged.
 */
package com.xh.daily.network

import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy

/**
 * The named form the Kotlin models use: apiVersion is the server type, api the path. T is the
 * response type and R the type the listener receives (the models pass the same type twice).
 *
 * A GET sends params as the query string: null values are left out and the rest go as their
 * toString(), e.g. subject=2. The request runs through BaseBrushApiImpl's map overload.
 */
fun <T, R : T> BaseBrushApiImpl.getRequest(
    apiVersion: String,
    api: String,
    params: Map<String, Any?>?,
    listener: AbstractOnApiListener<R>
): XHRequestOkHttpProxy {
    // Example: {subject=2, page=null} becomes {subject="2"}, and a null map stays null.
    val query: Map<String, String>? = params
        ?.filterValues { it != null }
        ?.mapValues { it.value.toString() }
    return getRequest(apiVersion, api, query, listener)
}

/**
 * A POST sends params (a DTO or a map) as the JSON body, through BaseBrushApiImpl's body
 * overload; null sends no body.
 */
fun <T, R : T> BaseBrushApiImpl.postRequest(
    apiVersion: String,
    api: String,
    params: Any?,
    listener: AbstractOnApiListener<R>
): XHRequestOkHttpProxy {
    return postRequest(apiVersion, api, params, listener)
}

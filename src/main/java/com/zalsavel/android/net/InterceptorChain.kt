/*
 * Passes a request down an interceptor list, where each proceed call runs the interceptor at the
 * current index with a fresh chain aimed at the next one.
 */
package com.zalsavel.android.net

internal class InterceptorChain(
    private val interceptors: List<Interceptor>,
    private val interceptorIndex: Int = 0,
    override val request: Request
) : Interceptor.Chain {

  override fun proceed(request: Request): Response<String> {
    // The last interceptor must answer without calling proceed, since the next index would run
    // past the list.
    return interceptors[interceptorIndex].intercept(InterceptorChain(interceptors, interceptorIndex + 1, request))
  }
}

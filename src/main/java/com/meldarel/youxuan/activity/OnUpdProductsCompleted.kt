/*
 * Empty suspend callback taking an Exception; it does nothing.
 */
package com.meldarel.youxuan.activity

suspend fun onUpdProductsCompleted(e : Exception){}

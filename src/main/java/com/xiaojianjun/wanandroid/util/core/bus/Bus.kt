/*
 * Gives LiveEventBus typed calls: post sends a value, and observe registers an observer bound to
 * owner that hands each value to a plain lambda, with the value type taken from the reified T.
 */
package com.xiaojianjun.wanandroid.util.core.bus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Typed shortcuts over LiveEventBus: observers live as long as owner, and share their keys with
 * the LiveEventBus.get(key, type).post(value) calls elsewhere. observe takes the key and the owner
 * in either order.
 */
object Bus {

    inline fun <reified T> post(key: String, value: T) {
        // T::class.java is the erased class, so List<String> and List<Int> share one channel under
        // the same key.
        LiveEventBus.get(key, T::class.java).post(value)
    }

    inline fun <reified T> observe(key: String, owner: LifecycleOwner, crossinline observer: (T) -> Unit) {
        LiveEventBus.get(key, T::class.java).observe(owner, Observer { observer(it) })
    }

    inline fun <reified T> observe(owner: LifecycleOwner, key: String, crossinline observer: (T) -> Unit) {
        observe<T>(key, owner, observer)
    }
}

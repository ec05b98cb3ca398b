/*
 * A top-level main that loops from 0 until 100 with an empty body.
 */
package com.meldarel.youxuan.model

fun main() {
    for (x in 0 until 100){

    }
}

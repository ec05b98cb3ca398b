/*
 * A runtime exception that carries a numeric code, which onError branches on.
 */
package com.meldarel.youxuan.model.api

class ApiException(var code: Int, override var message: String):RuntimeException(){

}

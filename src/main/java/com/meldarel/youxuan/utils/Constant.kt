/*
 * Shared keys and addresses: extra and argument names, SMS code types, the official account's user
 * id, and the API and upload roots. BASE_URL and IMAGE_URL are computed once, when this file's
 * class is first loaded. The youxuan.base_url property must therefore be set before either of them
 * is first read; a later change is not seen.
 */
package com.meldarel.youxuan.utils

/**
 * Extra and argument keys shared by ARoute.kt, the screens and the fragments: MSG carries the main
 * value, MSG1 and MSG2 any second and third one.
 */
const val MSG = "msg"
const val MSG1 = "msg1"
const val MSG2 = "msg2"
const val TITLE = "title"
const val ADDRESS = "address"

// The address chosen or saved on the address screens (an AddressBean), handed back as a result.
const val ADD_ADDRESS = "add_address"

// Sms code types for httpApi.code (VerifyActivity also sends "forget", RegisterActivity "register").
const val LOGIN = "login"
const val REBINDING = "rebinding"

// User id of the official account, as text: its goods carry the official label (see officialLabel).
const val OFFICIAL_PHONE = "1"

/**
 * Root of the app's API. Set with the system property youxuan.base_url; must end in "/", as the
 * HttpApi paths are relative to it.
 */
val BASE_URL: String = System.getProperty("youxuan.base_url", "http://127.0.0.1:8080/")

// Public address of uploaded files: the OSS object key follows it.
val IMAGE_URL: String = BASE_URL + "oss/"

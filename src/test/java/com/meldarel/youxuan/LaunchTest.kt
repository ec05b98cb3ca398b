package com.meldarel.youxuan

import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : AppTest() {

    @Test
    fun launcherOpensHomeAfterConsent() {
        val main = launch(MainActivity::class.java)
        assertTrue(app is BaseApp)
        waitFor("home") { texts(main.window.decorView).isNotEmpty() }
        println(texts(main.window.decorView))
    }
}

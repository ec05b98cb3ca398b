package com.meldarel.youxuan.fragment

/**
 * These are private to this file, so the same names in other files do not clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

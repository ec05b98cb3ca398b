/*
 * Subclasses the JPush common service without adding or overriding any behavior.
 */
package com.meldarel.youxuan.widget.jpush

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()

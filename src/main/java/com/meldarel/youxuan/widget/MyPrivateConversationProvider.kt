package com.meldarel.youxuan.widget

import io.rong.imkit.model.ConversationProviderTag
import io.rong.imkit.widget.provider.PrivateConversationProvider

/**
 * The app's row template for private chats in RongIM's conversation list (registered in BaseApp).
 */
@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
class MyPrivateConversationProvider : PrivateConversationProvider()

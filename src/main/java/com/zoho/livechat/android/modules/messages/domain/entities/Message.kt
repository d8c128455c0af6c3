package com.zoho.livechat.android.modules.messages.domain.entities

import android.net.Uri

/** A message of the chat that carries a file. */
class Message(val uri: Uri)

/*
 * Wraps the URI of a message's content, which is opened when its image is loaded.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

import android.net.Uri

class Message(val uri: Uri)

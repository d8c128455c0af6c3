/*
 * Holds the ImageView that loadImageIfAvailable fills with a decoded bitmap.
 */
package com.zoho.livechat.android.ui

import android.widget.ImageView

class ChatViewHolder(val imageView: ImageView)

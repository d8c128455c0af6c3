package com.zoho.livechat.android.ui

import android.widget.ImageView

/** Holds the image view that shows a message's image. */
class ChatViewHolder(val imageView: ImageView)

package com.zoho.livechat.android.models

/** A chat the library holds; the queue fields tell when it joined the queue (ms), its place and the seconds a place. */
class SalesIQChat(val convID: String?, var queueStartTime: Long = 0, var queuePosition: Int = 0, var queueEndTime: Int = 0)

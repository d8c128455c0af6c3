package com.zoho.livechat.android.models

/** queueEndTime: the seconds a place in the queue takes. */
class SalesIQChat(val convID: String?, var queueStartTime: Long = 0, var queuePosition: Int = 0, var queueEndTime: Int = 0)

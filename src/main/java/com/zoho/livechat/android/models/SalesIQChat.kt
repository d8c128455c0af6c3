package com.zoho.livechat.android.models

class SalesIQChat(val convID: String?, var queueStartTime: Long = 0, var queuePosition: Int = 0, var queueEndTime: Int = 0)

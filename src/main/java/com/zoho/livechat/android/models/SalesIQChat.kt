/*
 * Holds a chat's id and the queue numbers behind ChatFragment's countdown.
 */
package com.zoho.livechat.android.models

class SalesIQChat(val convID: String?, var queueStartTime: Long, var queuePosition: Int, var queueEndTime: Int)

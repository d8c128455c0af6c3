package com.zoho.livechat.android.modules.common.ui.result.entities

/** [data] on success, [error] on failure. */
class SalesIQResult<T>(val data: T?, val error: SalesIQError?) {
    companion object {
        fun <T> success(data: T) = SalesIQResult(data, null)

        fun <T> failure(error: SalesIQError) = SalesIQResult<T>(null, error)
    }
}

sealed class SalesIQError {
    data class DynamicError(val code: Int, val message: String) : SalesIQError()
}

/*
 * Aliases Kotlin's Result for chat outcomes and defines an error type that carries a numeric code
 * and a message.
 */
package com.zoho.livechat.android.modules.common.ui.result.entities

typealias SalesIQResult<T> = Result<T>

sealed class SalesIQError : Exception() {
    data class DynamicError(val code: Int, override val message: String) : SalesIQError()
}

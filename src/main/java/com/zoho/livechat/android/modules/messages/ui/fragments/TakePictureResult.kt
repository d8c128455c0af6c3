/*
 * Tells the chat fragment media was captured, but only when the activity result reports success.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.app.Activity
import androidx.activity.result.ActivityResult

internal suspend fun ActivityResult.handleTakePictureResult(fragment: ChatFragment) {
    // Any other result code, including cancellation, returns without calling the fragment.
    if (resultCode != Activity.RESULT_OK) {
        return
    }
    fragment.onMediaCaptured()
}

/*
 * Hosts a ChatFragment that fills the content area, with the intent's extras as its arguments. It
 * stores the app context for MobilistenUtil's toasts and preferences. On an OK result for request
 * 0 it shows the returned URI as a message.
 */
package com.zoho.livechat.android.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.utils.MobilistenUtil

class ChatActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobilistenUtil.applicationContext = applicationContext
        // commitNow makes the fragment exist as soon as onCreate returns.
        supportFragmentManager.beginTransaction().add(android.R.id.content, ChatFragment::class.java, intent.extras).commitNow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Assumes the chat fragment is the first one and that the result carries a URI; !! throws
        // otherwise.
        if (requestCode == 0 && resultCode == RESULT_OK) (supportFragmentManager.fragments[0] as ChatFragment).showMessage(data!!.data!!)
    }
}

/*
 * Broadcast receiver that discards the stored authorization token on every delivery, without
 * checking the intent's action. It builds a fresh GeneralStorage from the context and its version
 * name.
 */
package com.obnenor.gandalf.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.utils.extensions.versionName

internal class LocaleChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return

        // Clear authorization token if locale changed
        GeneralStorage(context, context.versionName).removeAuthToken()
    }

}

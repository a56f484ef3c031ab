/*
 * Loads the saved CampaignsContext through the shared FileStorage loader, from the context file in
 * the campaigns directory.
 */
package com.obnenor.gandalf.core

import android.content.Context

import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.utils.Directory
import com.obnenor.gandalf.utils.File
import com.obnenor.gandalf.utils.FileStorage

internal class CampaignsStorage(context: Context) : FileStorage(context, directoryName = Directory.campaigns, fileName = File.context) {
    fun loadCampaignsContext() = load(CampaignsContext::class.java)
}

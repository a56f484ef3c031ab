/*
 * Checks that SimpleCampaignPresenter builds alert dialogs from campaign creatives and reports
 * user actions through CampaignPresenterCallback. Campaigns are made from JSON with
 * Campaign.createFrom, the presenter runs on an activity Robolectric has set up, and
 * ShadowDialog.getLatestDialog reads the shown dialog back. The callback adds one label per call
 * to events, so tests can check which notifications happened and which came last.
 */
package com.obnenor.gandalf.presenter

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.obnenor.gandalf.R
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignModel
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.PromoDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SimpleCampaignPresenterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    /**
     * Each method adds one fixed label. onDialogClose has its own label, so "close" records only
     * onCampaignClose.
     */
    private val callback = object : CampaignPresenterCallback {
        override fun onDialogClose() { events += "dialog closed" }
        override fun onCampaignImpression(type: CampaignType) { events += "impression" }
        override fun onCampaignImpressionFail(campaignType: CampaignType, reason: String) { events += "fail" }
        override fun onCampaignClick(type: CampaignType) { events += "click" }
        override fun onCampaignClose(type: CampaignType) { events += "close" }
    }

    /**
     * campaign_type decides which Campaign subclass createFrom returns, and the tests cast the
     * result to it.
     */
    private fun campaign(type: String, info: String): Campaign =
        Campaign.createFrom(Gson().fromJson("""{"name": "c", "campaign_type": "$type", "info": $info}""", CampaignModel::class.java), "user")

    @Test
    fun systemAlertShowsTitleAndActionAndClickRedirects() {
        // A system_alert creative with a title, a body and both buttons, linked to an external
        // destination.
        val promo = campaign("external", """{"promoted_link": "https://example.org/x",
            "creative": {"type": "system_alert", "info": {"title": "Sale", "body": "50% off", "close_btn": "No", "action_btn": "Buy"}}}""") as PromoCampaign
        val redirected = mutableListOf<PromoDestination>()
        // The trailing lambda gets the destination when the action button is clicked.
        SimpleCampaignPresenter().presentPromoCampaign(activity, promo, callback = callback) { redirected += it }

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Sale", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("50% off", dialog.findViewById<TextView>(R.id.message).text.toString())
        val yes = dialog.findViewById<Button>(R.id.btnYes)
        assertEquals(View.VISIBLE, yes.visibility)
        assertEquals("Buy", yes.text.toString())

        // The action click should close the dialog, pass promo.destination to the lambda exactly
        // once, and report both an impression and a click.
        yes.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(promo.destination), redirected)
        assertTrue(events.containsAll(listOf("impression", "click")))
    }

    @Test
    fun notificationAlertHidesMissingPartsAndCloses() {
        // The creative has no title and no action_btn, so both views are expected to be GONE.
        val notification = campaign("notification",
            """{"creative": {"type": "notification_alert", "info": {"body": "Come back", "close_btn": "OK"}}}""") as NotificationCampaign
        SimpleCampaignPresenter().presentNotificationCampaign(activity, notification, callback)

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.title).visibility)
        assertEquals(View.GONE, dialog.findViewById<Button>(R.id.btnYes).visibility)
        dialog.findViewById<Button>(R.id.btnNo).apply {
            assertEquals("OK", text.toString())
            performClick()
        }
        assertFalse(dialog.isShowing)
        // onCampaignClose is expected to be the last callback after the close button is clicked.
        assertEquals("close", events.last())
    }
}

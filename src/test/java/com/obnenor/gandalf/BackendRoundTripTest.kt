/*
 * Round-trip tests of GandalfManager and Gandalf against a BackendStub built from remoteContext:
 * loading the remote context, storing events, reissuing a revoked token, answering token callbacks
 * after a failed request, keeping events until setup, and dropping then reloading stored context.
 * setUp counts config loads in loaded but does not call setup, so each test decides when loading
 * starts; tearDown clears the URL property and closes the backend.
 */
package com.obnenor.gandalf

import backendstub.BackendStub
import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.model.config.Application
import com.obnenor.gandalf.model.config.User
import com.obnenor.gandalf.network.AuthorizationManager
import com.obnenor.gandalf.network.Environment
import com.obnenor.gandalf.network.NetworkClient
import com.obnenor.gandalf.plugin.GandalfManager
import com.obnenor.gandalf.plugin.OnConfigLoadedCallback
import com.obnenor.gandalf.session.SessionCounter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackendRoundTripTest {

    private val remoteContext = """
        {"campaigns": [{"name": "remote_offer", "campaign_type": "inapp",
          "events": [{"id": "boss_won", "global": {"from_value": 1, "period": 1}}],
          "nested_campaigns": [{"name": "gems", "product_id": "gems_10", "type": "consumable_product_id", "product_context": {}}]}],
         "app_features": {"double_xp": true}}
    """.trimIndent()

    private lateinit var backend: BackendStub
    private lateinit var manager: GandalfManager
    /**
     * Counts onLoaded calls, so a reload can be told apart from the first load.
     */
    private var loaded = 0

    @Before
    fun setUp() {
        backend = BackendStub(remoteContext)
        System.setProperty("gandalf.backend.url", backend.url)
        manager = GandalfManager()
        manager.init(RuntimeEnvironment.getApplication(), "TestGame", "default_config.json")
        manager.setConfigLoadedCallback(object : OnConfigLoadedCallback {
            override fun onLoaded() { loaded++ }
        })
    }

    @After
    fun tearDown() {
        System.clearProperty("gandalf.backend.url")
        backend.close()
    }

    @Test
    fun setupLoadsRemoteContextAndEventsReachStore() {
        manager.setup()
        waitUntil("config loaded") { loaded == 1 }
        assertEquals("remote_offer", manager.provideCampaignFor("boss_won")?.name)
        // getAllFeatures returns JSON text that should contain double_xp from remoteContext.
        assertTrue(manager.getAllFeatures().contains("\"double_xp\":true"))

        manager.trackCustomEvent("tutorial_done", """{"step": 3}""")
        waitUntil("custom event stored") { backend.stored("SessionEvent").any { it.toString().contains("tutorial_done") } }
    }

    @Test
    fun revokedTokenIsReissuedAndContextStillLoads() {
        manager.setup()
        waitUntil("config loaded") { loaded == 1 }
        // Tokens are revoked after the first load; the reload that follows should still finish,
        // through reissueToken rather than a second getToken.
        backend.revokeTokens()

        manager.update()
        waitUntil("config reloaded") { loaded == 2 }
        val methods = backend.requests.map { it["method"].asString }
        assertTrue(methods.contains("reissueToken"))
        // Exactly one getToken overall: the one from the first load.
        assertEquals(1, methods.count { it == "getToken" })
    }

    @Test
    fun aCallbackThatFetchesAgainAfterAFailedTokenRequestIsAnswered() {
        // The URL points at a backend that is already closed, so every token request fails.
        System.setProperty("gandalf.backend.url", BackendStub("{}").apply { close() }.url)
        val app = RuntimeEnvironment.getApplication()
        val storage = GeneralStorage(app, "1.0")
        // AuthorizationManager is assembled directly from a GeneralStorage, a GandalfConfig and a
        // SessionCounter for the test app.
        val config = GandalfConfig(app, Application(app, storage, "TestGame"), User("player", false, storage), null)
        val auth = AuthorizationManager(NetworkClient(Environment.PROD), storage, config, SessionCounter(storage))
        val answers = mutableListOf<Result<String>>()
        // The first callback asks for a token again from inside itself; both requests must be
        // answered, and both answers must be failures.
        auth.fetchAuthorizationToken { first ->
            answers += first
            auth.fetchAuthorizationToken { answers += it }
        }
        waitUntil("both callbacks answered") { answers.size == 2 }
        assertTrue(answers.all { it.isFailure })
    }

    @Test
    fun eventsKeptOnDiskUntilSetupUploadsThem() {
        settle()
        // The event is tracked without setup; a new manager on the same app should hold it,
        // storing nothing until its own setup uploads it.
        manager.trackCustomEvent("offline_step", "{}")
        settle()
        val restarted = GandalfManager()
        restarted.init(RuntimeEnvironment.getApplication(), "TestGame", "default_config.json")
        settle()
        assertTrue(backend.stored("SessionEvent").isEmpty())

        restarted.setup()
        waitUntil("kept event uploaded") { backend.stored("SessionEvent").any { it.toString().contains("offline_step") } }
    }

    @Test
    fun resetAndForceUpdateDropsStoredContextThenReloadsIt() {
        val gandalf = Gandalf(RuntimeEnvironment.getApplication(), "TestGame", "default_config.json")
        var reloads = 0
        gandalf.observeConfigLoaded().subscribe { reloads++ }
        gandalf.initialSetup()
        // Waits for the first load, counted by the observer and also reported by isConfigLoaded.
        waitUntil("stored context") { reloads == 1 && gandalf.isConfigLoaded() }

        // resetAndForceUpdate clears the loaded state before it returns; a second load follows,
        // and boss_won again gives remote_offer.
        gandalf.resetAndForceUpdate()
        assertFalse(gandalf.isConfigLoaded())
        waitUntil("context reloaded") { reloads == 2 && gandalf.isConfigLoaded() }
        assertEquals("remote_offer", gandalf.campaign("boss_won")?.name)
    }
}

/*
 * Robolectric tests of the module's script-facing functions. Only setUp and tearDown reset
 * anything between tests: each test starts registered, with foreground posting allowed and no
 * notifications showing. Callbacks are Recorders, so each result is compared as a list with one
 * argument list per invocation.
 */
package uts.sdk.modules.TencentCloudPush

import android.app.NotificationManager
import com.tencent.qcloud.tim.push.TIMPushMessage
import io.dcloud.uts.UTSCallback
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class Recorder : UTSCallback() {
    val calls = mutableListOf<List<Any?>>()

    /**
     * Each invocation appends its arguments as one list, and the Boolean from add is what invoke
     * returns.
     */
    override fun invoke(vararg args: Any?) = calls.add(args.toList())
}

/**
 * Runs call with a fresh Recorder and returns what it recorded. An empty list means the callback
 * was never invoked.
 */
fun calls(call: (UTSCallback) -> Unit) = Recorder().also(call).calls

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    private val manager get() = context!!.getSystemService(NotificationManager::class.java)!!

    private fun deliver(ext: String = "") = Push.receiveMessage(TIMPushMessage("m1", "Hi", "Text", ext))

    @Before
    fun setUp() {
        // Posting is allowed again before registering, and cancelAll clears notifications left by
        // an earlier test, so each test starts from zero active notifications.
        disablePostNotificationInForegroundByJs(false)
        registerPushByJs(1400000000, "key", Recorder())
        manager.cancelAll()
    }

    @After
    fun tearDown() = removePushListenerByJs(RECEIVE_PUSH_MESSAGE)

    @Test
    fun startRunsUnderTheModulePackage() {
        assertEquals("uts.sdk.modules.TencentCloudPush", context?.packageName)
    }

    @Test
    fun foregroundNotificationsTurnOffAgainOnRegisteringAndOn() {
        disablePostNotificationInForegroundByJs(true)
        // Only the push manager's flag is cleared here, not the one set from script. The
        // notification count of zero after re-registering shows that registering applies the
        // script setting again.
        Push.disablePostNotificationInForeground(false)
        registerPushByJs(1, "key", Recorder())
        deliver()
        assertEquals(0, manager.activeNotifications.size)
        disablePostNotificationInForegroundByJs(false)
        deliver()
        assertEquals("m1", manager.activeNotifications.single().tag)
    }

    @Test
    fun registrationIDIsRegisteredSetAndReadButNotForAZeroAppIdOrEmptyKey() {
        // Unregistering first clears any stored ID, so this registration produces a fresh one. Its
        // length of 36 is that of a hyphenated UUID string.
        unRegisterPushByJs(Recorder())
        val registered = calls { registerPushByJs(1, "key", it) }
        assertEquals(36, (registered.single()[0] as String).length)
        assertEquals(registered, calls { getRegistrationIDByJs(it) })
        assertEquals(1, calls { setRegistrationIDByJs("device-1", it) }.size)
        assertEquals(listOf(listOf("device-1")), calls { getRegistrationIDByJs(it) })
        val error = Recorder()
        // A zero appId, passed as a Double, and an empty key each give one error call, each with
        // its own code.
        registerPushByJs(0.0, "key", Recorder(), error)
        registerPushByJs(1, "", Recorder(), error)
        assertEquals(listOf(listOf(9010001, "Invalid SDKAppID"), listOf(9010002, "Invalid appKey")), error.calls)
    }

    @Test
    fun unRegisterPushDropsTheRegistrationAndThenErrs() {
        val done = Recorder()
        val error = Recorder()
        unRegisterPushByJs(done, error)
        // With no registration left, the read never reaches success.
        assertEquals(0, calls { getRegistrationIDByJs(it) }.size)
        // The second unregister finds nothing registered, so only error is called, with code 1.
        unRegisterPushByJs(done, error)
        assertEquals(1, done.calls.size)
        assertEquals(listOf(listOf(1, "not registered")), error.calls)
    }

    @Test
    fun createNotificationChannelMakesTheChannel() {
        val options = mapOf("channelId" to "news", "channelName" to "News", "channelDesc" to "Daily")
        assertEquals(listOf(listOf("news")), calls { createNotificationChannelByJs(options, it) })
        val channel = manager.getNotificationChannel("news")
        assertEquals(listOf("News", "Daily"), listOf(channel.name, channel.description))
    }

    @Test
    fun getNotificationExtInfoGivesTheLastNotificationsExt() {
        deliver("{\"page\":1}")
        assertEquals(listOf(listOf("{\"page\":1}")), calls { getNotificationExtInfoByJs(it) })
    }

    @Test
    fun addPushListenerHearsAMessageNewestListenerFirst() {
        val heard = Recorder()
        addPushListenerByJs(RECEIVE_PUSH_MESSAGE, heard)
        addPushListener(RECEIVE_PUSH_MESSAGE) { heard.calls.add(listOf("newer")) }
        deliver("e1")
        val message = mapOf("id" to "m1", "title" to "Hi", "description" to "Text", "ext" to "e1")
        // The lambda added last is heard first, before the Recorder added through the script
        // function.
        assertEquals(listOf(listOf("newer"), listOf(message)), heard.calls)
    }

    @Test
    fun removePushListenerDropsEveryListenerOfTheEvent() {
        val heard = Recorder()
        addPushListenerByJs(RECEIVE_PUSH_MESSAGE, heard)
        addPushListenerByJs(RECEIVE_PUSH_MESSAGE, heard)
        // One removal with the Recorder drops both of its registrations, so the delivery reaches
        // nothing.
        removePushListenerByJs(RECEIVE_PUSH_MESSAGE, heard)
        deliver()
        assertEquals(0, heard.calls.size)
    }
}

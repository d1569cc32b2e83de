/*
 * Drives the module's script-facing functions in the order a host page would, printing each
 * callback's arguments under the call's name. Foreground posting is turned off before registering.
 * It is turned back on before the push manager delivers a message, so the delivery can post a
 * notification and keep its ext for getNotificationExtInfo. The listener is removed and the
 * registration dropped last.
 */
package example

import com.tencent.qcloud.tim.push.TIMPushManager
import com.tencent.qcloud.tim.push.TIMPushMessage
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.TencentCloudPush.*

fun printing(name: String) = object : UTSCallback() {
    override fun invoke(vararg args: Any?) = println("$name -> ${args.joinToString()}")
}

/** Plays the host app: calls the module as a script page would. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        disablePostNotificationInForegroundByJs(true)
        registerPushByJs(1400000001, "example-key", printing("registerPush"))
        setRegistrationIDByJs("example-device", printing("setRegistrationID"))
        getRegistrationIDByJs(printing("getRegistrationID"))
        val channel = mapOf("channelId" to "news", "channelName" to "News", "channelDesc" to "Daily news")
        createNotificationChannelByJs(channel, printing("createNotificationChannel"))
        addPushListenerByJs(RECEIVE_PUSH_MESSAGE, printing(RECEIVE_PUSH_MESSAGE))
        disablePostNotificationInForegroundByJs(false)
        TIMPushManager.getInstance().receiveMessage(TIMPushMessage("msg-1", "Hello", "First", "{\"page\":\"news\"}"))
        getNotificationExtInfoByJs(printing("getNotificationExtInfo"))
        removePushListenerByJs(RECEIVE_PUSH_MESSAGE)
        unRegisterPushByJs(printing("unRegisterPush"))
    }
}

/*
 * Adapts the push SDK's message listener to one Kotlin function. Every received message is logged
 * by its id and copied into a map of id, title, description and ext. That map is handed on under
 * RECEIVE_PUSH_MESSAGE, the only event name this listener produces.
 */
package uts.sdk.modules.TencentCloudPush

import com.tencent.qcloud.tim.push.TIMPushListener
import com.tencent.qcloud.tim.push.TIMPushMessage
import io.dcloud.uts.console

/** The event that each received message is handed on under. */
const val RECEIVE_PUSH_MESSAGE = "RECEIVE_PUSH_MESSAGE"

/** Where the push listener hands each event's name and result. */
class PushListenerOptions(val listener: (eventName: String, res: Any) -> Unit)

/** Hands each message that the push SDK receives to its options. */
class PushListener(private val options: PushListenerOptions) : TIMPushListener {
    override fun onRecvPushMessage(message: TIMPushMessage) {
        console.log(LISTENER_LOG_PREFIX, "onRecvPushMessage", message.id)
        options.listener(RECEIVE_PUSH_MESSAGE, mapOf(
            "id" to message.id,
            "title" to message.title,
            "description" to message.description,
            "ext" to message.ext
        ))
    }
}

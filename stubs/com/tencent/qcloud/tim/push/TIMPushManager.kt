// Replacement for the push SDK and its server, which can't be had here: registration, channels and
// notifications through Android's NotificationManager, listeners; receiveMessage stands for the server.
package com.tencent.qcloud.tim.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.content.Context
import org.json.JSONObject
import java.util.UUID

/**
 * Without context, before registerPush or after unRegisterPush, receiveMessage drops messages and
 * callExperimentalAPI gives error 1. registerPush reuses any set ID, else makes a random UUID.
 * Unless foreground notifications are disabled, receiveMessage posts notifications tagged with the
 * message id and saves ext for getNotificationExtInfo; listeners get it either way. Other API
 * names read param as channel JSON.
 */
interface TIMPushCallback {
    fun onSuccess(data: Any?)

    fun onError(errCode: Int, errMsg: String)
}

interface TIMPushListener {
    fun onRecvPushMessage(message: TIMPushMessage)
}

class TIMPushMessage(val id: String, val title: String, val description: String, val ext: String)

object TIMPushManager {
    private var context: Context? = null
    private var registrationID: String? = null
    private var disableForegroundNotification = false
    private var lastExt = ""
    private val listeners = mutableListOf<TIMPushListener>()

    fun getInstance() = this

    private fun Context.notifications() = getSystemService(NotificationManager::class.java)!!

    fun registerPush(context: Context?, sdkAppId: Int, appKey: String, callback: TIMPushCallback) {
        if (context == null) return callback.onError(2, "context is null")
        this.context = context
        val channel = NotificationChannel("push", "Push", IMPORTANCE_DEFAULT)
        context.notifications().createNotificationChannel(channel)
        registrationID = registrationID ?: UUID.randomUUID().toString()
        callback.onSuccess(registrationID)
    }

    fun setRegistrationID(registrationID: String, callback: TIMPushCallback) {
        this.registrationID = registrationID
        callback.onSuccess(null)
    }

    fun getRegistrationID(callback: TIMPushCallback) {
        val id = registrationID ?: return callback.onError(3, "no registration ID")
        callback.onSuccess(id)
    }

    fun unRegisterPush(callback: TIMPushCallback) {
        if (context == null) return callback.onError(1, "not registered")
        context = null
        registrationID = null
        callback.onSuccess(null)
    }

    fun disablePostNotificationInForeground(disable: Boolean) {
        disableForegroundNotification = disable
    }

    fun callExperimentalAPI(api: String, param: Any?, callback: TIMPushCallback) {
        val context = context ?: return callback.onError(1, "not registered")
        if (api == "getNotificationExtInfo") return callback.onSuccess(lastExt)
        val options = JSONObject(param as String)
        val id = options.getString("channelId")
        val channel = NotificationChannel(id, options.getString("channelName"), IMPORTANCE_DEFAULT)
        channel.description = options.optString("channelDesc")
        context.notifications().createNotificationChannel(channel)
        callback.onSuccess(id)
    }

    fun addPushListener(listener: TIMPushListener) {
        listeners.add(listener)
    }

    fun removePushListener(listener: TIMPushListener) {
        listeners.remove(listener)
    }

    /** The server delivers [message]: a notification unless disabled (the app is in front), then listeners. */
    fun receiveMessage(message: TIMPushMessage) {
        val context = context ?: return
        if (!disableForegroundNotification) {
            val notification = Notification.Builder(context, "push").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(message.title).setContentText(message.description).build()
            context.notifications().notify(message.id, 0, notification)
            lastExt = message.ext
        }
        listeners.forEach { it.onRecvPushMessage(message) }
    }
}

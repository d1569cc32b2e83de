/*
 * Exposes push registration, registration-ID, notification-channel and event-listening calls as
 * top-level functions that forward to the shared TIMPushManager instance held in Push. Each call
 * wraps the caller's success and error functions in PushCallbackOptions and PushCallback before
 * handing them to the manager. Incoming push events arrive through one shared pushListener, whose
 * dispatch function looks up listenerMap by event name and calls each function stored there. The
 * foreground-notification flag is kept in disableNotification so registerPush can reapply it after
 * success. The functions ending in ByJs adapt UTSCallback objects to the plain Kotlin function
 * types of the others.
 */
package uts.sdk.modules.TencentCloudPush

import android.content.Context
import com.tencent.qcloud.tim.push.TIMPushManager
import com.tencent.qcloud.tim.push.config.TIMPushConfig
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.numberEquals
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.utsArrayOf
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console

val LOG_PREFIX = "Push |"

val LISTENER_LOG_PREFIX = "Push | PushListener"

/**
 * 获取 app context
 */
val context: Context? = UTSAndroid.getAppContext()

/**
 * 初始化一些必要的参数
 */
val platformSetup = run {
    // platformSetup runs during file-level initialization, before any function in this file executes.
    console.warn("Push | package.name:", context?.getPackageName());

    // Top-level properties initialize in declaration order, so this runs before Push is obtained
    // below.
    TIMPushConfig.getInstance().setRunningPlatform(2L)
}

/**
 * 获取推送管理唯一实例的方法
 */
val Push = TIMPushManager.getInstance()

// 事件 map
val listenerMap = Map<String, UTSArray<((res: Any) -> Unit)>>()

// 初始化 pushListener，将事件分发给已注册的监听
val pushListenerOptions: PushListenerOptions = PushListenerOptions(fun(eventName: String, res: Any) {
    // An event name with no entry is skipped by the safe call, so events nobody subscribed to are
    // dropped.
    listenerMap.get(eventName)?.forEach {
        it(res)
    }
})

// 定义推送监听器对象
val pushListener = PushListener(pushListenerOptions);

/**
 * Stored so registerPush can pass the latest value to the manager again once registration
 * succeeds.
 */
var disableNotification = false

/**
 * 前台时不显示通知
 */
fun disablePostNotificationInForeground(disable: Boolean) {
    console.log("Push | disablePostNotificationInForeground", disable)

    disableNotification = disable;

    // Applied right away as well as stored; registerPush repeats it after a successful
    // registration.
    Push.disablePostNotificationInForeground(disable)
}

/**
 * 注册推送服务
 */
fun registerPush(SDKAppID: Number, appKey: String, onSuccess: ((registrationID: String) -> Unit), onError: ((errCode: Number, errMsg: String) -> Unit)? = null) {
    // Invalid input never reaches the manager: a zero SDKAppID reports 9010001, otherwise an empty
    // appKey reports 9010002, so with both bad only the first error is reported.
    if (numberEquals(SDKAppID, 0)) {
        if (onError != null) {
            onError(9010001, "Invalid SDKAppID")
        }
        return
    } else if (appKey == "") {
        if (onError != null) {
            onError(9010002, "Invalid appKey")
        }
        return
    }

    val pushCbOptions = PushCallbackOptions("registerPush", fun(res: Any?) {
        // Gives the manager the last value set through disablePostNotificationInForeground,
        // including one set before registering.
        Push.disablePostNotificationInForeground(disableNotification);

        onSuccess(res as String)
    }, fun(errCode: Number, errMsg: String) {
        if (onError != null) {
            onError(errCode, errMsg)
        }
    });

    // toInt drops any fractional part of SDKAppID, so 1400000000.5 is sent as 1400000000.
    Push.registerPush(context, SDKAppID.toInt(), appKey, PushCallback(pushCbOptions))
}

/**
 * 应用设置一个 ID
 */
fun setRegistrationID(registrationID: String, onSuccess: (() -> Unit)) {
    val pushCbOptions = PushCallbackOptions("setRegistrationID", fun(res: Any?) {
        onSuccess();
    }, fun(errCode: Number, errMsg: String) {})

    Push.setRegistrationID(registrationID, PushCallback(pushCbOptions));
}

/**
 * 获取应用当前 ID
 */
fun getRegistrationID(onSuccess: (registrationID: String) -> Unit) {
    val pushCbOptions = PushCallbackOptions("getRegistrationID", fun(res: Any?) {
        onSuccess(res as String);
    }, fun(errCode: Number, errMsg: String) {})

    Push.getRegistrationID(PushCallback(pushCbOptions))
}

/**
 * 反注册
 */
fun unRegisterPush(onSuccess: (() -> Unit), onError: ((errCode: Number, errMsg: String) -> Unit)? = null) {
    val pushCbOptions = PushCallbackOptions("unRegisterPush", fun(res: Any?) {
        onSuccess();
    }, fun(errCode: Number, errMsg: String) {
        if (onError != null) {
            onError(errCode, errMsg)
        }
    });

    Push.unRegisterPush(PushCallback(pushCbOptions))
}

/**
 * 创建通道
 */
fun createNotificationChannel(options: Any, onSuccess: (extInfo: String) -> Unit) {
    val pushCbOptions = PushCallbackOptions("createNotificationChannel", fun(res: Any?) {
        onSuccess(res as String);
    }, fun(errCode: Number, errMsg: String) {});

    // The options object is passed as its JSON text.
    Push.callExperimentalAPI("createNotificationChannel", JSON.stringify(options), PushCallback(pushCbOptions))
}

/**
 * 获取扩展信息
 */
fun getNotificationExtInfo(onSuccess: (extInfo: String) -> Unit) {
    val pushCbOptions = PushCallbackOptions("getNotificationExtInfo", fun(res: Any?) {
        onSuccess(res as String);
    }, fun(errCode: Number, errMsg: String) {});

    // This experimental call is made with no parameter, hence null.
    Push.callExperimentalAPI("getNotificationExtInfo", null, PushCallback(pushCbOptions))
}

/**
 * 监听推送事件
 */
fun addPushListener(eventName: String, listener: ((res: Any) -> Unit)) {
    // The shared pushListener is attached only when the map goes from empty to non-empty, so it is
    // added to the manager once however many events are watched.
    if (listenerMap.size == 0) {
        Push.addPushListener(pushListener)
    }

    // The new listener goes first and older ones are appended after it, so dispatch calls the
    // newest first; adding A then B for one event gives [B, A], and adding the same function twice
    // stores it twice.
    val listeners = utsArrayOf(listener)

    listenerMap.get(eventName)?.forEach{
        listeners.push(it)
    }

    listenerMap.set(eventName, listeners)
}

/**
 * 取消监听推送事件
 */
fun removePushListener(eventName: String, listener: ((res: Any) -> Unit)) {
    // Removes the whole list for eventName, so every listener for that event is dropped, not only
    // the one passed in.
    listenerMap.delete(eventName)

    // When no event names remain, the shared listener is detached, mirroring the attach in
    // addPushListener.
    if (listenerMap.size == 0) {
        Push.removePushListener(pushListener)
    }
}

/**
 * 启用。禁用前台通知功能。默认 false。
 * 禁用前台通知功能的应用场景为：
 * 如果应用需要自行实现前台时的通知显示或者明确不需要前台显示通知，则可禁用前台通知，这样不会弹出默认通知样式，而只会收到"获取到新消息"的回调
 */
fun disablePostNotificationInForegroundByJs(disable: Boolean) {
    disablePostNotificationInForeground(disable)
}

/**
 * 注册推送服务
 */
fun registerPushByJs(SDKAppID: Number, appKey: String, onSuccess: UTSCallback, onError: UTSCallback? = null) {
    registerPush(SDKAppID, appKey, fun(res: String) {
        onSuccess.invoke(res)
    }, fun(errCode: Number, errMsg: String) {
        if (onError != null) {
            onError.invoke(errCode, errMsg)
        }
    });
}

/**
 *  设置推送 registration ID
 */
fun setRegistrationIDByJs(registrationID: String, onSuccess: UTSCallback) {
    setRegistrationID(registrationID) {
        onSuccess.invoke()
    };
}

/**
 *  获取供应商 registration ID
 */
fun getRegistrationIDByJs(onSuccess: UTSCallback) {
    getRegistrationID() {
        onSuccess.invoke(it)
    };
}

/**
 *  反注册推送。退出登录时不再需要接收推送
 */
fun unRegisterPushByJs(onSuccess: UTSCallback, onError: UTSCallback? = null) {
    unRegisterPush(fun() {
        onSuccess.invoke()
    }, fun(errCode: Number, errMsg: String) {
        if (onError != null) {
            onError.invoke(errCode, errMsg)
        }
    });
}

/**
 * 创建推送自定义通知栏通道的方法
 */
fun createNotificationChannelByJs(options: Any, onSuccess: UTSCallback) {
    createNotificationChannel(options) {
        onSuccess.invoke(it)
    };
}

/**
 * 获取扩展信息
 */
fun getNotificationExtInfoByJs(onSuccess: UTSCallback) {
    getNotificationExtInfo() {
        onSuccess.invoke(it);
    };
}

/**
 * 监听推送事件
 */
fun addPushListenerByJs(eventName: String, listener: UTSCallback) {
    addPushListener(eventName, fun(res: Any) {
        listener.invoke(res)
    });
}

/**
 * 取消监听推送事件
 */
fun removePushListenerByJs(eventName: String, listener: UTSCallback? = null) {
    // This wrapper is a new function each time; removal works by event name alone.
    removePushListener(eventName, fun(res: Any) {
        listener?.invoke(res)
    })
}

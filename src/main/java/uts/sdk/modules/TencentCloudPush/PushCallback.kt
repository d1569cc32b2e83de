/*
 * Adapts the push SDK's two-method callback to a pair of Kotlin functions. Each outcome is logged
 * under the options' apiName and then forwarded: data goes to success, and the Int code with its
 * message goes to fail.
 */
package uts.sdk.modules.TencentCloudPush

import com.tencent.qcloud.tim.push.TIMPushCallback
import io.dcloud.uts.console

/** One push call's name and the functions for its result and its error. */
class PushCallbackOptions(
    val apiName: String,
    val success: (res: Any?) -> Unit,
    val fail: (errCode: Number, errMsg: String) -> Unit
)

/** Hands the push SDK's result of one call to its options, with a log line. */
class PushCallback(private val options: PushCallbackOptions) : TIMPushCallback {
    override fun onSuccess(data: Any?) {
        console.log(LOG_PREFIX, options.apiName, "success", data)
        options.success(data)
    }

    override fun onError(errCode: Int, errMsg: String) {
        console.log(LOG_PREFIX, options.apiName, "error", errCode, errMsg)
        options.fail(errCode, errMsg)
    }
}

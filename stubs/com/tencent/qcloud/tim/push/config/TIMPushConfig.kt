// Replacement for the push SDK's configuration, which can't be had here: keeps what the module sets.
package com.tencent.qcloud.tim.push.config

object TIMPushConfig {
    private var runningPlatform = 0L

    fun getInstance() = this

    fun setRunningPlatform(platform: Long) {
        runningPlatform = platform
    }
}

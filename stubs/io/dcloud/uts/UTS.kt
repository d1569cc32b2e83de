// Stand-in for the host app runtime that loads this module: only the members that the module calls.
package io.dcloud.uts

import android.app.ActivityThread
import android.content.Context
import org.json.JSONObject

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))

    /**
     * warn here prints exactly like log, unlike the UTS console, which keeps warnings apart from
     * log lines.
     */
    fun warn(vararg args: Any?) = log(*args)
}

object JSON {
    fun stringify(value: Any?): String = when (val wrapped = JSONObject.wrap(value)) {
        is String -> JSONObject.quote(wrapped)
        else -> wrapped.toString()
    }
}

class Map<K, V> : LinkedHashMap<K, V>() {
    fun set(key: K, value: V) {
        put(key, value)
    }

    fun delete(key: K) = remove(key)
}

class UTSArray<T> : ArrayList<T>() {
    fun push(vararg items: T) = addAll(items)
}

fun <T> utsArrayOf(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

/** A script function handed in by the host. */
abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

object UTSAndroid {
    fun getAppContext(): Context? = ActivityThread.currentApplication()
}

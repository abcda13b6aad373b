/*
 * Helpers that poll instead of blocking. With its default condition, settle always runs the full
 * time and returns false.
 */
package com.King.packs

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds or [millis] pass: Retrofit, OkHttp and the IO coroutines work on threads of their own. */
fun settle(millis: Long = 10_000, done: () -> Boolean = { false }): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** The next activity that the app starts, waiting for it. */
fun nextStartedActivity(millis: Long = 10_000): Intent? {
    var intent: Intent? = null
    // Reading nextStartedActivity removes that start from the queue, so the read is kept in intent
    // and a second call waits for a later start.
    settle(millis) { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
    return intent
}

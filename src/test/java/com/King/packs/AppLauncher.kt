/*
 * Runs a polling loop rather than assertions. Each round settles the main looper for 100 ms, turns
 * the next started intent into a freshly built activity, prints it once, then tries the first
 * pending click. A new screen or a click resets the quiet count, so the run ends only after 50
 * uneventful rounds, at least five seconds.
 */
package com.King.packs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.King.packs.service.ServiceGenerator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stickerserver.StickerServer
import java.io.File

/**
 * Starts the app as Android does, from EntryActivity, against the sticker server stand-in with the sample
 * packs, follows the screens that it opens and prints each one. -Dclick=id1,id2 clicks those views in turn.
 * Run with: mvn -B test -Dtest=AppLauncher [-Dclick=btnStorage,sticker_pack_row]
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() = StickerServer(File("stubs/server/packs")).use { server ->
        ServiceGenerator.API_BASE_URL = server.url()
        // An absent property splits into one blank item, which the filter drops, so no clicks run.
        val clicks = System.getProperty("click", "").split(',').filter { it.isNotBlank() }.toMutableList()
        var activity: Activity = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        var printed: Activity? = null
        var quiet = 0
        while (quiet < 50) {
            quiet++
            settle(100)
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let {
                // The intent's component names the class, and the activity is built with that
                // intent so its extras reach the new screen.
                val screen = Class.forName(it.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(screen, it).setup().get()
                quiet = 0
            }
            if (activity !== printed) {
                printed = activity
                println("== ${activity.javaClass.simpleName}")
                print(activity.window.decorView)
            }
            // getIdentifier gives 0 for a name with no such id, and 0 means no click this round.
            val id = clicks.firstOrNull()?.let { activity.resources.getIdentifier(it, "id", activity.packageName) } ?: 0
            val view = if (id != 0 && printed === activity) activity.findViewById<View>(id) else null
            // A view that exists but isn't shown stays queued until a later round finds it
            // visible.
            if (view != null && view.isShown) {
                println("-- click ${clicks.removeAt(0)}")
                view.performClick()
                quiet = 0
            }
        }
    }

    private fun print(view: View) {
        // Hidden views and all their children are skipped, so the printout holds only what a user
        // would see.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
        // A list prints its adapter's item count rather than its rows; a list with no adapter
        // prints null.
        if (view is RecyclerView) println("  list ${view.resources.getResourceEntryName(view.id)}: ${view.adapter?.itemCount} rows")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}

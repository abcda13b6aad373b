/*
 * These are Robolectric tests of the two pack screens, fed packs built in memory rather than
 * downloaded. The list test checks that there is one row per pack and that tapping the second row
 * starts the details screen with that pack. The details test writes three files into
 * filesDir/stickers_asset/p1, where that screen reads them. It then checks the header, one grid
 * cell per sticker, and the Up arrow that show_up_button asks for.
 */
package com.King.packs

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView
import com.King.packs.model.Sticker
import com.King.packs.model.Sticker_packs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only the identifier, name, publisher and stickers vary. Stickers are set after construction
     * because the constructor takes no list.
     */
    private fun pack(identifier: String, vararg stickers: String) =
        Sticker_packs(identifier, "Pack $identifier", "Publisher $identifier", "tray.png", "", "", "", "", "1", false, false)
            .apply { this.stickers = stickers.map { Sticker(it, listOf()) } }

    @Test
    fun listShowsARowAPackAndATapOpensThatPack() {
        val intent = Intent(app, StickerPackListActivity::class.java)
            .putParcelableArrayListExtra("sticker_pack_list", arrayListOf(pack("p1"), pack("p2")))
        val list = Robolectric.buildActivity(StickerPackListActivity::class.java, intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.sticker_pack_list)
        // setup() lays the activity out, so the RecyclerView already holds a child view for each
        // row.
        assertEquals(2, rows.childCount)
        assertEquals("Pack p2", rows.getChildAt(1).findViewById<TextView>(R.id.sticker_pack_title).text)
        rows.getChildAt(1).performClick()
        val details = shadowOf(list).nextStartedActivity
        assertEquals(StickerPackDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("p2", details.getParcelableExtra<Sticker_packs>("sticker_pack")!!.identifier)
    }

    @Test
    fun detailsShowThePackAndACellAStickerFile() {
        val dir = File(app.filesDir, "stickers_asset/p1")
        dir.mkdirs()
        // Each file holds its own name as text rather than an image, so decodeFile gives null. The
        // test therefore counts cells, not pictures.
        listOf("a.webp", "b.webp", "c.webp").forEach { File(dir, it).writeText(it) }
        val intent = Intent(app, StickerPackDetailsActivity::class.java)
            .putExtra("show_up_button", true).putExtra("sticker_pack", pack("p1", "a.webp", "b.webp", "c.webp"))
        val details = Robolectric.buildActivity(StickerPackDetailsActivity::class.java, intent).setup().get()
        assertEquals("Pack p1", details.findViewById<TextView>(R.id.sticker_pack_title).text)
        assertEquals("Publisher p1", details.findViewById<TextView>(R.id.sticker_pack_publisher).text)
        assertEquals(3, details.findViewById<RecyclerView>(R.id.sticker_grid).childCount)
        assertTrue(details.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
    }
}

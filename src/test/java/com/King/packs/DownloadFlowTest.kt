/*
 * Tests the download flow end to end against a StickerServer in a temporary folder, where each
 * pack folder holds pack.json and its files. The app is expected to write stickers under
 * filesDir/stickers_asset/<identifier>, with the tray in a try/ subfolder. The Hawk key
 * filesDownloaded records each fetched file as an identifier and file-name pair, so later launches
 * fetch only what is missing. laterLaunch sets first_launch to false to skip the permission
 * screen.
 */
package com.King.packs

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.King.packs.model.Sticker_packs
import com.King.packs.service.ServiceGenerator
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stickerserver.StickerServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadFlowTest {
    @get:Rule
    val serverFolder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val assets get() = File(app.filesDir, "stickers_asset")
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var server: StickerServer

    @Before
    fun startServer() {
        // Each test gets a fresh server over its own folder, and API_BASE_URL points at it before
        // any activity builds a service.
        server = StickerServer(serverFolder.root)
        ServiceGenerator.API_BASE_URL = server.url()
    }

    @After
    fun stopServer() = server.close()

    /** A pack on the server: pack.json and [files], each holding its own name. */
    private fun serve(folder: String, identifier: String, vararg files: String) {
        val dir = serverFolder.newFolder(folder)
        File(dir, "pack.json").writeText(
            """{"identifier":"$identifier","name":"Pack $folder","publisher":"Publisher","publisher_email":"",
            |"publisher_website":"","privacy_policy_website":"","license_agreement_website":"",
            |"image_data_version":"1","avoid_cache":false,"animated":"0"}""".trimMargin()
        )
        // Each file's content is its own name, which lets a test check which file landed where, as
        // the read of p1/a.webp does.
        files.forEach { File(dir, it).writeText(it) }
    }

    private fun laterLaunch(): EntryActivity {
        // commit writes synchronously, so the flag is stored before EntryActivity starts.
        prefs.edit().putBoolean("first_launch", false).commit()
        return Robolectric.buildActivity(EntryActivity::class.java).setup().get()
    }

    private fun clickPermissionButton() {
        Robolectric.buildActivity(StoragePermissionActivity::class.java).setup().get()
            .findViewById<Button>(R.id.btnStorage).performClick()
    }

    /**
     * Turns a started intent into the pack identifiers it carries, accepting either pack screen.
     * Any other screen fails the test.
     */
    private fun openedPacks(intent: Intent?): List<String> = when (intent?.component?.className) {
        StickerPackListActivity::class.java.name ->
            intent.getParcelableArrayListExtra<Sticker_packs>("sticker_pack_list")!!.map { it.identifier }
        StickerPackDetailsActivity::class.java.name ->
            listOf(intent.getParcelableExtra<Sticker_packs>("sticker_pack")!!.identifier)
        else -> throw AssertionError("no pack screen opened: $intent")
    }

    /**
     * Relative paths of every file under stickers_asset, sorted so that assertions don't depend on
     * download order.
     */
    private fun downloaded() = assets.walk().filter { it.isFile }.map { it.relativeTo(assets).path }.sorted().toList()

    @Test
    fun firstLaunchClearsTheRecordAndOpensThePermissionScreen() {
        Hawk.put("filesDownloaded", arrayListOf(arrayListOf("p1", "t.png")))
        Robolectric.buildActivity(EntryActivity::class.java).setup()
        val intent = nextStartedActivity()!!
        assertEquals(StoragePermissionActivity::class.java.name, intent.component!!.className)
        assertFalse(Hawk.contains("filesDownloaded"))
        val screen = Robolectric.buildActivity(StoragePermissionActivity::class.java, intent).setup().get()
        assertTrue(settle { screen.findViewById<ImageView>(R.id.imageLoader).drawable != null })
        assertTrue(screen.findViewById<Button>(R.id.btnStorage).isShown)
    }

    @Test
    fun permissionButtonDownloadsEveryFileAndOpensTheListOnce() {
        serve("p1", "p1", "t1.png", "a.webp", "b.webp")
        serve("p2", "p2", "t2.png", "c.webp")
        clickPermissionButton()
        assertEquals(listOf("p1", "p2"), openedPacks(nextStartedActivity()))
        // Two packs give five files: each tray lands in its pack's try/ folder and each sticker at
        // the pack's top level.
        assertEquals(listOf("p1/a.webp", "p1/b.webp", "p1/try/t1.png", "p2/c.webp", "p2/try/t2.png"), downloaded())
        // A further second with no second start shows the list opens once, not once per pack or
        // per file.
        assertNull(nextStartedActivity(1000))
        assertEquals("a.webp", File(assets, "p1/a.webp").readText())
        val recorded = Hawk.get<List<List<String>>>("filesDownloaded")
        // The record is a list of pairs, flattened here to read in order: p1's tray, then its
        // stickers, then the same for p2.
        assertEquals(listOf("p1", "t1.png", "p1", "a.webp", "p1", "b.webp", "p2", "t2.png", "p2", "c.webp"), recorded.flatten())
        assertFalse(prefs.getBoolean("first_launch", true))
    }

    @Test
    fun permissionButtonWithOnePackOpensItsDetails() {
        serve("p1", "p1", "t1.png", "a.webp")
        clickPermissionButton()
        val intent = nextStartedActivity()
        assertEquals(StickerPackDetailsActivity::class.java.name, intent!!.component!!.className)
        assertEquals(listOf("p1"), openedPacks(intent))
    }

    @Test
    fun laterLaunchFetchesOnlyFilesNotRecorded() {
        serve("p1", "p1", "t1.png", "a.webp")
        serve("p2", "p2", "t2.png", "c.webp")
        // Every served file is already recorded, so the first later launch must download nothing
        // and still open both packs.
        Hawk.put("filesDownloaded", arrayListOf(arrayListOf("p1", "t1.png"), arrayListOf("p1", "a.webp"),
            arrayListOf("p2", "t2.png"), arrayListOf("p2", "c.webp")))
        laterLaunch()
        assertEquals(listOf("p1", "p2"), openedPacks(nextStartedActivity()))
        assertEquals(listOf<String>(), downloaded())

        // A file added on the server after the record was written is the only one fetched on the
        // next launch.
        File(serverFolder.root, "p1/b.webp").writeText("b.webp")
        laterLaunch()
        assertEquals(listOf("p1", "p2"), openedPacks(nextStartedActivity()))
        assertEquals(listOf("p1/b.webp"), downloaded())
        assertNull(nextStartedActivity(1000))
    }

    @Test
    fun aFileThatCannotBeWrittenIsNotRecorded() {
        serve("p1", "p1", "t1.png", "a.webp")
        // A directory at the sticker's target path makes writing it fail. The record must then
        // keep only the tray, both after a later launch and after the permission button.
        File(assets, "p1/a.webp").mkdirs()
        val tray = listOf("p1", "t1.png")
        Hawk.put("filesDownloaded", arrayListOf(tray))
        laterLaunch()
        assertEquals(listOf("p1"), openedPacks(nextStartedActivity()))
        assertEquals(listOf(tray), Hawk.get<List<List<String>>>("filesDownloaded"))
        clickPermissionButton()
        assertEquals(listOf("p1"), openedPacks(nextStartedActivity()))
        assertEquals(listOf(tray), Hawk.get<List<List<String>>>("filesDownloaded"))
    }

    @Test
    fun namesLeavingStickersAssetAreNotWrittenAndThePacksOpen() {
        // The identifier "../out" would resolve outside stickers_asset. Nothing may be written for
        // it, yet that pack still opens and p1 downloads normally, on both paths.
        serve("evil", "../out", "t0.png", "x.webp")
        serve("p1", "p1", "t1.png", "a.webp")
        clickPermissionButton()
        assertEquals(listOf("../out", "p1"), openedPacks(nextStartedActivity()))
        Hawk.delete("filesDownloaded")
        laterLaunch()
        assertEquals(listOf("../out", "p1"), openedPacks(nextStartedActivity()))
        assertFalse(File(app.filesDir, "out").exists())
        assertEquals(listOf("p1/a.webp", "p1/try/t1.png"), downloaded())
    }

    @Test
    fun aMissingFileStillClosesTheDialogAndOpensThePacks() {
        // The app asks for "my_tray.png", which the server doesn't hold.
        serve("p1", "p1", "my tray.png", "a.webp")
        // Only a.webp can be fetched. The pack must still open with the dialog closed and no tray
        // file saved.
        laterLaunch()
        assertEquals(listOf("p1"), openedPacks(nextStartedActivity()))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("p1/a.webp"), downloaded())
    }

    @Test
    fun aFailedSchemaFetchShowsTheErrorAndClosesTheDialog() {
        // The message format with an empty argument, so any filled-in error starts with it.
        val prefix = app.getString(R.string.error_message, "")
        // First case: the server is up, but the base path points at nothing it serves.
        ServiceGenerator.API_BASE_URL = server.url() + "nowhere/"
        val unanswered = laterLaunch()
        assertTrue(settle { unanswered.findViewById<TextView>(R.id.error_message).text.startsWith(prefix) })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        clickPermissionButton()
        assertTrue(settle { !ShadowDialog.getLatestDialog().isShowing })

        // Second case: a server is started only to learn a free URL and then closed at once, so
        // the request can't connect at all.
        ServiceGenerator.API_BASE_URL = StickerServer(serverFolder.root).run { url().also { close() } }
        val unreachable = laterLaunch()
        assertTrue(settle { unreachable.findViewById<TextView>(R.id.error_message).text.startsWith(prefix) })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Neither failure may open a pack screen.
        assertNull(nextStartedActivity(500))
    }
}

/*
 * Shows one sticker pack taken from the intent. showPackInfo fills the header row, and a
 * four-column grid decodes each sticker from filesDir/stickers_asset/<identifier>. The list screen
 * fills its rows with the same showPackInfo, so both screens read the tray icon from one place. Up
 * finishes the activity.
 */
package com.King.packs

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.King.packs.model.Sticker_packs
import java.io.File

class StickerPackDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_pack_details)
        // The list screen sends show_up_button as true. Without that extra, the Up arrow stays
        // hidden.
        supportActionBar?.setDisplayHomeAsUpEnabled(intent.getBooleanExtra("show_up_button", false))
        // The !! throws NullPointerException when the intent carries no sticker_pack, so this
        // screen can't open without one.
        val stickerPack = intent.getParcelableExtra<Sticker_packs>("sticker_pack")!!
        showPackInfo(findViewById(R.id.sticker_pack_row), stickerPack)
        // A pack whose sticker list was parcelled as null gives an empty grid rather than a crash.
        val stickers = stickerPack.stickers.orEmpty()
        val packDir = File(filesDir, "stickers_asset/${stickerPack.identifier}")
        val grid = findViewById<RecyclerView>(R.id.sticker_grid)
        grid.layoutManager = GridLayoutManager(this, 4)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = stickers.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Each cell is a square a quarter of the screen wide, to match the four columns: a
                // 1080-pixel-wide screen gives 270 by 270.
                val size = resources.displayMetrics.widthPixels / 4
                val cell = ImageView(parent.context)
                cell.layoutParams = ViewGroup.LayoutParams(size, size)
                return object : RecyclerView.ViewHolder(cell) {}
            }

            // A missing or undecodable file makes decodeFile return null, and setImageBitmap(null)
            // leaves the cell empty.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as ImageView).setImageBitmap(BitmapFactory.decodeFile(File(packDir, stickers[position].imageFileName).path))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        /** Fills a sticker_pack_list_item with the pack's tray icon (from its try/ folder), name and publisher. */
        fun showPackInfo(view: View, stickerPack: Sticker_packs) {
            val tray = File(view.context.filesDir, "stickers_asset/${stickerPack.identifier}/try/${stickerPack.trayImageFile}")
            view.findViewById<ImageView>(R.id.tray_image).setImageBitmap(BitmapFactory.decodeFile(tray.path))
            view.findViewById<TextView>(R.id.sticker_pack_title).text = stickerPack.name
            view.findViewById<TextView>(R.id.sticker_pack_publisher).text = stickerPack.publisher
        }
    }
}

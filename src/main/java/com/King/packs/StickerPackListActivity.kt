/*
 * Lists the packs passed in the intent, with one row per pack drawn by
 * StickerPackDetailsActivity.showPackInfo. Tapping a row opens that pack's details screen with the
 * Up button turned on.
 */
package com.King.packs

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.King.packs.model.Sticker_packs

class StickerPackListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_pack_list)
        // A missing extra gives an empty list instead of a crash.
        val stickerPackList = intent.getParcelableArrayListExtra<Sticker_packs>("sticker_pack_list") ?: arrayListOf()
        val packList = findViewById<BottomFadingRecyclerView>(R.id.sticker_pack_list)
        packList.layoutManager = LinearLayoutManager(this)
        packList.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = stickerPackList.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
                RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.sticker_pack_list_item, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val stickerPack = stickerPackList[position]
                StickerPackDetailsActivity.showPackInfo(holder.itemView, stickerPack)
                // The listener is set again on every bind, so a recycled row always opens the pack
                // now bound to it.
                holder.itemView.setOnClickListener {
                    val intent = Intent(this@StickerPackListActivity, StickerPackDetailsActivity::class.java)
                    intent.putExtra("show_up_button", true)
                    // The pack travels as a Parcelable: Sticker_packs.writeToParcel writes it and
                    // its CREATOR rebuilds it on the other side.
                    intent.putExtra("sticker_pack", stickerPack)
                    startActivity(intent)
                }
            }
        }
    }
}

/*
 * Gets the app's sticker configuration and its image files, then opens the sticker screens. A
 * button tap either asks for storage permissions (below Android 13) or goes straight to fetching a
 * JSON schema; onListLoaded parses it into Sticker_packs, stores them in Hawk, and works out which
 * [identifier, fileName] pairs are not yet recorded as downloaded. Those files are fetched in
 * parallel, and a shared AtomicInteger counts finished requests so that only the last one to
 * finish closes the dialog and calls showStickerPack.
 */
package com.King.packs

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.King.packs.model.Sticker
import com.King.packs.model.Sticker_packs
import com.King.packs.service.FileDownloadService
import com.King.packs.service.ServiceGenerator
import com.King.packs.service.SimpleServiceGenerator
import com.bumptech.glide.Glide
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.request.PermissionRequest
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk

import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoragePermissionActivity : AppCompatActivity(), PermissionRequest.Listener {

    /**
     * Lazy, so the builder only runs on first use, once the activity exists; the request is only
     * built, listened to and sent below Android 13.
     */
    private val request by lazy {
        permissionsBuilder(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE).build() }
    /**
     * Read when the activity is constructed, which relies on MyAppClass.onCreate having already
     * set sInstance.
     */
    private val mPrefs = MyAppClass.sInstance.getSharedPreferences()
    var dialog: AlertDialog? = null
    var path = ""
    /**
     * Reused for every pack: filled while one pack is parsed, stored in Hawk, then cleared before
     * the next pack.
     */
    var mStickers: MutableList<Sticker> = ArrayList()
    /**
     * The same list instance is passed to every Sticker, and this file never adds to it.
     */
    var mEmojis: MutableList<String> = ArrayList()
    var mDownloadFiles: MutableList<String> = ArrayList()
    var stickerPacks = ArrayList<Sticker_packs>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storage_permission)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            request.addListener(this)
        }

        val imageLoader = findViewById<ImageView>(R.id.imageLoader)
        Glide.with(this)
            .load(R.drawable.pantallapermisos)
            .into(imageLoader)


        val btnStorage = findViewById<Button>(R.id.btnStorage)

        path = filesDir.toString() + "/stickers_asset"

        btnStorage.setOnClickListener {
            // From Android 13 on, these storage permissions are not requested and the download
            // starts at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                request.send()
            } else {
                getData()
            }


        }



    }


    /**
     * Only the all-granted case continues; for a denied result nothing happens beyond a log line,
     * and the user has to tap the button again.
     */
    override fun onPermissionsResult(result: List<PermissionStatus>) {

        if (result.anyPermanentlyDenied()) {
            Log.e("denied", "yes")
        } else if (result.anyShouldShowRationale()) {
            Log.e("denied", "nope")
        } else if (result.allGranted()) {
            getData()
        }
    }



    private fun getData() {
        // The relative path carries the app's own package name and is resolved by
        // ServiceGenerator's service.
        val url = "generate-schema/${packageName}"
        getStickerSchema(url)
    }

    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    private fun getStickerSchema(url: String) {


        // Non-cancelable, so every callback branch below has to dismiss it.
        val dialog = Config.setProgressDialog(this, getString(R.string.lblDownloadingConfig))
        dialog.setCancelable(false)
        dialog.show()
        ServiceGenerator.createService(FileDownloadService::class.java)
            .downloadSchema(url).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The body is passed on as its string form; a null body becomes the text
                        // "null", which JSONObject cannot parse.
                        onListLoaded("${response.body()}", false)
                        dialog.dismiss()
                    } else {
                        dialog.dismiss()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.e("error", "${t.message}")
                    dialog.dismiss()
                }

            })

    }


    @SuppressLint("SuspiciousIndentation")
    fun onListLoaded(jsonResult: String?, jsonSwitch: Boolean) {
        try {
            if (jsonResult != null) {
                // Holds one [identifier, fileName] pair per tray icon and per sticker; it is both
                // the download set and the record later stored as "filesDownloaded".
                val listsFiles = ArrayList<List<String>>()
                try {
                    val jsonRoot = JSONObject(jsonResult)
                    val androidPlayStoreLink = jsonRoot.getString("android_play_store_link")
                    // When "sticker_packs" is missing, the non-null declared type makes this line
                    // throw a NullPointerException, which only the outer catch handles.
                    val jsonArray: JSONArray = jsonRoot.optJSONArray("sticker_packs")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)

                        // True only when the field reads exactly "1"; getString also turns a
                        // numeric 1 into "1".
                        val animated = jsonObject.getString("animated") == "1"

                        val iconUrl = Config.getLastBitFromUrl(jsonObject.getString("tray_image_file"))
                            .replace(" ", "_")
                        val identifier = jsonObject.getString("identifier")
                        // Tray names keep their original extension, which decides their download
                        // folder later on.
                        listsFiles.add(mutableListOf(identifier, iconUrl))

                        stickerPacks.add(Sticker_packs(
                            identifier,
                            jsonObject.getString("name"),
                            jsonObject.getString("publisher"),
                            iconUrl,
                            jsonObject.getString("publisher_email"),
                            jsonObject.getString("publisher_website"),
                            jsonObject.getString("privacy_policy_website"),
                            jsonObject.getString("license_agreement_website"),
                            jsonObject.getString("image_data_version"),
                            jsonObject.getBoolean("avoid_cache"),
                            animated
                        ))

                        val stickers = jsonObject.getJSONArray("stickers")
                        for (j in 0 until stickers.length()) {
                            val stickerJO = stickers.getJSONObject(j)
                            // Every ".png" is replaced, so a sticker name never contains ".png"
                            // and is saved in the pack's root folder, not in "try".
                            val stickerImage = Config.getLastBitFromUrl(
                                stickerJO.getString("image_file")
                            ).replace(".png", ".webp")
                            listsFiles.add(mutableListOf(identifier, stickerImage))
                            mStickers.add(Sticker(stickerImage, mEmojis))
                            mDownloadFiles.add(stickerJO.getString("image_file"))
                        }
                        Hawk.put(jsonObject.getString("identifier"), mStickers)
                        // Index i is the pack added in this iteration only while stickerPacks
                        // starts out empty.
                        stickerPacks[i].androidPlayStoreLink = androidPlayStoreLink
                        stickerPacks[i]
                            .stickers = Hawk.get(jsonObject.getString("identifier"), ArrayList<Sticker>())


                        // Cleared here so that the next pack's stickers are not stored together
                        // with this pack's.
                        mStickers.clear()
                    }
                    Hawk.put("sticker_packs", stickerPacks)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val oldFilesDownloaded =
                    Hawk.get<List<List<String>>>("filesDownloaded", ArrayList())
                // Removes every pair equal to a stored one. For example, listsFiles
                // [[p,a.png],[p,b.webp]] minus stored [[p,a.png]] leaves [[p,b.webp]].
                val downloadList = listsFiles - oldFilesDownloaded

                if (downloadList.isEmpty()) {
                    showStickerPack(stickerPacks)
                } else {
                    val dialog = Config.setProgressDialog(
                        this,
                        getString(R.string.lblDownloadingSince) + " 0 " + getString(R.string.lblDownloadingOf) + " " + downloadList.size
                    )
                    dialog.setCancelable(false)
                    dialog.show()
                    // Shared between the Retrofit callbacks and the IO coroutines, so both use
                    // thread-safe types.
                    val downloadFileCounter = AtomicInteger()
                    val written = ConcurrentLinkedQueue<List<String>>()
                    val service =
                        SimpleServiceGenerator.createService(FileDownloadService::class.java)

                    for (listFiles in downloadList) {
                        val stickerPackIdentifier = listFiles[0]
                        val fileName = listFiles[1]
                        Log.e("files dirrrr ========>", filesDir.toString())
                        // For example, identifier p1 with tray.png goes to
                        // filesDir/stickers_asset/p1/try/, while s1.webp goes to
                        // filesDir/stickers_asset/p1/.
                        val dirName =
                            if (fileName.contains(".png")) filesDir.toString() + "/stickers_asset/" + stickerPackIdentifier + "/try/" else filesDir.toString() + "/stickers_asset/" + stickerPackIdentifier + "/"
                        service.downloadFile("uploadpack/" + fileName)
                            .enqueue(object : Callback<ResponseBody> {
                                override fun onResponse(
                                    call: Call<ResponseBody>,
                                    response: Response<ResponseBody>
                                ) {
                                    if (response.isSuccessful) {
                                        // The counter counts answered requests, including failed
                                        // and unsuccessful ones, and a successful one only once its
                                        // write has ended, so reaching downloadList.size means
                                        // every request has answered and every write has ended.
                                        GlobalScope.launch(Dispatchers.IO) {
                                            // When the path check fails or the write returns
                                            // false, the pair is left out of written but still
                                            // counts as finished below.
                                            if (isInsideStickerAssets(dirName, fileName) &&
                                                Config.writeResponseBodyToDisk(
                                                    response.body()!!,
                                                    dirName,
                                                    fileName
                                                )
                                            ) {
                                                written.add(listFiles)
                                                runOnUiThread {

                                                    dialog.findViewById<TextView>(R.id.txtDialog).text =
                                                        getString(R.string.lblDownloadingSince) + " " + downloadFileCounter.get() + " " + getString(
                                                            R.string.lblDownloadingOf
                                                        ) + " " + downloadList.size
                                                }
                                            }
                                            val finished = downloadFileCounter.incrementAndGet()
                                            if (finished == downloadList.size) {
                                                runOnUiThread {
                                                    // The list, less the files that were not written,
                                                    // is stored only on this path; the other
                                                    // completion paths leave the previous
                                                    // "filesDownloaded" value in place.
                                                    Hawk.put("filesDownloaded", listsFiles - (downloadList - written))
                                                    try {
                                                        if (dialog.isShowing) {
                                                            dialog.dismiss()
                                                        }
                                                    } catch (ignored: Exception) {
                                                    }
                                                    showStickerPack(stickerPacks)

                                                }

                                            }
                                        }


                                    } else if (downloadFileCounter.incrementAndGet() == downloadList.size) {
                                        // An unsuccessful response still counts as finished so the dialog can close
                                        runOnUiThread {
                                            if (dialog.isShowing) {
                                                dialog.dismiss()
                                            }
                                            showStickerPack(stickerPacks)
                                        }
                                    }
                                }

                                // A network failure adds to the same counter, so a run in which
                                // every request fails still closes the dialog.
                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    Log.e("error", "${t.message}")
                                    downloadFileCounter.incrementAndGet()
                                    if (downloadFileCounter.get() == downloadList.size) {
                                        runOnUiThread {
                                            if (dialog.isShowing) {
                                                dialog.dismiss()
                                            }
                                            showStickerPack(stickerPacks)
                                        }
                                    }
                                }
                            })
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ex", "${e.message}")
        }
        // Runs after the outer try, so first_launch is set to false even when parsing or
        // downloading threw.
        val editor = mPrefs.edit()
        editor.putBoolean("first_launch", false)
        editor.apply()
    }

    private fun isInsideStickerAssets(dir: String, fileName: String): Boolean {
        // Canonical paths resolve ".." segments, so a name such as "../../x" resolves outside the
        // base and is rejected.
        val base = File(filesDir, "stickers_asset").canonicalFile
        val target = File(dir, fileName).canonicalFile
        // Adding the separator rejects siblings such as "stickers_assetX" as well as the base
        // folder itself.
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * More than one pack opens the list screen; otherwise the first pack opens the details screen,
     * and an empty list makes stickerPackList[0] throw.
     */
    fun showStickerPack(stickerPackList: ArrayList<Sticker_packs>) {

        if (stickerPackList.size > 1) {
            startActivity(Intent(this, StickerPackListActivity::class.java).apply {
                putExtra("animated", false)
                putParcelableArrayListExtra("sticker_pack_list", stickerPackList)
            })
            finish()
            // Called right after startActivity and finish, with zero resources, so the switch
            // between screens runs without an animation.
            this.overridePendingTransition(0, 0)
        } else {
            startActivity(Intent(this, StickerPackDetailsActivity::class.java).apply {

                putExtra("show_up_button", false)
                putExtra("sticker_pack", stickerPackList[0])
            })
            finish()
            this.overridePendingTransition(0, 0)

        }
    }



}

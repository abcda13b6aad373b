/*
 * Acts as the launch screen. It first asks for a consent update, then either sends a first-time
 * user to the storage-permission screen or fetches the sticker-pack schema from the server. The
 * schema JSON becomes Sticker_packs objects, and each pack's sticker list is saved with Hawk.
 * Every tray icon and sticker file the schema names is compared with the list of files recorded as
 * already downloaded, and only the new ones are fetched. A shared counter decides when the last
 * download has finished, and that completion opens either the pack list or the single-pack screen.
 */
package com.King.packs

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.TextView
import com.King.packs.model.Sticker
import com.King.packs.model.Sticker_packs
import com.King.packs.service.FileDownloadService
import com.King.packs.service.ServiceGenerator
import com.King.packs.service.SimpleServiceGenerator
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.JsonObject
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class EntryActivity : BaseActivity() {
    private val SPLASH_TIME_OUT:Long = 3000
    private lateinit var mPrefs:SharedPreferences
    /**
     * Set in onCreate to filesDir/stickers_asset. isInsideStickerFolder uses it as the base
     * directory, so it must be set before any download is checked.
     */
    var path:String = ""

    /**
     * Scratch list reused for each pack: it is filled with one pack's stickers, stored in Hawk,
     * then cleared before the next pack.
     */
    var mStickers = mutableListOf<Sticker>()
    /**
     * Every Sticker built in onListLoaded receives this same list instance. Nothing in this class
     * adds to it, so it stays empty here.
     */
    var mEmojis = mutableListOf<String>()
    /**
     * Collects the raw image_file value of every sticker. The downloads themselves are driven by
     * the listsFiles entries instead.
     */
    var mDownloadFiles= mutableListOf<String>()
    /**
     * Filled in schema order, so position i matches the i-th pack in the JSON array. It is finally
     * handed to showStickerPack.
     */
    var stickerPacks = arrayListOf<Sticker_packs>()
    private lateinit var consentForm: ConsentForm
    private lateinit var consentInformation: ConsentInformation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_entry)
        overridePendingTransition(0, 0)
        supportActionBar?.hide()
        mPrefs= MyAppClass.sInstance.getSharedPreferences()
        path="${filesDir}/stickers_asset"

        val debugSettings = ConsentDebugSettings.Builder(this)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId("41e6d240-de1-44c6-b02b-0da8998933f3")
            .addTestDeviceHashedId("9907C07502C70033AB1C1B8FFE13CDE7")
            .build()
        val params = ConsentRequestParameters
            .Builder()
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        val activity = this

        // Both the success path (once the form is shown or skipped) and the error path call
        // continueLoading, so a consent failure never stops the app from loading.
        consentInformation.requestConsentInfoUpdate(this, params, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                Log.e("error","si, error")
                activity.continueLoading()

            }
        }) {
            Log.e("error","ningunoooooooooooo ${it.message}")
            activity.continueLoading()
        }
    }

    private fun continueLoading(){
        // first_launch defaults to true when it has never been stored. Deleting filesDownloaded
        // makes every file count as new on the next schema load.
        if(mPrefs.getBoolean("first_launch",true)){
            Hawk.delete("filesDownloaded")
            startActivity(Intent(this@EntryActivity, StoragePermissionActivity::class.java))
            finish()
        }else{
            // Below Android 13 (TIRAMISU), getData wraps the request in the two storage
            // permissions; from 13 upward, the schema is fetched directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                getData()
            } else {
                    getStickerSchema("generate-schema/"+packageName)

            }
        }
    }

    private fun loadForm() {
        // Loads a consent form.
        val activity = this
        UserMessagingPlatform.loadConsentForm(
            this,
            { consentForm ->
                activity.consentForm = consentForm
                if (consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    activity.consentForm.show(activity) {
                        if (activity.consentInformation?.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                            activity.continueLoading()
                        }
                        // Form has dismissed. Load and show the consent form again, if required.
                        activity.loadForm()
                    }
                } else {
                    // Consent has already been gathered or not required.
                    activity.continueLoading()
                }
            },
            { activity.continueLoading() }
        )
    }

    private fun getData()=runWithPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
        // Relative path resolved against the Retrofit service's base URL, with the app's package
        // name as the last segment, for example generate-schema/com.King.packs.
        val jsonRootURL = "generate-schema/"+packageName
        getStickerSchema(jsonRootURL)
    }

    private fun getStickerSchema(url:String){
        // The progress dialog is not cancelable and stays up until one of the two callbacks
        // dismisses it.
        val alertDialog= Config.setProgressDialog(this@EntryActivity, this@EntryActivity.getString(R.string.lblDownloadingConfig))
        alertDialog.setCancelable(false)
        alertDialog.show()
        val downloadService = ServiceGenerator.createService(FileDownloadService::class.java)
        downloadService.downloadSchema(
            url).enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>, response: Response<JsonObject>
            ) {
                // On success, the parsed JsonObject is turned back into a string for onListLoaded.
                // A non-2xx response or a network failure shows its message in the error_message
                // view instead.
                if (response.isSuccessful) {
                    onListLoaded(response.body().toString(),false)
                    alertDialog.dismiss()
                } else {
                    alertDialog.dismiss()
                    showErrorMessage(response.message())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                alertDialog.dismiss()
                showErrorMessage(t.message)
            }
        })
    }

    /**
     * jsonSwitch is not read. A missing sticker_packs array makes optJSONArray return null, and
     * the resulting exception is not a JSONException, so it reaches the outer catch and is shown
     * through showErrorMessage.
     */
    fun onListLoaded(jsonResult: String?,jsonSwitch:Boolean) {
        try {
            if(jsonResult != null) {

                // Each entry is a pair [pack identifier, file name]: the tray icon first, then
                // that pack's stickers. The same list serves as the diff input and as the new
                // filesDownloaded record.
                val listsFiles= mutableListOf<List<String>>()
                try {
                    val jsonRoot = JSONObject(jsonResult)
                    val androidPlayStoreLink: String = jsonRoot.getString("android_play_store_link")
                    val jsonArray = jsonRoot.optJSONArray("sticker_packs")
                    val size:Int= jsonArray.length()
                    for(i in 0..<size) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // Only the exact string "1" counts as animated: "1" gives true, while "0"
                        // or "true" give false.
                        val animated:Boolean= jsonObject.getString("animated") == "1"
                        val trayImage: String = jsonObject.getString("tray_image_file")
                        // Spaces in the name returned by getLastBitFromUrl become underscores,
                        // e.g. "my tray.png" becomes "my_tray.png".
                        val iconUrl = Config.getLastBitFromUrl(trayImage).replace(" ","_")
                        val identifier= jsonObject.getString("identifier")
                        listsFiles.add(mutableListOf(identifier, iconUrl))
                        stickerPacks.add(
                            Sticker_packs(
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
                            )
                        )

                        val stickers = jsonObject.getJSONArray("stickers")
                        val stickerSize=stickers.length()
                        for (j in 0..<stickerSize) {
                            val stickerJO = stickers.getJSONObject(j)
                            // Sticker names swap ".png" for ".webp", e.g. "a.png" becomes
                            // "a.webp". The .webp name is both what gets stored and what is
                            // requested from uploadpack/.
                            val stickerImage: String = Config.getLastBitFromUrl(stickerJO.getString("image_file")).replace(".png", ".webp")
                            listsFiles.add(mutableListOf(identifier, stickerImage))
                            mStickers.add(Sticker(stickerImage, mEmojis))

                            val downloadLink: String = stickerJO.getString("image_file")
                            mDownloadFiles.add(downloadLink)
                        }
                        // The stickers are put under the pack identifier and read back into the
                        // pack before mStickers is cleared. Clearing first would store an empty
                        // list.
                        Hawk.put(jsonObject.getString("identifier"), mStickers)
                        // Relies on stickerPacks being empty when parsing starts, so that index i
                        // is the pack just added.
                        stickerPacks[i].setAndroidPlayStoreLink(androidPlayStoreLink)
                        stickerPacks[i].setStickers(Hawk.get(jsonObject.getString("identifier"), ArrayList<Sticker>()))
                        mStickers.clear()
                    }
                    // A JSONException partway through leaves the packs parsed so far in
                    // stickerPacks, but this save is skipped.
                    Hawk.put("sticker_packs", stickerPacks)
                } catch (t: JSONException) {
                    t.printStackTrace()
                }

                val oldFilesDownloaded: MutableList<List<String>> = Hawk.get("filesDownloaded", mutableListOf())
                // Keeps only the entries not recorded last time. For example, if the old record
                // holds [p1,tray.png] and [p1,a.webp] and the schema adds [p1,b.webp], only
                // [p1,b.webp] is downloaded. Files dropped from the schema are not deleted.
                val plusMinusElements = listsFiles.filterNot { it in oldFilesDownloaded }
                // When nothing is new, the packs open at once with no download dialog.
                if(plusMinusElements.isEmpty()){
                    showStickerPack(stickerPacks)
                }else{
                    val alertDialog = Config.setProgressDialog(this, getString(R.string.lblDownloadingSince)+" 0 "+ getString(R.string.lblDownloadingOf) +" "+plusMinusElements.size)
                    alertDialog.setCancelable(false)
                    alertDialog.show()

                    // Counts every finished entry: downloaded, unsuccessful, failed or rejected. Whichever
                    // outcome brings it to size dismisses the dialog and opens the packs. For
                    // example, with 3 entries, the third completion of any kind opens them.
                    val completed = AtomicInteger(0)
                    // Collects the entries whose write succeeded. It is a concurrent queue because
                    // the IO coroutines add to it from background threads.
                    val written = ConcurrentLinkedQueue<List<String>>()
                    val size=plusMinusElements.size
                    // One service instance is shared by every file request in this batch.
                    val service = SimpleServiceGenerator.createService(FileDownloadService::class.java)
                    plusMinusElements.forEach { listFiles->
                        val packIdentifier = listFiles[0]
                        val fileUrl = listFiles[1]
                        // Tray icons keep their .png name and go into the pack's try/ subfolder,
                        // while stickers (already renamed to .webp) go straight into the pack
                        // folder. For example, [p1,tray.png] goes to stickers_asset/p1/try/ and
                        // [p1,a.webp] goes to stickers_asset/p1/.
                        val dirName = if(fileUrl.contains(".png")){
                            "${filesDir}/stickers_asset/${packIdentifier}/try/"
                        }else{
                            "${filesDir}/stickers_asset/${packIdentifier}/"
                        }
                        // Canonical paths resolve "..", so a name such as "../../x" lands outside
                        // stickers_asset. Such an entry is counted as completed but never
                        // requested.
                        if (!isInsideStickerFolder(dirName, fileUrl)) {
                            Log.e("error","invalid sticker file location: ${packIdentifier}/${fileUrl}")
                            completed.incrementAndGet()
                            if (completed.get() == size) {
                                runOnUiThread {
                                    if (alertDialog.isShowing) {
                                        alertDialog.dismiss()
                                    }
                                    showStickerPack(stickerPacks)
                                }
                            }
                            return@forEach
                        }
                        // Each file is requested by its stored name under uploadpack/, e.g.
                        // uploadpack/a.webp.
                        service.downloadFile("uploadpack/${fileUrl}").enqueue(object : Callback<ResponseBody> {
                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                if (response.isSuccessful) {
                                    // The file is written off the main thread, and counted once the
                                    // write ends. Dialog updates and navigation are posted back with
                                    // runOnUiThread.
                                    GlobalScope.launch(Dispatchers.IO) {
                                        val result = Config.writeResponseBodyToDisk(response.body()!!,dirName,fileUrl)
                                        // Only a write that returns true adds the entry to
                                        // written, so a failed write is retried on the next
                                        // launch.
                                        if (result) {
                                            written.add(listFiles)
                                            runOnUiThread {
                                                alertDialog.findViewById<TextView>(R.id.txtDialog).text=getString(R.string.lblDownloadingSince)+" ${completed.get()} ${getString(R.string.lblDownloadingOf)} ${size}"
                                            }
                                        }
                                        // incrementAndGet returns the new value atomically, so
                                        // exactly one of these completions sees finished equal to
                                        // size.
                                        val finished = completed.incrementAndGet()

                                        if(finished==size) {
                                            runOnUiThread {
                                                // Only this path stores the list, less the entries
                                                // that were not written. If the final completion
                                                // came from a failure or a rejection,
                                                // filesDownloaded is not written, so the next launch
                                                // sees those entries as new.
                                                Hawk.put(
                                                    "filesDownloaded",
                                                    listsFiles - (plusMinusElements - written)
                                                )
                                                try{
                                                if (alertDialog.isShowing) {
                                                    alertDialog.dismiss()
                                                }
                                                }catch (e:Exception){}
                                                showStickerPack(stickerPacks)
                                            }
                                        }
                                    }
                                } else if (completed.incrementAndGet() == size) {
                                    runOnUiThread {
                                        if (alertDialog.isShowing) {
                                            alertDialog.dismiss()
                                        }
                                        showStickerPack(stickerPacks)
                                    }
                                }
                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                // A network failure is logged and counted as a completion, so the
                                // dialog can still close.
                                Log.e("error","${t.message}")
                                completed.incrementAndGet()
                                if( completed.get()==size){
                                    runOnUiThread {
                                        if (alertDialog.isShowing) {
                                            alertDialog.dismiss()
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
            // Any exception not handled above, including one from showStickerPack, lands here and
            // is shown in the error view.
            e.printStackTrace()
            Log.e("ex","${e.message}")
            showErrorMessage(e.message)
        }
    }

    /**
     * canonicalFile resolves ".." segments and symbolic links before the comparison. Adding the
     * separator means a sibling such as "stickers_asset_other", or the base folder itself, does
     * not match. Any exception while resolving the paths returns false.
     */
    private fun isInsideStickerFolder(dirName: String, fileName: String): Boolean {
        return try {
            val base = File(path).canonicalFile
            val target = File(dirName, fileName).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    internal fun showStickerPack(stickerPackList: ArrayList<Sticker_packs>) {
        // More than one pack opens the list screen with the whole Parcelable list. Exactly one
        // pack opens its detail screen with no up button.
        if (stickerPackList.size > 1) {
            val intent = Intent(this@EntryActivity, StickerPackListActivity::class.java)
            intent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList)
            startActivity(intent)
            finish()
            // Called after finish so that neither screen change plays a transition animation.
            overridePendingTransition(0, 0)
        } else {
            val intent = Intent(this@EntryActivity, StickerPackDetailsActivity::class.java)
            intent.putExtra("show_up_button", false)
            intent.putExtra("sticker_pack", stickerPackList[0])
            startActivity(intent)
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun showErrorMessage(errorMessage: String?) {
        Log.e("EntryActivity", "error fetching sticker packs, $errorMessage")
        val errorMessageTV = findViewById<TextView>(R.id.error_message)
        // The message is formatted into the error_message string resource; a null message still
        // goes through the same formatting.
        errorMessageTV.text = getString(R.string.error_message, errorMessage)
    }

}

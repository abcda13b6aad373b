/* Stand-in for QuickPermissions-Kotlin (not served here): hands on to AndroidX's own permission request. */
package com.livinglifetechway.quickpermissions_kotlin

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/** Runs the block at once when every permission is held, else after the user grants them all. */
fun ComponentActivity.runWithPermissions(vararg permissions: String, callback: () -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        return callback()
    }
    lateinit var launcher: ActivityResultLauncher<Array<String>>
    launcher = activityResultRegistry.register("runWithPermissions", ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        launcher.unregister()
        // A refusal just skips the block; the library by default first shows a rationale or
        // settings dialog.
        if (granted.values.all { it }) callback()
    }
    launcher.launch(arrayOf(*permissions))
}

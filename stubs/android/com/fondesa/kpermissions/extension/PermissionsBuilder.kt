/* Stand-in for kpermissions (not served here): hands on to AndroidX's own permission request. */
package com.fondesa.kpermissions.extension

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.request.PermissionRequest

fun ComponentActivity.permissionsBuilder(vararg permissions: String) = PermissionRequestBuilder(this, permissions)

/** Builds the request; build() registers it, so it runs before the activity is started. */
class PermissionRequestBuilder(private val activity: ComponentActivity, private val permissions: Array<out String>) {
    fun build(): PermissionRequest = object : PermissionRequest {
        private val listeners = mutableListOf<PermissionRequest.Listener>()
        private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            val result = permissions.map {
                when {
                    granted[it] == true -> PermissionStatus.Granted(it)
                    activity.shouldShowRequestPermissionRationale(it) -> PermissionStatus.Denied.ShouldShowRationale(it)
                    else -> PermissionStatus.Denied.Permanently(it)
                }
            }
            listeners.forEach { it.onPermissionsResult(result) }
        }

        override fun addListener(listener: PermissionRequest.Listener) {
            listeners += listener
        }

        override fun send() = launcher.launch(arrayOf(*permissions))
    }
}

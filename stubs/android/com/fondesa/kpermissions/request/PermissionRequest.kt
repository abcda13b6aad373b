/* Stand-in for kpermissions (not served here): hands on to AndroidX's own permission request. */
package com.fondesa.kpermissions.request

import com.fondesa.kpermissions.PermissionStatus

interface PermissionRequest {
    fun addListener(listener: Listener)

    fun send()

    fun interface Listener {
        fun onPermissionsResult(result: List<PermissionStatus>)
    }
}

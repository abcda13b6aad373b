/* Stand-in for kpermissions (not served here): hands on to AndroidX's own permission request. */
package com.fondesa.kpermissions

/**
 * Unlike kpermissions, there is no RequestRequired status here, so results are only granted or
 * denied.
 */
sealed class PermissionStatus(val permission: String) {
    class Granted(permission: String) : PermissionStatus(permission)

    sealed class Denied(permission: String) : PermissionStatus(permission) {
        class Permanently(permission: String) : Denied(permission)
        class ShouldShowRationale(permission: String) : Denied(permission)
    }
}

fun List<PermissionStatus>.allGranted() = all { it is PermissionStatus.Granted }

fun List<PermissionStatus>.anyPermanentlyDenied() = any { it is PermissionStatus.Denied.Permanently }

fun List<PermissionStatus>.anyShouldShowRationale() = any { it is PermissionStatus.Denied.ShouldShowRationale }

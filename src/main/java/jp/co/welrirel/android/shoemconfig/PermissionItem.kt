/*
 * One permission row: name, button text, grant flag and settings string.
 */
package jp.co.welrirel.android.shoemconfig

data class PermissionItem(val name: String, val buttonText: String, var hasPermission: Boolean, var settings: String)

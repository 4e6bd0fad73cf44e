/*
 * Stand-in for React Native's PermissionListener, which the Jitsi Meet SDK's activity interface
 * takes and no usable served artifact holds.
 */
package com.facebook.react.modules.core

interface PermissionListener {
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}

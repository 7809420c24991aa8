package com.gy.jidian.pm

/**
 * The outcome of an EsayPermissions request. quick: some denied permission is refused for good
 * ("don't ask again"), so only the settings page can grant it.
 */
interface OnPermission {
    fun hasPermission(granted: List<String?>, isAll: Boolean)

    fun noPermission(denied: List<String?>, quick: Boolean)
}

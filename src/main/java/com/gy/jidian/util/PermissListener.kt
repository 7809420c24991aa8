package com.gy.jidian.util

/**
 * Marks a screen whose @QueryPermission permissions initPromissions requests.
 */
interface PermissListener

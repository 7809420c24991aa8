package com.gy.jidian.ui.adapter

/**
 * Private to this file, so only code here can read this key.
 */
private const val KEY_ACTIVATED_INDEX = "activated_index"

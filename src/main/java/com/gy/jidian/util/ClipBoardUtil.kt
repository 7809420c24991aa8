/*
 * Reads and clears the system clipboard, fetching the ClipboardManager from App.CONTEXT on every
 * call; both methods act only when a primary clip with at least one item exists.
 */
package com.gy.jidian.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.gy.jidian.App

object ClipBoardUtil {
    /** Returns the text on the clipboard.  */
    fun paste(): String {
        val clipboard = App.CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip() && clipboard.primaryClip!!.itemCount > 0) {
            // Only the first item is read, and an item holding a URI or intent has no text, so a
            // non-text clip returns the empty string just as an empty clipboard does.
            val addedText: CharSequence? = clipboard.primaryClip!!.getItemAt(0).text
            val addedTextString = addedText?.toString() ?: ""
            if (!TextUtils.isEmpty(addedTextString)) {
                return addedTextString
            }
        }
        return ""
    }

    /** Clears the clipboard.  */
    fun clear() {
        val clipboard = App.CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip() && clipboard.primaryClip!!.itemCount > 0) {
            // clearPrimaryClip exists only from API 28, so older versions overwrite the clip
            // with an empty one instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                clipboard.clearPrimaryClip()
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
            }
        }
    }
}

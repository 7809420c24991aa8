package com.gy.jidian.event

/**
 * An alert posted on EventBus; the screen in the foreground shows info in a dialog.
 */
data class AlertEvent(var info: String)

package com.gy.jidian

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.gy.jidian.ui.activity.v2.LaunchActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The program's start (README): Robolectric plays the Android host. It creates App and the launcher, LaunchActivity,
 * against the replacement server, lets it run on to the screen it leads to, prints that screen's visible texts and
 * saves its screenshot as target/start-screen.png. Not a test: run it with `mvn -B test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : ServerTest() {

    @Test
    fun start() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { shadowOf(launch).peekNextStartedActivity() != null }
        val next = shadowOf(launch).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A paging screen's picture comes through Glide off the main thread: draw once it shows.
        waitUntil { screen.findViewById<ImageView>(R.id.image)?.let { it.drawable != null } ?: true }
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        visibleTexts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${File("target/start-screen.png").absolutePath}")
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}

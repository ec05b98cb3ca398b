/*
 * Robolectric tests that load the app's resources in a throwaway AppCompatActivity. They inflate,
 * measure and lay out every XML layout under src/main/res/layout, check that a MyToolbar built in
 * code has an empty title, draw a StarBarView from item_comment to a bitmap and compare two star
 * centres, and pin one resource id to a fixed number. Each test builds its own host activity; the
 * layout and toolbar tests set AppTheme on it before inflating.
 */
package com.meldarel.youxuan

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import com.meldarel.youxuan.widget.MyToolbar
import com.meldarel.youxuan.widget.StarBarView
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.annotation.GraphicsMode

class LayoutsTest : AppTest() {

    /** Every layout of the app inflates, measures and lays out with the app's theme. */
    @Test
    fun everyLayoutInflatesWithTheAppTheme() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        host.setTheme(R.style.AppTheme)
        // The path is relative to the working directory, so the test must run from the module
        // root; anywhere else listFiles returns null and the !! throws.
        val files = File("src/main/res/layout").listFiles()!!.sortedBy { it.name }
        // Each layout yields null on success or a "name: exception" line, so one run reports every
        // broken layout instead of stopping at the first.
        val failures = files.mapNotNull { file ->
            val name = file.name.removeSuffix(".xml")
            try {
                val id = host.resources.getIdentifier(name, "layout", host.packageName)
                // a <merge> layout only inflates into the parent it is meant for
                val merge = file.readText().contains("<merge")
                // attachToRoot is true only for merge layouts, and in that case inflate returns
                // the FrameLayout parent, so the parent is what gets measured.
                val view = host.layoutInflater.inflate(id, FrameLayout(host), merge)
                // Width is fixed at 1080 px while height may be anything up to 1920 px; layout
                // then uses whatever height the view chose.
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
                view.layout(0, 0, 1080, view.measuredHeight)
                null
            } catch (e: Exception) {
                "$name: $e"
            }
        }
        // Keeps an empty or wrong directory from passing vacuously: 150 files or fewer fails the
        // test.
        assertTrue(files.size > 150)
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }

    /** A MyToolbar without app:mt_title (or built in code) inflates with an empty title. */
    @Test
    fun toolbarWithoutATitleIsEmpty() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        host.setTheme(R.style.AppTheme)
        assertEquals("", MyToolbar(host).tvTitle.text.toString())
    }

    /** Each filled star of a StarBarView (as in a review row) draws the whole star image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun everyFilledStarDrawsTheStar() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        val bar = host.layoutInflater.inflate(R.layout.item_comment, FrameLayout(host), false).findViewById<StarBarView>(R.id.rating_bar)
        bar.stepSizes(2)
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        bar.layout(0, 0, bar.measuredWidth, bar.measuredHeight)
        val drawn = Bitmap.createBitmap(bar.measuredWidth, bar.measuredHeight, Bitmap.Config.ARGB_8888)
        bar.draw(Canvas(drawn))
        // The second star starts starSize + starDistance further right, so both probes sit at the
        // same point of their star; with starSize 40 and starDistance 10, mid is 20 and the second
        // probe is at x 70.
        val mid = (bar.starSize / 2).toInt()
        assertEquals(drawn.getPixel(mid, mid), drawn.getPixel((bar.starSize + bar.starDistance).toInt() + mid, mid))
    }

    /** ShoppingCartAdapter tells the delete button by its numeric id, which must stay iv_del's. */
    @Test
    fun pinnedIdKeepsItsValue() {
        // The literal is compared with the generated R constant, so any change to the id resources
        // that shifts iv_del's value fails here.
        assertEquals(2131296644, R.id.iv_del)
    }
}

/*
 * Test helpers that start the app through its manifest and drive the main looper. launch resolves
 * a launcher or link intent to its activity, opens it, and then opens the activity it started.
 * open builds an activity through to resumed and idles. visibleText and menuOpen read what the
 * screen shows.
 */
package core

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.apcurium.MK.CasinoTaxi.R
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does: the manifest's launcher (or the activity a link resolves to), then the screen it opens. */
fun launch(link: String? = null, extras: Intent.() -> Unit = {}): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = (if (link.isNullOrEmpty()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    else Intent(Intent.ACTION_VIEW, Uri.parse(link))).setPackage(app.packageName).apply(extras)
    // resolveActivity picks the manifest's activity for the intent; its name is set as the
    // component so that open can load the class.
    val launcher = open(intent.setClassName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name))
    // The first activity must start another at once; that started activity is the one returned.
    return open(shadowOf(launcher).nextStartedActivity)
}

@Suppress("UNCHECKED_CAST")
fun open(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        .also { idle() }

/** Runs the main looper (and its clock, for animations) until background work has posted its results. */
fun idle(millis: Long = 0) {
    // Loops in 100 ms looper steps with 10 ms real sleeps until the real time has passed, so work
    // on other threads can finish. idle() with 0 still runs one step.
    val end = System.currentTimeMillis() + millis
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
    // A final 500 ms step delivers whatever the last loop posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/**
 * Hidden views and blank texts add nothing; groups are walked depth first, in child order.
 */
fun visibleText(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
    else -> emptyList()
}

/** Whether the main screen's side menu is open, once its animation has run (it moves as it is drawn). */
fun menuOpen(screen: Activity): Boolean {
    // Each draw plus 20 ms of looper time advances the drawer's animation, so 40 rounds cover 800
    // ms.
    repeat(40) {
        screen.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    return screen.findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)
}

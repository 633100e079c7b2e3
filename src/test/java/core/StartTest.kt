/*
 * Starts the app from the link given by the system property, or from the launcher when there is
 * none. It prints the screen's class and visible text and checks that some text shows.
 */
package core

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: -Dlink=... opens the app through a link. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsFromTheLauncher() {
        val screen = launch(System.getProperty("link"))
        val text = visibleText(screen.window.decorView)
        println("screen: ${screen.javaClass.simpleName}\n${text.joinToString("\n") { "  $it" }}")
        assertTrue(text.isNotEmpty())
    }
}

/*
 * Drives Trip and the real screen under Robolectric, using simulated GPS fixes and clocks. Because
 * Trip is a shared singleton, clean resets its values before each test. fix builds positions a
 * given number of metres north of the origin, and km gives the reference distances that
 * expectations are scaled against. gps delivers fixes through the shadow LocationManager and
 * drains the main looper so the listener runs. tick moves the system clock and the compose clock
 * together, so the 100 ms refresh loop sees the new time.
 */
package com.mirerel

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class TripTest {
    /**
     * The permission is granted while the test object is built, before the rule launches the
     * activity, so the launch finds it already held.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
        .also { shadowOf(it).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION) }
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // A fix `m` metres north of the origin at `s` seconds.
    private fun fix(m: Double, s: Long, acc: Float = 5f) = Location("gps").apply {
        // Dividing by 110574 converts metres to degrees of latitude; the seconds become the fix's
        // elapsed-realtime nanoseconds.
        latitude = m / 110_574.0; accuracy = acc; elapsedRealtimeNanos = s * 1_000_000_000
    }
    private fun km(a: Location, b: Location) = a.distanceTo(b) / 1000.0
    private fun gps(vararg fixes: Location) = fixes.forEach {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(it)
        // Idling runs the queued listener callback before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun shown(text: String) = rule.onNodeWithText(text).assertExists()
    /**
     * The 100 ms step on the compose clock lets the refresh loop run once and pick up the advanced
     * time.
     */
    private fun tick(ms: Long) { ShadowSystemClock.advanceBy(Duration.ofMillis(ms)); rule.mainClock.advanceTimeBy(100) }
    /**
     * Picks the i-th clickable node in composition order: 0 is the settings button and 1 is power.
     */
    private fun button(i: Int) = rule.onAllNodes(hasClickAction())[i].performScrollTo().performClick()
    private fun settings() = button(0)

    /**
     * Trip keeps its state between tests in the same JVM, so fields the tests change are reset
     * here.
     */
    @Before fun clean() {
        Trip.dt = 0.0; Trip.dp = 0.0; Trip.last = null; Trip.march = March.POSITIVE; Trip.frozen = null
        Trip.calIndex = 0; Trip.calibration = 0.0; Trip.chronoAccum = 0L; Trip.chronoStart = 0L
    }

    /**
     * With calibration 2.0, every counted segment is scaled by 1.02. The 3 m move to c is not
     * added, but d then adds the whole b to d span. The 1000 m jump one second later leaves the
     * value unchanged. In the NEGATIVE march, both totals stop at zero, and PAUSED adds nothing.
     * Averages come out as 30 km over 1800000 ms giving 60 km/h, and a zero time giving 0.
     */
    @Test fun segmentRules() {
        val a = fix(0.0, 0); val b = fix(100.0, 10); val c = fix(103.0, 11); val d = fix(106.0, 12)
        Trip.calibration = 2.0
        Trip.onLocation(a); Trip.onLocation(b)
        assertEquals(1.02 * km(a, b), Trip.dp, 1e-9); assertEquals(Trip.dp, Trip.dt, 0.0)
        Trip.onLocation(c)
        assertEquals(1.02 * km(a, b), Trip.dp, 1e-9)
        Trip.onLocation(d)
        assertEquals(1.02 * (km(a, b) + km(b, d)), Trip.dp, 1e-9)
        Trip.onLocation(fix(1106.0, 13))
        assertEquals(1.02 * km(a, d), Trip.dp, 1e-6)
        Trip.march = March.NEGATIVE
        Trip.onLocation(fix(1000.0, 30))
        assertEquals(0.0, Trip.dt, 0.0); assertEquals(0.0, Trip.dp, 0.0)
        Trip.march = March.PAUSED
        Trip.onLocation(fix(2000.0, 50))
        assertEquals(0.0, Trip.dp, 0.0)
        assertEquals(60.0, averageSpeed(30.0, 1_800_000L), 1e-9); assertEquals(0.0, averageSpeed(30.0, 0L), 0.0)
    }

    @Test fun gpsFixesMoveTheDistance() {
        val a = fix(0.0, 0); val b = fix(1234.0, 100)
        gps(a, b)
        // A fix with 5 m accuracy shows as GPS OK 5 m.
        shown("%.2f".format(km(a, b))); shown("GPS OK 5 m")
    }

    @Test fun nextReversesTheMarch() {
        Trip.dp = 2.0
        click("NEXT"); shown("NEGATIVE")
        val a = fix(0.0, 0); val b = fix(500.0, 100)
        gps(a, b)
        // In the NEGATIVE march the distance is subtracted from 2.0.
        shown("%.2f".format(2.0 - km(a, b)))
        // Two more presses come back to POSITIVE, which matches March having three entries.
        click("NEXT"); click("NEXT"); shown("POSITIVE")
    }

    /**
     * A 500 ms hold leaves the values alone; an 1100 ms hold clears both.
     */
    @Test fun razResetsOnlyWhenHeld() {
        Trip.dp = 1.0; Trip.dt = 2.0
        rule.onNodeWithText("RAZ").performTouchInput { down(center) }
        tick(500)
        rule.onNodeWithText("RAZ").performTouchInput { up() }
        shown("1.00")
        rule.onNodeWithText("RAZ").performTouchInput { down(center) }
        tick(1100)
        rule.onNodeWithText("RAZ").performTouchInput { up() }
        shown("0.00"); assertEquals(0.0, Trip.dt, 0.0)
    }

    @Test fun chronoStartsAndStops() {
        click("C"); tick(2000); shown("0:00:02")
        // After the second press time still passes, but the display stays at two seconds.
        click("C"); tick(5000); shown("0:00:02")
    }

    @Test fun freezeHoldsTheShownPartial() {
        Trip.freezeMode = true; Trip.dp = 1.0
        click("F")
        gps(fix(0.0, 0), fix(500.0, 100))
        // While frozen the display keeps 1.00, even though the live value has grown past 1.4.
        shown("1.00"); assertTrue(Trip.dp > 1.4)
        click("F"); shown("%.2f".format(Trip.dp))
    }

    @Test fun adjustStopsAtZero() {
        Trip.dp = 0.005
        click("ADJ"); click("−"); shown("0.00"); assertEquals(0.0, Trip.dp, 0.0)
        // The minus press drives 0.005 to zero, and one plus step of 10 m then shows 0.01.
        click("+"); shown("0.01")
    }

    @Test fun switchesGovernTheScreen() {
        settings(); click("SPEED"); click("TENTHS"); settings()
        rule.onNodeWithText("0 km/h").assertDoesNotExist(); shown("0:00:00.0")
        // The switches are turned back off because clean does not reset them.
        settings(); click("SPEED"); click("TENTHS")
    }

    @Test fun calibration() {
        Trip.cals[1] = 3.0
        // Setting cals[1] first means one press of CAL moves to an index with a known +3.00%
        // value.
        settings(); click("CAL 1"); shown("CAL 2"); shown("+3.00%")
        val field = rule.onNode(hasSetTextAction())
        // EDIT with an empty field leaves the calibration unchanged.
        click("EDIT"); shown("+3.00%")
        field.performTextInput("2.5"); click("EDIT"); shown("+2.50%")
        val a = fix(0.0, 0); val b = fix(100.0, 10)
        gps(a, b)
        assertEquals(1.025 * km(a, b), Trip.dp, 1e-9)
        Trip.dp = 1.0; click("RESET TO 0.00%"); shown("+0.00%")
        field.performTextReplacement("1.05"); click("CALCUL"); shown("+5.00%")
        // CALCUL does nothing when the measured value is zero, so the calibration stays at +5.00%.
        Trip.dp = 0.0; click("CALCUL"); shown("+5.00%")
    }

    @Test fun linksAndPower() {
        settings(); click("DONATE")
        // Each link button starts an ACTION_VIEW intent whose data is the URL.
        assertEquals(DONATE_URL, shadowOf(rule.activity).nextStartedActivity.dataString)
        click("check our apps !")
        assertEquals(APPS_URL, shadowOf(rule.activity).nextStartedActivity.dataString)
        settings(); button(1)
        assertTrue(rule.activity.isFinishing)
    }

    @Test fun clockShowsNetworkTime() {
        ShadowSystemClock.setNetworkTimeAvailable(true)
        Trip.syncNetworkTime()
        assertTrue(Trip.networkTime)
        val before = System.currentTimeMillis(); tick(0); val after = System.currentTimeMillis()
        // The clock may turn over between the two readings, so a match at either moment passes.
        assertTrue(listOf(before, after).any { rule.onAllNodesWithText("%tT".format(Trip.clock(it))).fetchSemanticsNodes().isNotEmpty() })
    }
}

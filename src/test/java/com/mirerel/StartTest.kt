/*
 * Checks that trip state survives a restart of the activity. Before launch it stores 12.34 under
 * the "trip" preferences along with an adjustment step of 10. It then adds one step through the UI
 * and recreates the activity. Both the screen and the stored value must now show 12.35.
 */
package com.mirerel

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A class of its own: its JVM sees the first Trip.init.
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun opensWithStoredStateAndKeepsChanges() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val prefs = app.getSharedPreferences("trip", 0)
        // commit writes synchronously, so the values are in place before the activity reads them;
        // the double is stored as its raw long bits.
        prefs.edit().putLong("dp", 12.34.toRawBits()).putInt("adjStep", 10).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("12.34").assertExists()
        rule.onNodeWithText("ADJ").performClick()
        rule.onNodeWithText("+").performClick()
        // Recreating passes through onPause, where Trip.save persists the adjusted value.
        scenario.recreate()
        rule.onNodeWithText("12.35").assertExists()
        assertEquals(12.35, Double.fromBits(prefs.getLong("dp", 0L)), 1e-9)
    }
}

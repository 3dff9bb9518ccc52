/*
 * Draws the trip screen in Compose and writes every change straight into the shared Trip object.
 * TripScreen reads Trip on each recomposition, and a 100 ms loop refreshes a timestamp so the
 * clock and average stay current. Its buttons go through B, which calls Trip.save after each
 * action. A settings flag swaps the main view for Settings, which binds switches to Trip
 * properties and edits the calibration. Links and closing are delegated to the two callbacks the
 * activity passes in.
 */
package com.mirerel

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

val White = Color.White
val Gray = Color.Gray
val Mono = FontFamily(Font(R.font.jetbrains_mono_bold))
val Dseg7 = FontFamily(Font(R.font.dseg7))

// Placeholders: the real addresses are not known.
const val DONATE_URL = "https://example.com/donate"
const val APPS_URL = "https://example.com/apps"

/**
 * Text shortcut: size is taken as sp and letterSpacing as em, so 0F means no extra spacing.
 */
@Composable
fun T(text: String, size: Int, color: Color = White, letterSpacing: Float = 0F, fontFamily: FontFamily? = null) =
    Text(text, color = color, fontSize = size.sp, letterSpacing = letterSpacing.em, fontFamily = fontFamily)

/**
 * The icon has no content description, so accessibility services do not announce it.
 */
@Composable
fun Ico(icon: ImageVector, size: Int, tint: Color = White) = Icon(icon, null, Modifier.size(size.dp), tint)

// Every change made on the screen is saved.
@Composable
private fun B(content: @Composable RowScope.() -> Unit, onClick: () -> Unit) = Button({ onClick(); Trip.save() }, content = content)

/**
 * m is in metres and the totals in kilometres: a step of 10 adds 0.01, and -10 applied to 0.005
 * gives -0.005, which maxOf clamps to 0.0.
 */
private fun adjust(m: Int) {
    Trip.dt = maxOf(0.0, Trip.dt + m / 1000.0); Trip.dp = maxOf(0.0, Trip.dp + m / 1000.0)
}

/**
 * open receives a URL string and close ends the screen; both are supplied by the caller.
 */
@Composable
fun TripScreen(open: (String) -> Unit, close: () -> Unit) = with(ComposableSingletonsUiKt) {
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop starts once and runs until the composable leaves, updating now every
    // 100 ms to force recomposition.
    LaunchedEffect(Unit) { while (true) { delay(100); now = System.currentTimeMillis() } }
    var settings by remember { mutableStateOf(false) }
    var adj by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val progress = remember { mutableFloatStateOf(0f) }
    Column(Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState())) {
        Row { B(SettingsIcon) { settings = !settings }; B(PowerIcon, close) }
        if (settings) Settings(open) else {
            // While frozen is non-null it is shown in place of the live value, so the display
            // holds still as new fixes arrive.
            T("%.2f".format(Trip.frozen ?: Trip.dp), 64, fontFamily = Dseg7)
            T("TOTAL %.2f km".format(Trip.dt), 20)
            T(if (Trip.gpsStatus == GpsStatus.OK) "GPS OK %.0f m".format(Trip.gpsAccuracy) else "GPS OFF", 16)
            if (Trip.showSpeed) T("%.0f km/h".format(Trip.speed), 20)
            T("AVG %.1f km/h".format(Trip.vm(now)), 16)
            val c = Trip.chronoElapsed()
            // c is in milliseconds, so 3723400 shows as 1:02:03, with .4 appended when tenths are
            // on.
            if (Trip.showChrono) T("%d:%02d:%02d".format(c / 3600000, c / 60000 % 60, c / 1000 % 60) + if (Trip.chronoTenths) ".${c / 100 % 10}" else "", 20)
            T("%tT".format(Trip.clock(now)), 20)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The first press captures the current value and the second clears it; the button
                // exists only in freeze mode.
                if (Trip.freezeMode) B(FText) { Trip.frozen = if (Trip.frozen == null) Trip.dp else null }
                B(CText) { Trip.toggleChrono() }
                // Handled through a raw press gesture instead of B so that razBtnPress can follow
                // the hold and fill progress; saving happens once that call returns.
                Row(Modifier.pointerInput(Unit) { detectTapGestures(onPress = { razBtnPress(scope, progress, it); Trip.save() }) }) {
                    ReplayIcon(); T("RAZ", 20)
                }
            }
            // The bar appears only while progress is above zero.
            if (progress.floatValue > 0f) LinearProgressIndicator({ progress.floatValue })
            B(AdjButton) { adj = !adj }
            if (adj) Row(verticalAlignment = Alignment.CenterVertically) {
                B(MinusText) { adjust(-Trip.adjStep) }; T("${Trip.adjStep} m", 20); B(PlusText) { adjust(Trip.adjStep) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Steps to the next March entry, wrapping from the last back to the first.
                B(NextText) { Trip.march = March.entries[(Trip.march.ordinal + 1) % March.entries.size] }; T(Trip.march.name, 20)
            }
        }
    }
}

@Composable
private fun Settings(open: (String) -> Unit) = with(ComposableSingletonsUiKt) {
    // Each pair binds a label to a mutable Boolean property of Trip; toggling the row writes the
    // new value and saves it.
    listOf("SPEED" to Trip::showSpeed, "CHRONO" to Trip::showChrono, "TENTHS" to Trip::chronoTenths, "FREEZE" to Trip::freezeMode).forEach { (word, p) ->
        Row(Modifier.toggleable(p.get()) { p.set(it); Trip.save() }, verticalAlignment = Alignment.CenterVertically) { Switch(p.get(), null); T(word, 20) }
    }
    // Cycles calIndex through cals, wrapping with the modulo; the label shows the current
    // calibration as a signed percentage.
    Row(verticalAlignment = Alignment.CenterVertically) { B(CalText) { Trip.calIndex = (Trip.calIndex + 1) % Trip.cals.size }; T("%+.2f%%".format(Trip.calibration), 20) }
    // The text is remembered only while Settings is composed, so leaving the settings view clears
    // it.
    var field by remember { mutableStateOf("") }
    TextField(field, { field = it })
    Row {
        // Input that does not parse as a number is ignored and leaves the calibration unchanged.
        B(EditText) { field.toDoubleOrNull()?.let { Trip.calibration = it } }
        // Skipped when the measured value is zero; with 1.0 measured and 1.05 entered, the label
        // reads +5.00%.
        B(CalculText) { field.toDoubleOrNull()?.let { if (Trip.dp > 0.0) Trip.calibration = calibrationFromDistances(it, Trip.dp) } }
    }
    B(ResetButton) { Trip.calibration = 0.0 }
    B(DonateText) { open(DONATE_URL) }
    B(CheckAppsButton) { open(APPS_URL) }
}

package com.mirerel

import android.os.SystemClock

import androidx.compose.runtime.MutableFloatState

import kotlinx.coroutines.delay

// Remplit la progression sur une seconde, puis remet le trip à zéro.
internal suspend fun razBtnProgress(progress: MutableFloatState) {
    val t0 = SystemClock.uptimeMillis()
    while (true) {
        // The fraction of one second elapsed, capped at 1. After 500 ms it is 0.5.
        progress.floatValue = ((SystemClock.uptimeMillis() - t0) / 1000f).coerceAtMost(1f)
        if (progress.floatValue >= 1f) break
        delay(16)
    }
    Trip.resetAll()
    progress.floatValue = 0f
}

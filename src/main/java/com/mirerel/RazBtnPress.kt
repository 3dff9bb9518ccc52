package com.mirerel

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Appui long : la progression tourne tant que le bouton est maintenu.
internal suspend fun PressGestureScope.razBtnPress(scope: CoroutineScope, progress: MutableFloatState, offset: Offset) {
    val job = scope.launch { razBtnProgress(progress = progress) }
    tryAwaitRelease()
    // Releasing before one second cancels the job, so resetAll never runs. The progress is then
    // set back to zero.
    job.cancel()
    progress.floatValue = 0f
}

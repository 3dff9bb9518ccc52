/*
 * Keeps reusable row content as composable lambdas with a RowScope receiver, each created once as
 * a property of a singleton object so the same instance can be passed to any slot that takes row
 * content. Most entries pass one icon to Ico or one fixed label to T. AdjButton, ResetButton and
 * CheckAppsButton place several elements side by side. Only CalText reads outside state,
 * Trip.calIndex.
 */
package com.mirerel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

object ComposableSingletonsUiKt {
  val SettingsIcon: @Composable RowScope.() -> Unit = {
    Ico(
      Icons.Filled.Settings,  24 )
  }

  val PowerIcon: @Composable RowScope.() -> Unit = {
    Ico(
      Icons.Filled.PowerSettingsNew,  24 )
  }

  /**
   * The icon at size 15 and the label share Gray, so both halves of the control match.
   */
  val AdjButton: @Composable RowScope.() -> Unit = {
    Ico(
      Icons.Filled.Tune,  15 ,
      Gray)
    T(
      "ADJ",
       20 ,
      Gray,
      letterSpacing =  0.1F )
  }

  val ReplayIcon: @Composable RowScope.() -> Unit = {
    Ico(
      Icons.Filled.Replay,  18 )
  }

  val FText: @Composable RowScope.() -> Unit = {
    T(
      "F",
       25 ,
      fontFamily = Mono)
  }

  val CText: @Composable RowScope.() -> Unit = {
    T(
      "C",
       25 ,
      fontFamily = Mono)
  }

  /**
   * Trip.calIndex is shown plus one and read each time this is composed, so index 0 gives CAL 1
   * and index 2 gives CAL 3.
   */
  val CalText: @Composable RowScope.() -> Unit = {
    T(
      "CAL ${Trip.calIndex + 1}",
       24 ,
      letterSpacing =  0.05F )
  }

  val CalculText: @Composable RowScope.() -> Unit = {
    T(
      "CALCUL",
       24 ,
      letterSpacing =  0.05F )
  }

  val EditText: @Composable RowScope.() -> Unit = {
    T(
      "EDIT",
       24 ,
      letterSpacing =  0.05F )
  }

  /**
   * Both parts use White at half alpha.
   */
  val ResetButton: @Composable RowScope.() -> Unit = {
    Ico(
      Icons.Filled.Replay,  12 ,
      White.copy(alpha = 0.5F))
    T(
      "RESET TO 0.00%",
       12 ,
      White.copy(alpha = 0.5F),
      letterSpacing =  0.1F )
  }

  /**
   * The logo has a fixed 40 dp height and a null content description, so Compose treats it as
   * decorative. The 8 dp spacer separates it from the label.
   */
  val CheckAppsButton: @Composable RowScope.() -> Unit = {
    Image(
      painter = painterResource(id = R.drawable.bort_logo),
      contentDescription = null,
      modifier = Modifier.height( 40  .dp))
    Spacer(
      modifier = Modifier.width( 8  .dp))
    T(
      "check our apps !",
       17 )
  }

  val DonateText: @Composable RowScope.() -> Unit = {
    T(
      "DONATE",
       25 ,
      fontFamily = Mono)
  }

  val PlusText: @Composable RowScope.() -> Unit = {
    T(
      "+",
       20 ,
      fontFamily = Mono)
  }

  /**
   * The label is the Unicode minus sign, not an ASCII hyphen.
   */
  val MinusText: @Composable RowScope.() -> Unit = {
    T(
      "−",
       20 ,
      fontFamily = Mono)
  }

  val NextText: @Composable RowScope.() -> Unit = {
    T(
      "NEXT",
       20 ,
      letterSpacing =  0.1F )
  }
}

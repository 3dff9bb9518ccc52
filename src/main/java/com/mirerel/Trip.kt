package com.mirerel

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.os.Build
import android.os.SystemClock

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Vitesse moyenne (km/h) pour une distance en km parcourue en ms millisecondes.
fun averageSpeed(km: Double, ms: Long): Double = if (ms > 0L) km / (ms / 3.6e6) else 0.0

// Applique un étalonnage exprimé en pourcentage.
fun calibrate(raw: Double, cal: Double): Double = (1.0 + cal / 100.0) * raw

// Étalonnage (%) à partir d'une distance de référence et de la distance affichée.
fun calibrationFromDistances(reference: Double, shown: Double): Double = (reference / shown - 1.0) * 100.0

// Un segment compte s'il dépasse la précision GPS et reste sous 70 m/s.
fun segmentCounts(meters: Double, accuracy: Float, seconds: Double): Boolean =
    meters >= accuracy && meters <= 70.0 * seconds

// État global du trip, persistant.
object Trip {
    var dt by mutableDoubleStateOf(0.0)       // distance totale (km)
    var dp by mutableDoubleStateOf(0.0)       // distance partielle (km)
    var march by mutableStateOf(March.POSITIVE)
    var vc by mutableDoubleStateOf(50.0)      // vitesse critique (km/h)
    var avgStart by mutableLongStateOf(System.currentTimeMillis())

    var unit by mutableStateOf(DistUnit.KM)
    val cals = mutableStateListOf(0.0, 0.0, 0.0)
    var calIndex by mutableIntStateOf(0)
    var calibration: Double
        get() = cals[calIndex]
        set(v) { cals[calIndex] = v }

    var gpsStatus by mutableStateOf(GpsStatus.OFF)
    var gpsAccuracy by mutableFloatStateOf(0f)   // précision courante (m)
    var speed by mutableDoubleStateOf(0.0)       // km/h (GPS)
    var lastFixAt by mutableLongStateOf(0L)

    /**
     * 30 km over 30 min since avgStart gives 60 km/h.
     */
    fun vm(now: Long) = averageSpeed(dt, now - avgStart)

    // Chronomètre : accumule son temps sur elapsedRealtime.
    var chronoAccum by mutableLongStateOf(0L)   // temps accumulé (ms)
    var chronoStart by mutableLongStateOf(0L)   // elapsedRealtime du dernier départ, 0 si arrêté
    var chronoTenths by mutableStateOf(false)   // affichage des dixièmes
    var showSpeed by mutableStateOf(true)
    var showChrono by mutableStateOf(true)
    var freezeMode by mutableStateOf(false)
    var frozen by mutableStateOf<Double?>(null) // valeur figée, null si aucune

    fun chronoElapsed(): Long = chronoAccum + if (chronoStart > 0L) SystemClock.elapsedRealtime() - chronoStart else 0L

    fun toggleChrono() {
        val now = SystemClock.elapsedRealtime()
        // Stopping folds the running span into chronoAccum, and starting records the current time.
        if (chronoStart > 0L) { chronoAccum += now - chronoStart; chronoStart = 0L } else chronoStart = now
    }
    // Pas d'ajustement.
    var adjStep by mutableStateOf(10)
    var zoom by mutableIntStateOf(100)            // zoom d'affichage des écrans (%)

    // Horloge mondiale (Android 13+ : SystemClock.currentNetworkTimeClock). Fallback temps local.
    var networkTime by mutableStateOf(false)
    var netOffset = 0L                            // ms : (horloge réseau) − (horloge système)
        private set
    // Décalage supplémentaire ajouté par-dessus l’horloge réseau.
    var officialOffset by mutableLongStateOf(0L)

    // Heure affichée : now décalé de l’horloge réseau et du décalage officiel.
    fun clock(now: Long): Long = now + netOffset + officialOffset

    fun syncNetworkTime() {
        val net = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            runCatching { SystemClock.currentNetworkTimeClock().millis() }.getOrNull() else null
        networkTime = net != null
        // The offset is taken against currentTimeMillis, so clock() expects a now from that same
        // clock. Without network time it is 0.
        netOffset = if (net != null) net - System.currentTimeMillis() else 0L
    }

    fun resetAll() {
        // The chrono and the last reference point are kept. Values reach storage on the next
        // save().
        dt = 0.0; dp = 0.0; avgStart = System.currentTimeMillis()
    }

    fun onLocation(loc: Location) {
        gpsAccuracy = loc.accuracy
        gpsStatus = GpsStatus.OK
        // Location speed is in m/s, so 10 m/s shows as 36 km/h.
        speed = if (loc.hasSpeed()) maxOf(0.0, loc.speed * 3.6) else 0.0
        lastFixAt = System.currentTimeMillis()
        val prev = last
        val d = if (prev != null) prev.distanceTo(loc).toDouble() else 0.0
        // Monotonic fix timestamps, so wall-clock changes cannot distort the gap. A 2 s gap
        // accepts at most 140 m.
        val dtSec = if (prev != null) (loc.elapsedRealtimeNanos - prev.elapsedRealtimeNanos) / 1e9 else 0.0
        if (prev == null) {
            // The first fix only sets the reference point, and no distance is added.
            last = loc          // 1er fix point de repère (non compté)
        } else if (segmentCounts(d, loc.accuracy, dtSec)) {
            if (march != March.PAUSED) {
                // A calibration of 2.0 scales by 1.02, so 500 m becomes 0.51 km.
                val km = calibrate(d / 1000.0, calibration)
                val signed = if (march == March.NEGATIVE) -km else km
                // In negative march the totals stop at zero and never go below it.
                dt = maxOf(0.0, dt + signed)
                dp = maxOf(0.0, dp + signed)
            }
            // The reference moves only on an accepted segment, so rejected small steps keep adding
            // up until they beat the accuracy.
            last = loc
        }    // sinon bruit (< précision ou vitesse impossible) → point de repère conservé
        // This runs on every fix, including rejected ones. It does nothing until init() has set
        // prefs.
        save()
    }

    // Persistance
    private var prefs: SharedPreferences? = null
    /**
     * Doubles are stored as their raw long bits, and the default goes through the same encoding.
     */
    fun SharedPreferences.getD(k: String, def: Double) =
        Double.fromBits(getLong(k, def.toRawBits()))
    fun SharedPreferences.Editor.putD(k: String, v: Double): SharedPreferences.Editor = putLong(k, v.toRawBits())

    fun init(ctx: Context) {
        // Only the first call loads state. Later calls change nothing.
        if (prefs != null) return
        prefs = ctx.applicationContext.getSharedPreferences("trip", Context.MODE_PRIVATE).also { p ->
            dt = p.getD("dt", 0.0); dp = p.getD("dp", 0.0)
            vc = p.getD("vc", 50.0); avgStart = p.getLong("avgStart", System.currentTimeMillis())
            for (i in 0 until 3) cals[i] = p.getD("cal${i + 1}", 0.0)
            calIndex = p.getInt("calIndex", 0)
            showSpeed = p.getBoolean("showSpeed", true)
            showChrono = p.getBoolean("showChrono", true)
            freezeMode = p.getBoolean("freezeMode", false)
            // A stored -1 means null, so a negative frozen value cannot survive a reload.
            frozen = p.getD("frozen", -1.0).takeIf { it >= 0.0 }
            adjStep = p.getInt("adjStep", 10); zoom = p.getInt("zoom", 100)
        }
    }

    fun save() {
        prefs?.edit()
            ?.putD("dt", dt)?.putD("dp", dp)?.putD("vc", vc)?.putLong("avgStart", avgStart)
            ?.putD("cal1", cals[0])?.putD("cal2", cals[1])?.putD("cal3", cals[2])
            ?.putInt("calIndex", calIndex)
            ?.putBoolean("showSpeed", showSpeed)?.putBoolean("showChrono", showChrono)
            ?.putBoolean("freezeMode", freezeMode)?.putD("frozen", frozen ?: -1.0)
            ?.putInt("adjStep", adjStep)?.putInt("zoom", zoom)
            ?.apply()
    }

    var last: Location? = null
}

enum class March { POSITIVE, NEGATIVE, PAUSED }
enum class DistUnit { KM }
enum class GpsStatus { OFF, OK }

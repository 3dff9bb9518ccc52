/*
 * Runs the trip screen and feeds it GPS positions. On creation it initialises Trip, syncs network
 * time and shows TripScreen, whose link action opens a URL through ACTION_VIEW and whose power
 * action finishes the activity. It then asks for fine location; only after a grant does it request
 * GPS fixes every 1000 ms with no minimum distance, each passed to Trip.onLocation. State is saved
 * on every pause, and updates stop on destroy.
 */
package com.mirerel

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts

class MainActivity : ComponentActivity(), LocationListener {
    private val gps by lazy { getSystemService(LOCATION_SERVICE) as LocationManager }
    /**
     * Registered as a field initializer because the result launcher must exist before the activity
     * starts; a denial leaves GPS updates never requested.
     */
    private val ask = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Trip.init(this)
        Trip.syncNetworkTime()
        setContent { TripScreen({ startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }, ::finish) }
        ask.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onLocationChanged(location: Location) = Trip.onLocation(location)

    override fun onPause() {
        super.onPause()
        Trip.save()
    }

    override fun onDestroy() {
        super.onDestroy()
        gps.removeUpdates(this)
    }
}

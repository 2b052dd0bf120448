package com.obsatro.mydrive.gui.fragments

import android.view.View
import com.obsatro.pnd.persistance.NavigationDeviceDatabase

internal class YourTomTomDeviceLongClickListener(private val fragment: YourTomTomDeviceFragment) : View.OnLongClickListener {

    // Adds a test device to the navigation device database
    override fun onLongClick(view: View): Boolean {
        // The fragment must be attached, or the non-null assertion throws; returning true consumes
        // the long click.
        NavigationDeviceDatabase.addTestDevice(fragment.activity!!)
        return true
    }
}

/*
 * Rebinds the test button on the status screen each time a device list arrives from the stream
 * this consumer is subscribed to.
 */
package com.obsatro.mydrive.gui.activities.status

import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.persistance.NavigationDeviceDatabase

import io.reactivex.functions.Consumer

internal class AddTestDeviceConsumer constructor(
    private val activity: StatusActivity) : Consumer<List<NavigationDevice>> {

    override fun accept(t: List<NavigationDevice>) {
        // An empty list makes the button add a test device; any device in the list makes it clear
        // test devices instead.
        if (t.isEmpty()) {
            activity.addDeviceTestButton.setOnClickListener { NavigationDeviceDatabase.addTestDevice(activity) }
        } else {
            activity.addDeviceTestButton.setOnClickListener { NavigationDeviceDatabase.clearTestDevices(activity) }
        }
    }
}

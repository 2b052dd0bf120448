/*
 * Plain holder for one app's notification setting: app id, name, enabled flag.
 */
package com.obsatro.mydrive.notifications.model

class NotificationGroup (val appId:String,
                         val name: String,
                         val enabled: Boolean){}

/*
 * A notification listener service steered by its start intent. Action clearNotify cancels all
 * active notifications. Action getNotify gathers the package names of active notifications, except
 * the system package "android" and names containing a fixed substring. It then broadcasts them as
 * the extra nameList, with action ZYNotificationListenerService, only to this app's own package.
 */
package com.tw.alterel.home

import android.content.Intent
import android.service.notification.NotificationListenerService

class ZYNotificationListenerService : NotificationListenerService() {

    var nameList: MutableList<String>? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Rebuilt on each start so a broadcast holds only current names; a package with several
        // notifications appears once per notification.
        nameList = ArrayList()

        if ("clearNotify" == intent?.action) {
            cancelAllNotifications()
        }

        if ("getNotify" == intent?.action && activeNotifications != null) {

            activeNotifications?.let {
                for (sbn in it) {
                    if ("android" != sbn.packageName && !sbn.packageName.contains("com.miui")) nameList?.add(sbn.packageName)
                }
            }

            val broadcastIntent = Intent()
            broadcastIntent.putExtra("nameList", nameList as ArrayList<String>?)
            broadcastIntent.action = "ZYNotificationListenerService"
            broadcastIntent.setPackage(packageName)
            sendBroadcast(broadcastIntent)
        }
        return super.onStartCommand(intent, flags, startId)
    }

}

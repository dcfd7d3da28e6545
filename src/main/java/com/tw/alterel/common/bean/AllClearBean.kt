/*
 * Serializable holder pairing a size total with the list of file paths it covers.
 */
package com.tw.alterel.common.bean

import java.io.Serializable

class AllClearBean : Serializable {
    var size: Long = 0
    var filePath: ArrayList<String> = ArrayList()
}

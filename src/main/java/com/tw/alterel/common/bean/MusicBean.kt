/*
 * A FileBean for an audio file, adding track details and selection flags.
 */
package com.tw.alterel.common.bean

class MusicBean : FileBean() {
    var id: Long = 0
    var singer: String? = null
    var duration: Int = 0
    var albumId: Long = 0
    var isSelect = false
    var isDelete = false
}

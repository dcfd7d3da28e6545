/*
 * FileBean extended with selection and delete flags, a thumbnail path and a duration; both flags
 * start false.
 */
package com.tw.alterel.common.bean

class VideoFileBean : FileBean() {
    var isSelect = false
    var isDelete = false
    var thumbnails //缩略图的路径
            : String? = null
    var duration //时长
            : Long = 0
}

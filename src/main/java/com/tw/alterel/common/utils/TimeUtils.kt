package com.tw.alterel.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /**
     * Milliseconds since the epoch as local date and time, e.g. "2021-03-05 14:08".
     */
    fun format(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
    }
}

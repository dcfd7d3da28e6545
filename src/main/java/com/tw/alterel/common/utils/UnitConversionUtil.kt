package com.tw.alterel.common.utils

import java.text.DecimalFormat

object UnitConversionUtil {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    /**
     * Byte count as value and unit, e.g. 1572864 gives "1.5MB" and 0 gives "0B".
     */
    fun autoConversion(size: Long): String {
        return autoConversion2(size).replace("|", "")
    }

    /**
     * Same, with "|" between value and unit, e.g. "1.5|MB".
     */
    fun autoConversion2(size: Long): String {
        var value = size.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return DecimalFormat("0.#").format(value) + "|" + units[unit]
    }
}

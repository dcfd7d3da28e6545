package com.tw.alterel.common.utils

object StringUtils {
    /**
     * A QQ number: 5 to 11 digits, not starting with 0.
     */
    fun isQQAccount(str: String?): Boolean {
        return str != null && str.matches(Regex("[1-9][0-9]{4,10}"))
    }

    /**
     * Non-empty and only hex digits, like the account folders under WeChat's MicroMsg.
     */
    fun isHexNumber(str: String?): Boolean {
        return str != null && str.matches(Regex("[0-9a-fA-F]+"))
    }
}

/*
 * Integer codes 5001 to 5003 for cleanup finished, detail page jump and permission callback.
 */
package com.tw.alterel.common.utils

object Bus {
    /**
     * 垃圾清理完成
     */
    val CLEAR_OVER = 5001

    /**
     * 跳转垃圾详情页面
     */
    val START_CACHEDETAILACTIVITY = 5002

    /**
     * 权限回调
     */
    val READ_EXTERNAL_STORAGE = 5003
}

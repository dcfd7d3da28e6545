/*
 * Selectable cache entry whose name and size seed mutable properties; every new entry starts
 * selected.
 */
package com.tw.alterel.common.bean

class CacheBean(name: String, fileSize: Long) {
    var isSelect: Boolean = true
    var title: String? = name
    var size: Long = fileSize
}

/*
 * Holds a name and a package string, both fixed at construction.
 */
package com.tw.alterel.common.bean

class WhiteListBean(val name: String?, val packageInfo: String?) {
    private var isSelect = 0
    private var id: Long = 0
}

/*
 * Wraps one LayoutElementParcelable with a checked flag that starts false.
 */
package com.tw.alterel.common.bean

class ListBean(val layoutElementParcelable: LayoutElementParcelable) {
    var isChecked = false
}

package com.tw.alterel.common.bean

/**
 * Pairs one element with a check flag, and the element cannot be replaced.
 */
class ListBean(private val layoutElementParcelable: LayoutElementParcelable) {
    fun getLayoutElementParcelable(): LayoutElementParcelable {
        return layoutElementParcelable
    }

    var isChecked = false
}

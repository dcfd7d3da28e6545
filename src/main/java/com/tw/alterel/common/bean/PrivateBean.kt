/*
 * Titled, described on/off item; the constructor overwrites the empty-string and false defaults.
 */
package com.tw.alterel.common.bean

class PrivateBean {
    var title = ""
    var describe = ""
    var isOpen = false

    constructor(title: String, describe: String, isOpen: Boolean) {
        this.title = title
        this.describe = describe
        this.isOpen = isOpen
    }
}

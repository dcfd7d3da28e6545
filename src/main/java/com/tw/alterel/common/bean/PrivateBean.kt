package com.tw.alterel.common.bean

class PrivateBean {
    var title = ""
    var describe = ""
    var isOpen = false

    /**
     * Every field is set here, so the empty defaults are always overwritten.
     */
    constructor(applyTitle: String, applyDescribe: String, applyIsOpen: Boolean) {
        title = applyTitle
        describe = applyDescribe
        isOpen = applyIsOpen
    }
}

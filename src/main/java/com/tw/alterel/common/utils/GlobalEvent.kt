/*
 * Carries an integer action code plus up to four untyped payload slots. Each longer constructor
 * chains to the next shorter one and fills one more slot, so unspecified slots stay null.
 */
package com.tw.alterel.common.utils

class GlobalEvent(var act: Int?) {

    var obj: Any? = null
    var obj1: Any? = null
    var obj2: Any? = null
    var obj3: Any? = null

    constructor(act: Int?, obj: Any?) : this(act) {
        this.obj = obj
    }

    constructor(act: Int?, obj: Any?, obj1: Any?) : this(act, obj) {
        this.obj1 = obj1
    }

    constructor(act: Int?, obj: Any?, obj1: Any?, obj2: Any?) : this(act, obj, obj1) {
        this.obj2 = obj2
    }

    constructor(act: Int?, obj: Any?, obj1: Any?, obj2: Any?, obj3: Any?) : this(
        act, obj, obj1, obj2
    ) {
        this.obj3 = obj3
    }
}

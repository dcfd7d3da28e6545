/*
 * Serializable image group with a title, a description, an element list, a check flag and a total
 * size. A new group starts unchecked, empty and with size 0.
 */
package com.tw.alterel.common.bean

import java.io.Serializable

class ImageBean(title:String,desc:String):Serializable {

    var eles:List<LayoutElementParcelable> = ArrayList()
    var isCheck = false
    var imageClass:HashMap<String,Any> = HashMap()
    var size = 0L
    var title:String? = title
    var desc:String? = desc
}

/*
 * Group of FileBean entries with a title and a total size, plus selection and visibility flags.
 * New groups start selected and hidden.
 */
package com.tw.alterel.common.bean

class VideoBean {

    var isSelect = true //当前组的ITEM下的文件是否被选中
    var size = 0L //当前文件组的大小。
    var title: String? = null
    var isVisible = false //当前组是否展示
    var fileBeanList: List<FileBean> = ArrayList()

    constructor()//空构造方法
}

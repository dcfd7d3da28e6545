/*
 * One settings row holding a title, an Int icon and whether it is a header.
 */
package com.tw.alterel.common.bean

class SettingBean(var title: String?, var icon: Int, var isHead: Boolean)

package com.tw.alterel.common.bean

/**
 * A file to delete: its position in the caller's list and its path.
 */
class DeleteBean(var index: Int, var path: String?)

package com.tw.alterel.common.utils

/**
 * Where a listed file lives; every lister here reads the local file system.
 */
enum class OpenMode {
    FILE
}

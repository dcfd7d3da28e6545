package com.tw.alterel.common.utils

/**
 * Receives a background task's result on the main thread.
 */
interface OnAsyncTaskFinished<T> {
    fun onAsyncTaskFinished(data: T)
}

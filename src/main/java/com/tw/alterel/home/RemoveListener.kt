/*
 * Declares one callback with no arguments, removeListener, for implementers.
 */
package com.tw.alterel.home

interface RemoveListener {
    fun removeListener()
}

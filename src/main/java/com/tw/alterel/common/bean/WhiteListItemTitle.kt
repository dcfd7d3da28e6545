package com.tw.alterel.common.bean

/**
 * Section header row of the whitelist screen.
 */
class WhiteListItemTitle(var title: String?)

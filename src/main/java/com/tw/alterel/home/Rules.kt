package com.tw.alterel.home

/**
 * One rule file of assets/rules, read with Gson. mode is the junk category: 0 unknown files,
 * 1 app cache, 2 app logs, 3 app ads, 4 uninstall leftovers (5 and 6 are kept apart but not shown).
 */
class Rules {
    var mode: Int = 0
}

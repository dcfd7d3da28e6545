package com.tw.alterel.common.utils

import com.tw.alterel.app.BaseApplication

object ResourceUtils {
    /**
     * Names of the entries directly inside an assets folder; empty when there are none.
     */
    fun listAssets(assetsPath: String): Array<String> {
        return BaseApplication.get().assets.list(assetsPath) ?: arrayOf()
    }

    fun readAssets2String(assetsFilePath: String): String {
        return BaseApplication.get().assets.open(assetsFilePath).bufferedReader().use { it.readText() }
    }
}

/*
 * Reads and writes the whitelist table through MyDBHelper, where each row pairs an app label with
 * its package name. Each write opens the writable database, wraps the change in a transaction and
 * closes the database afterwards.
 */
package com.tw.alterel.my

import android.content.ContentValues
import android.content.Context

import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.bean.WhiteListBean
import com.tw.alterel.common.helper.MyDBHelper

class WhiteListDao(ctx: Context) {
    
    private var myDBHelper: MyDBHelper? = MyDBHelper(ctx)

    /**
     * Returns an empty list when the cursor is null or the table has no rows. The cursor is closed
     * once reading ends.
     */
    fun queryAllWhiteList(): ArrayList<WhiteListBean> {

        val cursor =
            myDBHelper?.readableDatabase?.query("whitelist", null, null, null, null, null, null)
        val whiteLists = ArrayList<WhiteListBean>()

        cursor?.let {
            // The do-while reads the first row before advancing, so one row gives one bean.
            if (it.count > 0 && it.moveToFirst()) {
                do {
                    val name = it.getString(it.getColumnIndex("name"))
                    val packageName = it.getString(it.getColumnIndex("packageName"))
                    whiteLists.add(WhiteListBean(name, packageName))

                } while (it.moveToNext())
            }
            it.close()
        }
        return whiteLists
    }

    fun add(appInfoBean: AppInfoBean) {
        myDBHelper?.writableDatabase?.let {
            it.beginTransaction()
            val values = ContentValues()
            values.put("name", appInfoBean.name)
            values.put("packageName", appInfoBean.packageName)
            it.insert("whitelist", null, values)
            it.setTransactionSuccessful()
            it.endTransaction()
            it.close()
        }
    }

    fun remove(appInfoBean: AppInfoBean) {
        myDBHelper?.writableDatabase?.let {
            it.beginTransaction()
            // Deletes every row matching both label and package, so duplicate rows for an app go
            // together.
            it.delete(
                "whitelist",
                "name=? and packageName=?",
                arrayOf(appInfoBean.name, appInfoBean.packageName)
            )
            it.setTransactionSuccessful()
            it.endTransaction()
            // Closing here means the next call's writableDatabase reopens the database.
            it.close()
        }
    }

    fun close() {
       myDBHelper?.writableDatabase?.close()
    }
}

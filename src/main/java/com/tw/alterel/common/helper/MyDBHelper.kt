/*
 * Opens the app's SQLite database at schema version 1, creating the whitelist table the first time
 * the file is created.
 */
package com.tw.alterel.common.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 本地数据库：白名单表 whitelist(name, packageName)
 */
class MyDBHelper(context: Context) : SQLiteOpenHelper(context, "alterel.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // With autoincrement, SQLite does not reuse the ids of deleted rows.
        db.execSQL("create table whitelist(id integer primary key autoincrement, name text, packageName text)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}

/*
 * SQLiteOpenHelper that creates the single device table on first open and drops and recreates it
 * on an upgrade, so upgrades discard stored device rows. Its three constructors just forward to
 * the matching SQLiteOpenHelper constructors.
 */
package com.valravia.sku.database

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseOpenHelper: SQLiteOpenHelper {
    constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory, version: Int) : super(context, name, factory, version)
    constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory, version: Int, errorHandler: DatabaseErrorHandler) : super(context, name, factory, version, errorHandler)
    constructor(context: Context, name: String, version: Int, openParams: SQLiteDatabase.OpenParams) : super(context, name, version, openParams)

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(TABLE_DEVICE_CREATE_STATEMENT)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // The drop runs first because the CREATE statement has no IF NOT EXISTS and would fail on
        // the existing table.
        db?.execSQL(TABLE_DEVICE_DROP_STATEMENT)
        db?.execSQL(TABLE_DEVICE_CREATE_STATEMENT)
    }

}

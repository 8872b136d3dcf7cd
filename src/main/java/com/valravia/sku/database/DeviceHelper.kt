/*
 * Writes one device row through a caller-supplied SQLiteDatabase by binding values in order into
 * the shared insert statement. The database is kept in a public property and is never opened or
 * closed here, so the caller owns its lifetime.
 */
package com.valravia.sku.database

import android.database.sqlite.SQLiteDatabase

class DeviceHelper(sqliteDatabase: SQLiteDatabase) {
    val sqliteDatabase: SQLiteDatabase

    init {
        this.sqliteDatabase = sqliteDatabase
    }

    /**
     * Every parameter is non-null, so this method never writes NULL into a column. The id column
     * is left for SQLite to assign.
     */
    fun insert(hardwareVersion: Int,
               softwareVersion: Int,
               model: String,
               name: String,
               ip: String,
               mask: String,
               gateway: String,
               keyCount: Int,
               keyBackgroundLampColors: String,
               keyBackgroundLampEffect: Int,
               keyVoice: String,
               keyBackgroundLampSwitch: Boolean,
               keyVoiceSwitch: Boolean,
               keyVoiceRespSwitch: Boolean,
               voiceFunctionStr: String,
               voiceFuncStartTime: Int,
               voiceFuncCloseTime: Int,
               channelCount: Int,
               channelStateStr: String,
               channelAllOpenDelayStr: String,
               channelAllCloseDelayStr: String) {
        // The order here must match the column list in TABLE_DEVICE_INSERT_STATEMENT exactly,
        // because binding is by position. The three Boolean flags are bound as 1 or 0 into their
        // INTEGER columns.
        val args: Array<Any> = arrayOf(hardwareVersion,
            softwareVersion,
            model,
            name,
            ip,
            mask,
            gateway,
            keyCount,
            keyBackgroundLampColors,
            keyBackgroundLampEffect,
            keyVoice,
            keyBackgroundLampSwitch,
            keyVoiceSwitch,
            keyVoiceRespSwitch,
            voiceFunctionStr,
            voiceFuncStartTime,
            voiceFuncCloseTime,
            channelCount,
            channelStateStr,
            channelAllOpenDelayStr,
            channelAllCloseDelayStr
        )
        // execSQL returns nothing, so the new row id is not available here. An SQLException on
        // failure propagates to the caller.
        sqliteDatabase.execSQL(TABLE_DEVICE_INSERT_STATEMENT, args)
    }
}

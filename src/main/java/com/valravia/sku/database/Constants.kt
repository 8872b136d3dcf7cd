/*
 * Defines the SQL for the single device table: its column names, the CREATE, parameterized INSERT
 * and DROP statements, and the schema version. DatabaseOpenHelper runs the create and drop
 * statements, and DeviceHelper binds 21 positional values to the insert. The column order here and
 * the argument order there must stay in step.
 */
package com.valravia.sku.database

const val TABLE_DEVICE = "t_device"
const val COLUMN_DEVICE_ID = "c_device_id"
const val COLUMN_DEVICE_HARDWARE_VERSION = "c_device_hardware_version"
const val COLUMN_DEVICE_SOFTWARE_VERSION = "c_device_software_version"
const val COLUMN_DEVICE_MODEL = "c_device_model"
const val COLUMN_DEVICE_NAME = "c_device_name"
const val COLUMN_DEVICE_IP = "c_device_ip"
const val COLUMN_DEVICE_MASK = "c_device_mask"
const val COLUMN_DEVICE_GATEWAY = "c_device_gateway"
/**
 * The key count constant maps to column c_device_count. If that string changes, tables that
 * already exist keep the old name until they are dropped and recreated.
 */
const val COLUMN_DEVICE_KEY_COUNT = "c_device_count"
const val COLUMN_DEVICE_KEY_BACKGROUND_LAMP_COLOR = "c_device_key_background_lamp_color"
const val COLUMN_DEVICE_KEY_BACKGROUND_LAMP_EFFECT = "c_device_key_background_lamp_effect"
const val COLUMN_DEVICE_KEY_VOICE_COMMAND = "c_device_key_voice_command"
const val COLUMN_DEVICE_KEY_BACKGROUND_LAMP_SWITCH = "c_device_key_background_lamp_switch"
const val COLUMN_DEVICE_VOICE_SWITCH = "c_device_voice_switch"
const val COLUMN_DEVICE_VOICE_RESPONSE_SWITCH = "c_device_voice_response_switch"
const val COLUMN_DEVICE_VOICE_FUNCTION_WEEK = "c_device_voice_function_week"
const val COLUMN_DEVICE_VOICE_FUNCTION_OPEN_TIME = "c_device_voice_function_open_time"
const val COLUMN_DEVICE_VOICE_FUNCTION_CLOSE_TIME = "c_device_voice_function_close_time"
const val COLUMN_DEVICE_CHANNEL_COUNT = "c_device_channel_count"
const val COLUMN_DEVICE_CHANNEL_STATE = "c_device_channel_state"
const val COLUMN_DEVICE_CHANNEL_ALL_OPEN_DELAY = "c_device_channel_all_open_delay"
const val COLUMN_DEVICE_CHANNEL_ALL_CLOSE_DELAY = "c_device_channel_all_close_delay"

/**
 * In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so an insert that omits it gets the
 * next id automatically. Declared lengths such as CHARACTER(32) give TEXT affinity but are not
 * enforced, so longer strings are stored whole. There is no IF NOT EXISTS, so this statement must
 * only run on a database that lacks the table.
 */
const val TABLE_DEVICE_CREATE_STATEMENT = "CREATE TABLE $TABLE_DEVICE(" +
        "$COLUMN_DEVICE_ID INTEGER PRIMARY KEY, " + // id
        "$COLUMN_DEVICE_HARDWARE_VERSION INTEGER, " + // 硬件版本
        "$COLUMN_DEVICE_SOFTWARE_VERSION INTEGER, " + // 软件版本
        "$COLUMN_DEVICE_MODEL CHARACTER(32), " + // 面板型号
        "$COLUMN_DEVICE_NAME CHARACTER(32), " + // 设备名称
        "$COLUMN_DEVICE_IP CHARACTER(20), " + // IP
        "$COLUMN_DEVICE_MASK CHARACTER(20), " + // 子网掩码
        "$COLUMN_DEVICE_GATEWAY CHARACTER(20), " + // 网关
        "$COLUMN_DEVICE_KEY_COUNT INTEGER, " + // 按键数量
        "$COLUMN_DEVICE_KEY_BACKGROUND_LAMP_COLOR CHARACTER(6), " + // 背光颜色
        "$COLUMN_DEVICE_KEY_BACKGROUND_LAMP_EFFECT INTEGER, " + // 背光效果
        "$COLUMN_DEVICE_KEY_VOICE_COMMAND VARCHAR(4), " + // 语音命令
        "$COLUMN_DEVICE_KEY_BACKGROUND_LAMP_SWITCH INTEGER, " + // 背光灯开关
        "$COLUMN_DEVICE_VOICE_SWITCH INTEGER, " + // 语音开关
        "$COLUMN_DEVICE_VOICE_RESPONSE_SWITCH INTEGER, " + // 语音响应开关
        "$COLUMN_DEVICE_VOICE_FUNCTION_WEEK CHARACTER(7), " + // 语音功能星期
        "$COLUMN_DEVICE_VOICE_FUNCTION_OPEN_TIME INTEGER, " + // 语音功能打开时间
        "$COLUMN_DEVICE_VOICE_FUNCTION_CLOSE_TIME INTEGER, " + // 语音功能关闭时间
        "$COLUMN_DEVICE_CHANNEL_COUNT INTEGER, " + // 通道数量
        "$COLUMN_DEVICE_CHANNEL_STATE VARCHAR(4), " + // 通道状态
        "$COLUMN_DEVICE_CHANNEL_ALL_OPEN_DELAY VARCHAR(13), " + // 全开延时
        "$COLUMN_DEVICE_CHANNEL_ALL_CLOSE_DELAY VARCHAR(13)" + // 全关延时
        ");"
/**
 * Lists 21 columns and 21 placeholders and leaves out the id. Adding a column means adding it to
 * this list, adding a placeholder here and adding an argument at the same position in
 * DeviceHelper.insert. If the counts differ, SQLite rejects the statement.
 */
const val TABLE_DEVICE_INSERT_STATEMENT = "INSERT INTO $TABLE_DEVICE(" +
        "$COLUMN_DEVICE_HARDWARE_VERSION," +
        "$COLUMN_DEVICE_SOFTWARE_VERSION," +
        "$COLUMN_DEVICE_MODEL," +
        "$COLUMN_DEVICE_NAME," +
        "$COLUMN_DEVICE_IP," +
        "$COLUMN_DEVICE_MASK," +
        "$COLUMN_DEVICE_GATEWAY," +
        "$COLUMN_DEVICE_KEY_COUNT," +
        "$COLUMN_DEVICE_KEY_BACKGROUND_LAMP_COLOR," +
        "$COLUMN_DEVICE_KEY_BACKGROUND_LAMP_EFFECT," +
        "$COLUMN_DEVICE_KEY_VOICE_COMMAND," +
        "$COLUMN_DEVICE_KEY_BACKGROUND_LAMP_SWITCH," +
        "$COLUMN_DEVICE_VOICE_SWITCH," +
        "$COLUMN_DEVICE_VOICE_RESPONSE_SWITCH," +
        "$COLUMN_DEVICE_VOICE_FUNCTION_WEEK," +
        "$COLUMN_DEVICE_VOICE_FUNCTION_OPEN_TIME," +
        "$COLUMN_DEVICE_VOICE_FUNCTION_CLOSE_TIME," +
        "$COLUMN_DEVICE_CHANNEL_COUNT," +
        "$COLUMN_DEVICE_CHANNEL_STATE," +
        "$COLUMN_DEVICE_CHANNEL_ALL_OPEN_DELAY," +
        "$COLUMN_DEVICE_CHANNEL_ALL_CLOSE_DELAY)" +
        " VALUES(" +
        "?," + // 硬件版本
        "?," + // 软件版本
        "?," + // 面板型号
        "?," + // 设备名称
        "?," + // IP
        "?," + // 子网掩码
        "?," + // 网关
        "?," + // 按键数量
        "?," + // 背光颜色
        "?," + // 背光效果
        "?," + // 语音命令
        "?," + // 背光灯开关
        "?," + // 语音开关
        "?," + // 语音响应开关
        "?," + // 语音功能星期
        "?," + // 语音功能打开时间
        "?," + // 语音功能关闭时间
        "?," + // 通道数量
        "?," + // 通道状态
        "?," + // 全开延时
        "?" + // 全关延时
        ");"
/**
 * IF EXISTS keeps the drop from failing when the table is absent.
 */
const val TABLE_DEVICE_DROP_STATEMENT = "DROP TABLE IF EXISTS $TABLE_DEVICE;"

/**
 * A plain val, not const. Raising it above the version stored in an existing database file makes
 * SQLiteOpenHelper call onUpgrade, which drops and recreates the table and loses every stored row.
 */
val DATABASE_VERSION = 1

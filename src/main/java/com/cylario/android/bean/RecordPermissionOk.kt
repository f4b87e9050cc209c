package com.cylario.android.bean

/**
 * Posted when the record permission was granted, so the recording can start.
 */
class RecordPermissionOk

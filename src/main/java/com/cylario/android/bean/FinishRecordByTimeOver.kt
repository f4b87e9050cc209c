package com.cylario.android.bean

/**
 * Posted when a recording reached its longest allowed length.
 */
class FinishRecordByTimeOver

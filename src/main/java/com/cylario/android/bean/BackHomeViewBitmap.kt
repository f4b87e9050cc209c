package com.cylario.android.bean

import android.graphics.Bitmap

/**
 * Holds one bitmap in a mutable property.
 */
class BackHomeViewBitmap(var myBitmap: Bitmap)

package com.cylario.android.zoompreview

import android.os.Bundle
import com.cylario.android.R
import com.previewlibrary.GPreviewActivity
import org.greenrobot.eventbus.EventBus

/**
 * The picture/video preview on activity_custom_preview: its save button asks the UserFragment
 * pages ("gpreviewSave") to write the picture shown into the gallery.
 */
class CustomPreviewActivity : GPreviewActivity() {
    override fun setContentLayout(): Int {
        return R.layout.activity_custom_preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.view.View>(R.id.lin_save_to_phone).setOnClickListener {
            EventBus.getDefault().post("gpreviewSave")
        }
    }
}

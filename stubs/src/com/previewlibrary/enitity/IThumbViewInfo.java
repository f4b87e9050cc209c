// Stand-in for GPreview (com.previewlibrary, not served): one item to preview, implemented by the
// app's own info class and handed to the preview screen as a Parcelable: the picture's url, the
// on-screen bounds of its thumbnail, and the video's url for a video item (else null).
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}

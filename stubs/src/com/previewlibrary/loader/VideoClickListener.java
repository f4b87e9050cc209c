// Stand-in for GPreview (com.previewlibrary, not served): called with the video url when a
// preview page's play button is tapped.
package com.previewlibrary.loader;

public interface VideoClickListener {
    void onPlayerVideo(String url);
}

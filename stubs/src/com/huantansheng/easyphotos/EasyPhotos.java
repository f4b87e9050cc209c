// Stand-in for EasyPhotos (com.huantansheng.easyphotos, not served): a small working replacement
// that hands the choice to the system picker (see AlbumBuilder) instead of showing its own album.
package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    /** The system picker offers no camera and draws its own thumbnails: isShowCamera, useWidth and the engine go unused. */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity);
    }
}

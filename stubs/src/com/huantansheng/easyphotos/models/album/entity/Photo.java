// Stand-in for EasyPhotos (com.huantansheng.easyphotos, not served): one picked image or video.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

/**
 * Carries no width, height, time or duration, unlike EasyPhotos' Photo.
 */
public class Photo {
    public String name;
    public Uri uri;
    public String path;
    public long size;
    public String type;

    public Photo(String name, Uri uri, String path, long size, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.size = size;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Photo{name='" + name + "', uri='" + uri + "', path='" + path + "', size=" + size + ", type='" + type + "'}";
    }
}

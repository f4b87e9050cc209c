/*
 * Carries one preview item between activities as a Parcelable: a constructor sets the urls,
 * setBounds adds the thumbnail rectangle afterwards, and writeToParcel, the Parcel constructor and
 * CREATOR carry all three fields across.
 */
package com.cylario.android.zoompreview;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One picture or video of the full-screen preview: its url, the on-screen bounds of its thumbnail
 * (where the preview animates from) and, for a video, the url to play.
 */
public class UserViewInfo implements IThumbViewInfo {
    private String url;
    /**
     * Null until setBounds runs; writeParcelable also accepts and restores a null Rect.
     */
    private Rect bounds;
    private String videoUrl;

    /**
     * Leaves videoUrl and bounds null.
     */
    public UserViewInfo(String url) {
        this.url = url;
    }

    public UserViewInfo(String url, String videoUrl) {
        this.url = url;
        this.videoUrl = videoUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is url, bounds, videoUrl; the Parcel constructor reads in that same order, so the
     * two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
        dest.writeString(videoUrl);
    }

    protected UserViewInfo(Parcel in) {
        url = in.readString();
        // Rect's class loader lets readParcelable find the Rect creator.
        bounds = in.readParcelable(Rect.class.getClassLoader());
        videoUrl = in.readString();
    }

    public static final Parcelable.Creator<UserViewInfo> CREATOR = new Parcelable.Creator<UserViewInfo>() {
        @Override
        public UserViewInfo createFromParcel(Parcel source) {
            return new UserViewInfo(source);
        }

        @Override
        public UserViewInfo[] newArray(int size) {
            return new UserViewInfo[size];
        }
    };
}

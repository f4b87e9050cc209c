// Stand-in for GPreview (com.previewlibrary, not served): one preview page. The subclass supplies
// the page's view (onCreateView) holding an ImageView with the id photoView and, for videos, a
// view with the id btnVideo; this class loads the item's picture into photoView, shows btnVideo
// for an item with a video url (a tap hands the url to the video listener) and, when the preview
// was built with setSingleFling(true), closes the preview on a tap on the picture.
package com.previewlibrary.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.VideoClickListener;

public class BasePhotoFragment extends Fragment {
    private static final String KEY_ITEM = "key_item";
    private static final String KEY_SINGLE_FLING = "isSingleFling";

    /** Set by GPreviewBuilder.setOnVideoPlayerListener. */
    public static VideoClickListener listener;

    protected ImageView imageView;

    public static BasePhotoFragment getInstance(Class<? extends BasePhotoFragment> fragmentClass,
                                                IThumbViewInfo item, boolean singleFling) {
        BasePhotoFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (ReflectiveOperationException e) {
            fragment = new BasePhotoFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable(KEY_ITEM, item);
        args.putBoolean(KEY_SINGLE_FLING, singleFling);
        fragment.setArguments(args);
        return fragment;
    }

    public IThumbViewInfo getBeanViewInfo() {
        return getArguments() == null ? null : getArguments().getParcelable(KEY_ITEM);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(idOf("photoView"));
        View btnVideo = view.findViewById(idOf("btnVideo"));
        IThumbViewInfo info = getBeanViewInfo();
        if (info == null || imageView == null) return;
        Glide.with(this).load(info.getUrl()).into(imageView);
        final String videoUrl = info.getVideoUrl();
        if (btnVideo != null) {
            btnVideo.setVisibility(videoUrl == null || videoUrl.isEmpty() ? View.GONE : View.VISIBLE);
            btnVideo.setOnClickListener(v -> {
                if (listener != null) listener.onPlayerVideo(videoUrl);
            });
        }
        final boolean singleFling = getArguments().getBoolean(KEY_SINGLE_FLING);
        imageView.setOnClickListener(v -> {
            if (singleFling && getActivity() instanceof GPreviewActivity) {
                ((GPreviewActivity) getActivity()).close();
            }
        });
    }

    private int idOf(String name) {
        return getResources().getIdentifier(name, "id", requireContext().getPackageName());
    }
}

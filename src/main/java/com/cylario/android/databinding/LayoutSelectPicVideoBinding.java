package com.cylario.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.R;
import com.cylario.android.bean.VideoPicData;

/**
 * Binding for layout_select_pic_video, one picked picture or video of the attachment picker: the
 * thumbnail shows data.url, the play icon shows for a video, and the click listener goes on the
 * thumbnail (img_select) and the delete button (btn_del).
 */
public abstract class LayoutSelectPicVideoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgSelect;

  @NonNull
  public final ImageView btnDel;

  @NonNull
  public final ImageView imgIcon;

  /**
   * Set this through setClickListener so a rebind is scheduled.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * Set this through setItem; a null item clears the thumbnail and hides the play icon.
   */
  @Bindable
  public VideoPicData mItem;

  public LayoutSelectPicVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgSelect, ImageView btnDel, ImageView imgIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgSelect = imgSelect;
    this.btnDel = btnDel;
    this.imgIcon = imgIcon;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setItem(@Nullable VideoPicData item);

  @Nullable
  public VideoPicData getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutSelectPicVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutSelectPicVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSelectPicVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (LayoutSelectPicVideoBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_select_pic_video, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutSelectPicVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutSelectPicVideoBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_select_pic_video, null, false, component);
  }

  public static LayoutSelectPicVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSelectPicVideoBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutSelectPicVideoBinding)bind(component, view, R.layout.layout_select_pic_video);
  }
}

/*
 * Declares the picked-picture tile's thumbnail and delete button, two bindable values (a click
 * listener and a PicData item), and static helpers that inflate layout_select_pic_pic or bind an
 * existing view of it. Both setters are abstract; the subclass gives each its own dirty bit, so a
 * new listener does not reload the picture and a new item does not reset the listeners. One
 * listener serves both views, so it has to tell them apart by the clicked view.
 */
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
import com.cylario.android.bean.PicData;

/**
 * Binding for layout_select_pic_pic, one picked picture: the thumbnail shows data.url and the click
 * listener goes on the thumbnail (img_select) and the delete button (btn_del).
 */
public abstract class LayoutSelectPicPicBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgSelect;

  @NonNull
  public final ImageView btnDel;

  /**
   * Set this through setClickListener so a rebind is scheduled.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * Set this through setItem; a null item clears the thumbnail.
   */
  @Bindable
  public PicData mItem;

  /**
   * imgSelect and btnDel come from slots 1 and 2 of the mapped views; the subclass keeps the root
   * from slot 0.
   */
  public LayoutSelectPicPicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgSelect, ImageView btnDel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgSelect = imgSelect;
    this.btnDel = btnDel;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setItem(@Nullable PicData item);

  @Nullable
  public PicData getItem() {
    // Returns the last item passed to setItem, which may be null.
    return mItem;
  }

  @NonNull
  public static LayoutSelectPicPicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutSelectPicPicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot true the tile is added to root at
    // once.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSelectPicPicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (LayoutSelectPicPicBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_select_pic_pic, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutSelectPicPicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutSelectPicPicBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_select_pic_pic, null, false, component);
  }

  public static LayoutSelectPicPicBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSelectPicPicBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id selects which binding the library builds for view.
    return (LayoutSelectPicPicBinding)bind(component, view, R.layout.layout_select_pic_pic);
  }
}

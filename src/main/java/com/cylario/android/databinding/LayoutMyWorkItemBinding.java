/*
 * Holds the typed view references and bindable variables for one work-item row: ten views, a click
 * listener and a work item. The views include a play frame, several images, a loading indicator
 * and four text views. Callers create it with the static inflate or bind methods, then call
 * setItem and setClickListener, which the concrete subclass turns into view updates. Only the root
 * layout and the four text views are written by that binding. The other views are exposed for
 * callers to use directly.
 */
package com.cylario.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.R;
import com.cylario.android.bean.ResultForMyWork;
import com.cylario.android.view.voice.AVLoadingIndicatorView;

public abstract class LayoutMyWorkItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout playFrame;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView tagImage;

  @NonNull
  public final ImageView timeTagImage;

  /**
   * Available for callers to drive directly. The binding never writes to it.
   */
  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView titleText;

  /**
   * Set through setClickListener so that a rebind is scheduled. The binding attaches it to
   * rootLayout only.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * The work entry whose title, status, status_text, price and duration fill the text views. It
   * may be null.
   */
  @Bindable
  public ResultForMyWork.DataBean.ItemsBean mItem;

  /**
   * The subclass passes all ten views from its bindings array, and each must be non-null.
   */
  public LayoutMyWorkItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, FrameLayout playFrame, ImageView playIcon, ImageView tagImage,
      ImageView timeTagImage, AVLoadingIndicatorView loadingIndicator, TextView priceText,
      TextView statusText, TextView durationText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.playFrame = playFrame;
    this.playIcon = playIcon;
    this.tagImage = tagImage;
    this.timeTagImage = timeTagImage;
    this.loadingIndicator = loadingIndicator;
    this.priceText = priceText;
    this.statusText = statusText;
    this.durationText = durationText;
    this.titleText = titleText;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setItem(@Nullable ResultForMyWork.DataBean.ItemsBean item);

  @Nullable
  public ResultForMyWork.DataBean.ItemsBean getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutMyWorkItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, and the row is created without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutMyWorkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMyWorkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates layout_my_work_item, and the cast relies on that layout being
    // registered to a subclass of this binding.
    return (LayoutMyWorkItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_my_work_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutMyWorkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutMyWorkItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_my_work_item, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static LayoutMyWorkItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutMyWorkItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id lets the library check the view and pick the concrete class.
    return (LayoutMyWorkItemBinding)bind(component, view, R.layout.layout_my_work_item);
  }
}

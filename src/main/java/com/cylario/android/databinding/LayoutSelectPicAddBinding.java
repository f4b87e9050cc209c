/*
 * Declares the add tile's CardView and its bindable click listener, with static helpers that
 * inflate layout_select_pic_add or bind an existing view of it. Each helper ends in the data
 * binding library, which supplies the concrete subclass. Only setClickListener is abstract, so the
 * subclass decides how a new listener is flagged and applied.
 */
package com.cylario.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.R;

/**
 * Binding for layout_select_pic_add, the picker's add tile: only the click listener is bound, on
 * cardAdd.
 */
public abstract class LayoutSelectPicAddBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardAdd;

  /**
   * Set this through setClickListener so a rebind is scheduled.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * cardAdd arrives from slot 1 of the mapped views; the root is in slot 0 and the subclass keeps
   * it.
   */
  public LayoutSelectPicAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardAdd) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardAdd = cardAdd;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  @NonNull
  public static LayoutSelectPicAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutSelectPicAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot true the inflated tile is added to
    // root straight away.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSelectPicAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (LayoutSelectPicAddBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_select_pic_add, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutSelectPicAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout params are not applied and the caller adds the view
    // itself.
    return (LayoutSelectPicAddBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_select_pic_add, null, false, component);
  }

  public static LayoutSelectPicAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSelectPicAddBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the library which binding to build for view.
    return (LayoutSelectPicAddBinding)bind(component, view, R.layout.layout_select_pic_add);
  }
}

/*
 * Holds the single date text view and a bindable work item for a date row in the work list. A
 * concrete subclass applies the item to the view, and callers create the binding with the static
 * inflate or bind methods and then call setItem.
 */
package com.cylario.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.R;
import com.cylario.android.bean.ResultForMyWork;

public abstract class LayoutMyWorkItemDateBinding extends ViewDataBinding {
  @NonNull
  public final TextView dateText;

  /**
   * Read back by getItem. Set it through setItem so that a rebind gets scheduled.
   */
  @Bindable
  public ResultForMyWork.DataBean.ItemsBean mItem;

  /**
   * The subclass passes the date text view, which must be non-null.
   */
  public LayoutMyWorkItemDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dateText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dateText = dateText;
  }

  public abstract void setItem(@Nullable ResultForMyWork.DataBean.ItemsBean item);

  @Nullable
  public ResultForMyWork.DataBean.ItemsBean getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutMyWorkItemDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, and the row is created without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutMyWorkItemDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMyWorkItemDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates layout_my_work_item_date, and the cast relies on that layout being
    // registered to a subclass of this binding.
    return (LayoutMyWorkItemDateBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_my_work_item_date, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutMyWorkItemDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutMyWorkItemDateBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_my_work_item_date, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static LayoutMyWorkItemDateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutMyWorkItemDateBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id lets the library check the view and pick the concrete class.
    return (LayoutMyWorkItemDateBinding)bind(component, view, R.layout.layout_my_work_item_date);
  }
}

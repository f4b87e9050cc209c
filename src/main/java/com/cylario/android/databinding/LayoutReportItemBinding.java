/*
 * Declares the views and the bindable item of the report-reason row, with static helpers that
 * inflate layout_report_item or bind an existing view of it. Each helper ends in the data binding
 * library, which builds the concrete subclass. setItem is left abstract so that subclass can flag
 * the change and schedule the rebind.
 */
package com.cylario.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.R;
import com.cylario.android.bean.ReportItem;

/**
 * Binding for layout_report_item: the reason's title is bound; the row and its check mark are
 * exposed for ReportAdapter, which handles the tap and the check.
 */
public abstract class LayoutReportItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView checkMark;

  /**
   * Set this through setItem so a rebind is scheduled.
   */
  @Bindable
  public ReportItem mItem;

  /**
   * _localFieldCount is the number of observable fields the subclass watches, and the Impl passes
   * 0. The three views come from the slots mapBindings filled.
   */
  public LayoutReportItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout itemLayout, TextView titleText, ImageView checkMark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemLayout = itemLayout;
    this.titleText = titleText;
    this.checkMark = checkMark;
  }

  public abstract void setItem(@Nullable ReportItem item);

  @Nullable
  public ReportItem getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutReportItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the overload that passes a null root with attach false, so the caller adds the returned
    // root view to its parent itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutReportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutReportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates the layout and also creates its binding, which is why the result is
    // cast to this type.
    return (LayoutReportItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_report_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutReportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutReportItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_report_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from layout_report_item, using the default binding component.
   */
  public static LayoutReportItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutReportItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutReportItemBinding)bind(component, view, R.layout.layout_report_item);
  }
}

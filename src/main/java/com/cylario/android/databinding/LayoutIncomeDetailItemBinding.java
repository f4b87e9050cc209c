/*
 * Holds the typed view references and bindable variables for one income-detail row. It exposes the
 * icon, the price, paid-time and detail text views, plus a click listener and a bonus item.
 * Callers create it with the static inflate or bind methods and then call the abstract setters,
 * which the concrete subclass turns into view updates.
 */
package com.cylario.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.R;
import com.cylario.android.bean.ResultForBonus;

public abstract class LayoutIncomeDetailItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView payedTimeText;

  @NonNull
  public final TextView detailText;

  /**
   * Read back by getClickListener. Set it through setClickListener so that a rebind gets
   * scheduled.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * The bonus entry whose price and payed_time fill priceText and payedTimeText. It may be null.
   */
  @Bindable
  public ResultForBonus.DataBean.ItemsBean mItem;

  /**
   * The subclass passes the views from its bindings array in the order icon, priceText,
   * payedTimeText, detailText.
   */
  public LayoutIncomeDetailItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView icon, TextView priceText, TextView payedTimeText,
      TextView detailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.priceText = priceText;
    this.payedTimeText = payedTimeText;
    this.detailText = detailText;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setItem(@Nullable ResultForBonus.DataBean.ItemsBean item);

  @Nullable
  public ResultForBonus.DataBean.ItemsBean getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutIncomeDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, and the row is created without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutIncomeDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutIncomeDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates layout_income_detail_item, and the cast relies on that layout being
    // registered to a subclass of this binding.
    return (LayoutIncomeDetailItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_income_detail_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutIncomeDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutIncomeDetailItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_income_detail_item, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static LayoutIncomeDetailItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutIncomeDetailItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutIncomeDetailItemBinding)bind(component, view, R.layout.layout_income_detail_item);
  }
}

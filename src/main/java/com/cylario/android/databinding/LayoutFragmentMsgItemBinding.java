/*
 * Holds the typed view references and bindable variables for the message-row layout, so callers
 * can reach its views and data without looking them up by id. A concrete subclass passes in the
 * six views and applies the variables to them. Callers get an instance from one of the static
 * inflate or bind methods, then call setItem and setClickListener. Those setters are abstract
 * here, while the getters just return the fields that the subclass writes.
 */
package com.cylario.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.R;
import com.cylario.android.bean.ResultForMsg;
import com.cylario.android.view.ReadPoint;

public abstract class LayoutFragmentMsgItemBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ReadPoint readPoint;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView createdAtText;

  /**
   * Change this only through setClickListener. A direct assignment sets no dirty bit, so the views
   * only pick up the new listener if some other change happens to trigger a rebind.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * Holds the message entry whose content and created_at fill the two text views. It may be null,
   * which leaves both texts null.
   */
  @Bindable
  public ResultForMsg.DataBean.ItemsBean mItem;

  /**
   * The subclass passes each view from its mapped bindings array, and every reference must be
   * non-null. _localFieldCount is the number of observable fields watched; the subclass passes 0.
   */
  public LayoutFragmentMsgItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, ConstraintLayout rootLayout, ImageView image, ReadPoint readPoint,
      TextView contentText, TextView createdAtText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.rootLayout = rootLayout;
    this.image = image;
    this.readPoint = readPoint;
    this.contentText = contentText;
    this.createdAtText = createdAtText;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setItem(@Nullable ResultForMsg.DataBean.ItemsBean item);

  @Nullable
  public ResultForMsg.DataBean.ItemsBean getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutFragmentMsgItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component and inflates with no parent, so the row is not attached
    // anywhere and its layout params are not resolved against a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutFragmentMsgItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the three-argument inflate, with the default component added.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFragmentMsgItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates layout_fragment_msg_item and returns the binding registered for
    // that layout. The cast relies on that registered binding being a subclass of this type.
    return (LayoutFragmentMsgItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_fragment_msg_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutFragmentMsgItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutFragmentMsgItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_fragment_msg_item, null, false, component);
  }

  /**
   * Binds a view that is already inflated from this layout, using the default component.
   */
  public static LayoutFragmentMsgItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutFragmentMsgItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id lets the library check that the view matches this binding and pick the
    // concrete class.
    return (LayoutFragmentMsgItemBinding)bind(component, view, R.layout.layout_fragment_msg_item);
  }
}

/*
 * Abstract side of the user-row binding. It holds the four views and the two bindable fields, and
 * its static inflate and bind methods create the concrete binding for layout_user_list_item. The
 * setters are abstract so the concrete class can mark what changed and schedule a rebind, while
 * the getters only read the fields.
 */
package com.cylario.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.R;
import com.cylario.android.bean.ResultForLogin;

/**
 * Binding for layout_user_list_item, one account to log in with: nickname and ID are bound and the
 * click listener goes on the whole row; tagImage is exposed for the caller to tint.
 */
public abstract class LayoutUserListItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView tagImage;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final TextView userIdText;

  /**
   * Set this through setClickListener so a rebind is scheduled.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * Set this through setItem; a null item clears both texts.
   */
  @Bindable
  public ResultForLogin.DataBean mItem;

  public LayoutUserListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView tagImage, TextView userNameText, TextView userIdText) {
    // _localFieldCount is how many observable fields the binding tracks; the concrete class passes
    // 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.tagImage = tagImage;
    this.userNameText = userNameText;
    this.userIdText = userIdText;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setItem(@Nullable ResultForLogin.DataBean item);

  @Nullable
  public ResultForLogin.DataBean getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutUserListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The overloads without a component pass DataBindingUtil's default component, so callers need
    // the component variants only when they use a custom DataBindingComponent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutUserListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutUserListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With attachToRoot true the row is added to root; with false, root only supplies the layout
    // params and the row is returned unattached.
    return (LayoutUserListItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_user_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutUserListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The row is inflated with no parent, so the layout_ attributes on its root have nothing to
    // resolve against, and the row is not attached anywhere.
    return (LayoutUserListItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.layout_user_list_item, null, false, component);
  }

  /**
   * This is for a view already inflated from this layout, for example inside a ViewHolder. It goes
   * through the default component like the inflate overloads.
   */
  public static LayoutUserListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutUserListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutUserListItemBinding)bind(component, view, R.layout.layout_user_list_item);
  }
}

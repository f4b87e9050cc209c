/*
 * Carries out the income-detail binding with a bit mask of pending changes, set by
 * setClickListener, setItem and invalidateAll. executeBindings takes a snapshot of the mask and
 * clears it under a lock. When the listener bit or full invalidation is set, it puts the listener
 * on the root layout. When the item bit or full invalidation is set, it passes the item's price to
 * setInComeMoney and its payed_time to the time text.
 */
package com.cylario.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylario.android.BR;
import com.cylario.android.R;

import app.binding.BindingAdaptersKt;

/**
 * The listener goes on the root ConstraintLayout, so the whole row is clickable. Price is
 * formatted by setInComeMoney.
 */
public class LayoutIncomeDetailItemBindingImpl extends LayoutIncomeDetailItemBinding   {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // img_tag and text_detail are found by id in slots 3 and 4. The root, payedTimeText and
        // priceText are found by layout tag in slots 0, 1 and 2.
        sViewsWithIds.put(R.id.img_tag, 3);
        sViewsWithIds.put(R.id.text_detail, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutIncomeDetailItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the bindings array length, slots 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public LayoutIncomeDetailItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        // The root layout has no field in the abstract class, so it is kept here to take the click
        // listener.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Only the views found by tag get their binding tag cleared. icon and detailText were
        // found by id.
        this.mboundView0.setTag(null);
        this.priceText.setTag(null);
        this.payedTimeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is included in both masks tested by executeBindings, so a full invalidation
                // rewrites the listener, price and time.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means a change has been recorded that executeBindings has not applied yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // income is the id this binding passes to notifyPropertyChanged for item. It differs from the
        // id the message row uses.
        if (BR.click == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.income == variableId) {
            setItem((com.cylario.android.bean.ResultForBonus.DataBean.ItemsBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.cylario.android.bean.ResultForBonus.DataBean.ItemsBean Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.income);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask under the setters' lock keeps any bit set during binding
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String ItemPrice = null;
        java.lang.String ItemPayed_time = null;
        android.view.View.OnClickListener clickListener = mClickListener;
        com.cylario.android.bean.ResultForBonus.DataBean.ItemsBean item = mItem;


        // 0x6 is the item bit or the invalidateAll bit. For example, after only setClickListener
        // the flags are 0x1: 0x1 & 0x6 is zero, so the price and time are not rewritten.
        if ((dirtyFlags & 0x6L) != 0) {



                // With a null item both strings stay null, and setInComeMoney and setText receive
                // null.
                if (item != null) {
                    // read item.price
                    ItemPrice = item.getPrice();
                    // read item.payed_time
                    ItemPayed_time = item.getPayed_time();
                }
        }
        // 0x5 is the listener bit or the invalidateAll bit. A null listener removes the click
        // handler from the row.
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView0.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The raw price string goes to setInComeMoney instead of setText.
            BindingAdaptersKt.setInComeMoney(this.priceText, ItemPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.payedTimeText, ItemPayed_time);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): item
        flag 2 (0x4L): invalidateAll
    flag mapping end*/
}

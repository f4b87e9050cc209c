/*
 * Carries out the work-item binding with a bit mask where 0x1 is the item, 0x2 is the listener and
 * 0x4 is a full invalidation. executeBindings takes a snapshot of the mask and clears it under a
 * lock. When the item or a full invalidation is pending, it reads five fields from the item and
 * derives the price visibility from status. It then passes the price, status and duration to
 * helper adapters and sets the title and status_text as plain text. When the listener or a full
 * invalidation is pending, it attaches the listener to the root layout.
 */
package com.cylario.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylario.android.BR;
import com.cylario.android.R;

import app.binding.BindingAdaptersKt;

public class LayoutMyWorkItemBindingImpl extends LayoutMyWorkItemBinding   {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These five views are found by id in slots 5 to 9. The root and the four text views are
        // found by layout tag in slots 0 to 4.
        sViewsWithIds.put(R.id.fram_play, 5);
        sViewsWithIds.put(R.id.img_tag, 6);
        sViewsWithIds.put(R.id.loading_indicator, 7);
        sViewsWithIds.put(R.id.play_icon, 8);
        sViewsWithIds.put(R.id.img_time_tag, 9);
    }

    public LayoutMyWorkItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the bindings array length, slots 0 to 9, and it must cover the highest slot used
        // in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public LayoutMyWorkItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: root 0, play frame 5, play icon 8, tag image 6, time tag 9, loading
        // indicator 7, then price 4, status 3, duration 2 and title 1.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (com.cylario.android.view.voice.AVLoadingIndicatorView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the binding tags on the five views found by tag. The views found by id are left
        // alone.
        this.rootLayout.setTag(null);
        this.priceText.setTag(null);
        this.statusText.setTag(null);
        this.durationText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both masks tested by executeBindings (0x5 and 0x6), so every bound
                // view is rewritten.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means a setter or invalidateAll has recorded a change that is not yet
            // applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // info and click are the ids passed to notifyPropertyChanged for item and clickListener.
        if (BR.info == variableId) {
            setItem((com.cylario.android.bean.ResultForMyWork.DataBean.ItemsBean) variable);
        }
        else if (BR.click == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.cylario.android.bean.ResultForMyWork.DataBean.ItemsBean Item) {
        this.mItem = Item;
        synchronized(this) {
            // In this row the item uses bit 0x1 and the listener uses 0x2, the reverse of the
            // message and income rows. The masks in executeBindings follow this order.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask under the setters' lock keeps any change made during
        // binding for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.cylario.android.bean.ResultForMyWork.DataBean.ItemsBean item = mItem;
        java.lang.String ItemTitle = null;
        int ItemStatus = 0;
        java.lang.String ItemStatus_text = null;
        java.lang.String ItemPrice = null;
        int ItemDuration = 0;
        android.view.View.OnClickListener clickListener = mClickListener;
        boolean itemStatusIsStatus = false;
        int itemStatusIsStatusBooleanVISIBLEBooleanGONE = 0;

        // 0x5 is the item bit or the invalidateAll bit. For example, after only setItem the flags
        // are 0x1: 0x1 & 0x5 is non-zero, so all item-driven views update, and 0x1 & 0x6 is zero,
        // so the listener is not set again.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null item leaves status 0 and duration 0. priceText is then hidden, and
                // setWorkTime receives 0.
                if (item != null) {
                    // read item.title
                    ItemTitle = item.getTitle();
                    // read item.status
                    ItemStatus = item.getStatus();
                    // read item.price
                    ItemPrice = item.getPrice();
                    // read item.duration
                    ItemDuration = item.getDuration();
                    // read item.status_text
                    ItemStatus_text = item.getStatus_text();
                }


                // read item.status == 1
                itemStatusIsStatus = (ItemStatus) == (1);
            if((dirtyFlags & 0x5L) != 0) {
                if(itemStatusIsStatus) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read item.status == 1 ? View.VISIBLE : View.GONE
                itemStatusIsStatusBooleanVISIBLEBooleanGONE = ((itemStatusIsStatus) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0x6 is the listener bit or the invalidateAll bit. A null listener removes the click
        // handler from the row.
        if ((dirtyFlags & 0x6L) != 0) {

            this.rootLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // With a null item, setWorkMoney receives a null price.
            BindingAdaptersKt.setWorkMoney(this.priceText, ItemPrice);
            // Runs after setWorkMoney. Status 1 gives VISIBLE, any other status (0, 2, …) gives
            // GONE, whatever visibility the adapter left.
            this.priceText.setVisibility(itemStatusIsStatusBooleanVISIBLEBooleanGONE);
            // setWorkStatus receives the int status, which is 0 when the item is null.
            BindingAdaptersKt.setWorkStatus(this.statusText, ItemStatus);
            // Runs after setWorkStatus. If that adapter set any text, status_text replaces it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, ItemStatus_text);
            // setWorkTime receives the raw int duration.
            BindingAdaptersKt.setWorkTime(this.durationText, ItemDuration);
            // A null item gives a null title.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, ItemTitle);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): clickListener
        flag 2 (0x4L): invalidateAll
        flag 3 (0x8L): item.status != 1
        flag 4 (0x10L): item.status == 1
    flag mapping end*/
}

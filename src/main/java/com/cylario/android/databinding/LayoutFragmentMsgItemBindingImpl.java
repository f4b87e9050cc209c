/*
 * Carries out the message-row binding through a bit mask of pending changes. Each setter stores
 * its value, ORs in a bit, notifies observers and asks for a rebind. invalidateAll replaces the
 * mask with a bit that covers every view. executeBindings takes a snapshot of the mask and clears
 * it under a lock. It then writes only the views whose bits are set: the click listener goes to
 * the root layout and the image, and the item's content and created_at go to the two text views.
 */
package com.cylario.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylario.android.BR;
import com.cylario.android.R;

public class LayoutFragmentMsgItemBindingImpl extends LayoutFragmentMsgItemBinding   {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the read-point view is found by its id, and mapBindings puts it in slot 5. The
        // other five bound views are found by their layout tags, in slots 0 to 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.not_read_point, 5);
    }

    public LayoutFragmentMsgItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the length of the bindings array, slots 0 to 5, so it must cover the highest slot
        // used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public LayoutFragmentMsgItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.cylario.android.view.ReadPoint) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the binding tags that mapBindings used to find these views, so the tags are free
        // once the views are bound. readPoint is skipped because it was found by id.
        this.cardView.setTag(null);
        this.rootLayout.setTag(null);
        this.image.setTag(null);
        this.contentText.setTag(null);
        this.createdAtText.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so all views are filled before the row is first drawn.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidateAll bit. Both masks tested in executeBindings (0x6 and 0x5)
                // include it, so a full invalidation rewrites the listener and both texts.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means executeBindings has not yet applied a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // click and msg are the same ids passed to notifyPropertyChanged below. Any other id returns
        // false, so the caller can tell this binding has no such variable.
        if (BR.click == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.msg == variableId) {
            setItem((com.cylario.android.bean.ResultForMsg.DataBean.ItemsBean) variable);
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
    public void setItem(@Nullable com.cylario.android.bean.ResultForMsg.DataBean.ItemsBean Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.msg);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset happen under the same lock the setters use. A setter that runs
        // while views are being written therefore sets a bit for the next pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String ItemCreated_at = null;
        android.view.View.OnClickListener clickListener = mClickListener;
        com.cylario.android.bean.ResultForMsg.DataBean.ItemsBean item = mItem;
        java.lang.String ItemContent = null;

        // 0x6 means the item bit or the invalidateAll bit. For example, after only setItem the
        // flags are 0x2: 0x2 & 0x6 is non-zero, so the texts update, and 0x2 & 0x5 is zero, so the
        // listener is not set again.
        if ((dirtyFlags & 0x6L) != 0) {



                if (item != null) {
                    // read item.created_at
                    ItemCreated_at = item.getCreated_at();
                    // read item.content
                    ItemContent = item.getContent();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The same listener goes on both views, so a tap on either one reaches it. A null
            // listener removes any earlier one.
            this.rootLayout.setOnClickListener(clickListener);
            this.image.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contentText, ItemContent);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.createdAtText, ItemCreated_at);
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

/*
 * Data binding for one picked picture or video cell. Setters record which inputs changed as bits
 * in mDirtyFlags and schedule a rebind. executeBindings later reads and clears those bits and
 * touches only the views whose inputs changed. setVariable is the generic entry by variable id and
 * routes to the two typed setters. The constructor maps the tagged views into a slot array, clears
 * their tags and forces a first full bind through invalidateAll.
 */
package com.cylario.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylario.android.BR;

import app.binding.BindingAdaptersKt;

/**
 * Loads the item's url into the thumbnail, shows the play icon only for a video, and puts the same
 * listener on the thumbnail and the delete button.
 */
public class LayoutSelectPicVideoBindingImpl extends LayoutSelectPicVideoBinding   {

    /**
     * There are no included layouts and no views looked up by id, so every view in the cell is
     * reached through its binding tag.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutSelectPicVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the tagged root, imgSelect, btnDel and imgIcon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public LayoutSelectPicVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters: 0 is the root, 1 is imgSelect, 2 is btnDel and 3 is imgIcon. The 0
        // is the local field count, since nothing observable is watched.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The tags only served mapBindings and are cleared once each view is in its slot.
        this.mboundView0.setTag(null);
        this.imgSelect.setTag(null);
        this.btnDel.setTag(null);
        this.imgIcon.setTag(null);
        setRootTag(root);
        // This replaces the all-ones start value of mDirtyFlags with 0x4, which both masks in
        // executeBindings include, so the first pass sets the image, the icon and both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one left by a setter since the last executeBindings, means a
            // bind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // data is the id FeedBackSelectAdapter passes for the picked file.
        if (BR.click == variableId) {
            // Unknown ids return false so the caller can tell nothing was set. A value of the
            // wrong type fails the cast with ClassCastException instead of being ignored.
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.data == variableId) {
            setItem((com.cylario.android.bean.VideoPicData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        // The field is written outside the lock and only the flag update is synchronized;
        // executeBindings reads the field after it has taken the flags.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.cylario.android.bean.VideoPicData Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared in one locked step, so a setter that runs during this
            // pass sets its bit again and gets another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        com.cylario.android.bean.VideoPicData item = mItem;
        java.lang.String ItemUrl = null;
        boolean ItemIsVideo = false;
        int itemIsVideoViewVISIBLEViewGONE = 0;

        // 0x6 = item (0x2) | invalidateAll (0x4).
        if ((dirtyFlags & 0x6L) != 0) {



                // A null item leaves the url null and isVideo false, so the icon is hidden and a
                // null url goes to bindImageFromUrl.
                if (item != null) {
                    // read item.url
                    ItemUrl = item.getUrl();
                    // read item.isVideo
                    ItemIsVideo = item.isVideo();
                }
                // read item.isVideo ? View.VISIBLE : View.GONE
                itemIsVideoViewVISIBLEViewGONE = ((ItemIsVideo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0x5 = clickListener (0x1) | invalidateAll (0x4).
        if ((dirtyFlags & 0x5L) != 0) {

            // Example: setItem alone sets 0x2. 0x2 & 0x5 is 0, so the listeners are not
            // reassigned, while 0x2 & 0x6 is nonzero, so the image and the icon are rebound.
            this.imgSelect.setOnClickListener(clickListener);
            this.btnDel.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            BindingAdaptersKt.bindImageFromUrl(this.imgSelect, ItemUrl);
            this.imgIcon.setVisibility(itemIsVideoViewVISIBLEViewGONE);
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

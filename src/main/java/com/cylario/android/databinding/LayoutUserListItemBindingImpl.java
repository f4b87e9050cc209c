/*
 * Concrete binding for an account row. The two setters store a value, mark a bit in mDirtyFlags
 * and request a rebind, and executeBindings applies only the parts whose bits are set. Three views
 * are found through their binding tags and the tag image through its id, all in one four-slot
 * array built in the constructor. No observable fields are watched, so changes reach the views
 * through the setters or invalidateAll.
 */
package com.cylario.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylario.android.BR;
import com.cylario.android.R;

import app.binding.BindingAdaptersKt;

/**
 * Writes the account's nickname and "ID:<id>" and puts the listener on the root row. tagImage
 * (img_tag) is found by id.
 */
public class LayoutUserListItemBindingImpl extends LayoutUserListItemBinding   {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // tagImage is at slot 3. Slots 0–2 are the tagged root and the two text views.
        sViewsWithIds.put(R.id.img_tag, 3);
    }

    public LayoutUserListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public LayoutUserListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[3] comes from the id lookup for img_tag, while slots 0 to 2 come from tags,
        // which is why only those three views have their tags cleared below.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout.setTag(null);
        this.userNameText.setTag(null);
        this.userIdText.setTag(null);
        setRootTag(root);
        // This overwrites the all-ones initial flags with 0x4, which both masks in executeBindings
        // contain, so the first pass sets the texts and the row listener.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids return false, and a value of the wrong type fails the cast with
        // ClassCastException.
        boolean variableSet = true;
        // userBean is the id UserListAdapter passes for the account.
        if (BR.click == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (BR.userBean == variableId) {
            setItem((com.cylario.android.bean.ResultForLogin.DataBean) variable);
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
    public void setItem(@Nullable com.cylario.android.bean.ResultForLogin.DataBean Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // This notifies BR.userBean, the same id that setVariable accepts for the item.
        notifyPropertyChanged(BR.userBean);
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
            // Flags are taken and zeroed in one locked step, so a setter called while binding sets
            // its bit again and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        com.cylario.android.bean.ResultForLogin.DataBean item = mItem;
        java.lang.String ItemNickname = null;
        int ItemId = 0;

        // 0x6 = item (0x2) | invalidateAll (0x4).
        if ((dirtyFlags & 0x6L) != 0) {



                // With a null item the nickname stays null and the id stays 0, and those are the
                // values the two adapters below receive.
                if (item != null) {
                    // read item.nickname
                    ItemNickname = item.getNickname();
                    // read item.id
                    ItemId = item.getId();
                }
        }
        // 0x5 = clickListener (0x1) | invalidateAll (0x4).
        if ((dirtyFlags & 0x5L) != 0) {

            // Example: setClickListener alone sets 0x1. 0x1 & 0x5 is nonzero, so the listener goes
            // on the row, while 0x1 & 0x6 is 0, so the texts are left alone.
            this.rootLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userNameText, ItemNickname);
            // The id is an int and is handed to setTextInt as is; TextViewBindingAdapter.setText
            // only takes text.
            BindingAdaptersKt.setTextInt(this.userIdText, ItemId);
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

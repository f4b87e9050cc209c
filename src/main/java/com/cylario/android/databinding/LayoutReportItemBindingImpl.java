/*
 * Binds one report-reason row. setItem, or setVariable with BR.reportData, stores the item and
 * sets dirty bit 0x1, and the scheduled executeBindings writes the item's title into titleText, or
 * null when no item is set. itemLayout is also the root, so it fills slot 0 and no separate root
 * field is kept. checkMark is only located, through sViewsWithIds, and nothing here writes to it.
 */
package com.cylario.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylario.android.BR;
import com.cylario.android.R;

/**
 * Writes the report reason's title. The tagged root is itemLayout; the check mark is found by id.
 */
public class LayoutReportItemBindingImpl extends LayoutReportItemBinding   {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // checkMark (img_select) is at slot 2. Slots 0–1 are the tagged root and titleText.
        sViewsWithIds.put(R.id.img_select, 2);
    }

    public LayoutReportItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root itemLayout, titleText and checkMark. The count has to cover the
        // highest index put into sViewsWithIds, here 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public LayoutReportItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        // Only the views found by tag have their tags cleared; checkMark is found by id, so it is
        // left as it is.
        this.itemLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone still passes the 0x3 mask in executeBindings, so the title is
                // rewritten from whatever mItem holds.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // reportData is the id ReportAdapter passes for the report item.
        if (BR.reportData == variableId) {
            setItem((com.cylario.android.bean.ReportItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.cylario.android.bean.ReportItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners of this binding learn that reportData changed before the rebind is scheduled.
        notifyPropertyChanged(BR.reportData);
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
            dirtyFlags = mDirtyFlags;
            // Copy and clear under the lock; a setItem racing with this pass sets its bit again
            // and gets a later pass.
            mDirtyFlags = 0;
        }
        com.cylario.android.bean.ReportItem item = mItem;
        java.lang.String ItemTitle = null;

        // 0x3 = item (0x1) | invalidateAll (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                if (item != null) {
                    // read item.title
                    ItemTitle = item.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, ItemTitle);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}

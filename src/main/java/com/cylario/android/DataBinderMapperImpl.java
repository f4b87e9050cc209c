/*
 * Maps layout resource ids to generated binding classes for the Android data binding framework,
 * and maps tag strings and BR indices back again. getDataBinder turns a resource id into a local
 * constant from 1 to 9 through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag before
 * building the matching binding class. getLayoutId runs the other way, from a tag string to a
 * resource id, through InnerLayoutIdLookup, and convertBrIdToString reads InnerBrLookup.
 * collectDependencies hands the framework the base-adapters mapper as well, so layouts unknown
 * here can still be resolved there.
 */
package com.cylario.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cylario.android.databinding.LayoutFragmentMsgItemBindingImpl;
import com.cylario.android.databinding.LayoutIncomeDetailItemBindingImpl;
import com.cylario.android.databinding.LayoutMyWorkItemBindingImpl;
import com.cylario.android.databinding.LayoutMyWorkItemDateBindingImpl;
import com.cylario.android.databinding.LayoutReportItemBindingImpl;
import com.cylario.android.databinding.LayoutSelectPicAddBindingImpl;
import com.cylario.android.databinding.LayoutSelectPicPicBindingImpl;
import com.cylario.android.databinding.LayoutSelectPicVideoBindingImpl;
import com.cylario.android.databinding.LayoutUserListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
   * reads 0 as "not one of these layouts" through its > 0 check.
   */
  public static final int LAYOUT_LAYOUTFRAGMENTMSGITEM = 1;

  public static final int LAYOUT_LAYOUTINCOMEDETAILITEM = 2;

  public static final int LAYOUT_LAYOUTMYWORKITEM = 3;

  public static final int LAYOUT_LAYOUTMYWORKITEMDATE = 4;

  public static final int LAYOUT_LAYOUTREPORTITEM = 5;

  public static final int LAYOUT_LAYOUTSELECTPICADD = 6;

  public static final int LAYOUT_LAYOUTSELECTPICPIC = 7;

  public static final int LAYOUT_LAYOUTSELECTPICVIDEO = 8;

  public static final int LAYOUT_LAYOUTUSERLISTITEM = 9;

  /**
   * Keyed by resource id, with the local constants as values; the static block fills it when the
   * class loads, before any getDataBinder call can read it.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_fragment_msg_item, LAYOUT_LAYOUTFRAGMENTMSGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_income_detail_item, LAYOUT_LAYOUTINCOMEDETAILITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_my_work_item, LAYOUT_LAYOUTMYWORKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_my_work_item_date, LAYOUT_LAYOUTMYWORKITEMDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_report_item, LAYOUT_LAYOUTREPORTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_select_pic_add, LAYOUT_LAYOUTSELECTPICADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_select_pic_pic, LAYOUT_LAYOUTSELECTPICPIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_select_pic_video, LAYOUT_LAYOUTSELECTPICVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_user_list_item, LAYOUT_LAYOUTUSERLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id not in the table gives 0, which skips the whole block and returns null so
    // another mapper can try.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root inflated from a data binding layout carries a tag, so a missing tag on a known
      // layout is an error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTFRAGMENTMSGITEM: {
          // Only the exact "_0" tag is accepted. For example, R.layout.layout_report_item maps to
          // 5, and its tag must equal "layout/layout_report_item_0"; any other tag throws
          // IllegalArgumentException and does not fall through to null.
          if ("layout/layout_fragment_msg_item_0".equals(tag)) {
            return new LayoutFragmentMsgItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fragment_msg_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTINCOMEDETAILITEM: {
          if ("layout/layout_income_detail_item_0".equals(tag)) {
            return new LayoutIncomeDetailItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_income_detail_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMYWORKITEM: {
          if ("layout/layout_my_work_item_0".equals(tag)) {
            return new LayoutMyWorkItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_my_work_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMYWORKITEMDATE: {
          if ("layout/layout_my_work_item_date_0".equals(tag)) {
            return new LayoutMyWorkItemDateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_my_work_item_date is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTREPORTITEM: {
          if ("layout/layout_report_item_0".equals(tag)) {
            return new LayoutReportItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_report_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSELECTPICADD: {
          if ("layout/layout_select_pic_add_0".equals(tag)) {
            return new LayoutSelectPicAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_select_pic_add is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSELECTPICPIC: {
          if ("layout/layout_select_pic_pic_0".equals(tag)) {
            return new LayoutSelectPicPicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_select_pic_pic is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSELECTPICVIDEO: {
          if ("layout/layout_select_pic_video_0".equals(tag)) {
            return new LayoutSelectPicVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_select_pic_video is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTUSERLISTITEM: {
          if ("layout/layout_user_list_item_0".equals(tag)) {
            return new LayoutUserListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_user_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every case
    // above either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The empty-array check comes before views[0] is read, so that read cannot go out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout whose first view has a tag still ends at the
      // null return below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The boxed value is unboxed only when present, so a missing key gives 0 instead of a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for an index with no entry, and that null is returned as is.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The framework also consults this mapper, so layouts and BR ids from the base adapters
    // library resolve as well.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    /**
     * Index 0 holds "_all", the data binding id for a change to every property; the others are the
     * variable names in alphabetical order.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "click");
      sKeys.put(2, "data");
      sKeys.put(3, "date");
      sKeys.put(4, "income");
      sKeys.put(5, "info");
      sKeys.put(6, "msg");
      sKeys.put(7, "reportData");
      sKeys.put(8, "userBean");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder compares against, so a new layout needs
     * a matching entry here, in INTERNAL_LAYOUT_ID_LOOKUP and in the switch.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/layout_fragment_msg_item_0", com.cylario.android.R.layout.layout_fragment_msg_item);
      sKeys.put("layout/layout_income_detail_item_0", com.cylario.android.R.layout.layout_income_detail_item);
      sKeys.put("layout/layout_my_work_item_0", com.cylario.android.R.layout.layout_my_work_item);
      sKeys.put("layout/layout_my_work_item_date_0", com.cylario.android.R.layout.layout_my_work_item_date);
      sKeys.put("layout/layout_report_item_0", com.cylario.android.R.layout.layout_report_item);
      sKeys.put("layout/layout_select_pic_add_0", com.cylario.android.R.layout.layout_select_pic_add);
      sKeys.put("layout/layout_select_pic_pic_0", com.cylario.android.R.layout.layout_select_pic_pic);
      sKeys.put("layout/layout_select_pic_video_0", com.cylario.android.R.layout.layout_select_pic_video);
      sKeys.put("layout/layout_user_list_item_0", com.cylario.android.R.layout.layout_user_list_item);
    }
  }
}

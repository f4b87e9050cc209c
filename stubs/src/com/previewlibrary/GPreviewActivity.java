// Stand-in for GPreview (com.previewlibrary, not served): the preview screen, a ViewPager of
// BasePhotoFragment pages with a dot indicator, fading in and out. It must be declared in the
// manifest. A subclass (opened with GPreviewBuilder.to) may give its own layout in
// setContentLayout(): a FrameLayout root holding a ViewPager, which then shows the pages.
package com.previewlibrary;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;

/**
 * Shows the items from the launching intent's extras as ViewPager pages, one page of the requested
 * fragment class per item, over a row of white dots in which the dot for the selected page is
 * fully opaque and the rest are faded. The start index is clamped into range, so a missing or
 * out-of-range index opens the first or last page. The screen fades in only on first creation, and
 * close(), which back also runs, fades it out once and then finishes with no transition.
 */
public class GPreviewActivity extends AppCompatActivity {
    static final String KEY_DATA = "imagePaths";
    static final String KEY_FRAGMENT = "className";
    static final String KEY_INDEX = "position";
    static final String KEY_SINGLE_FLING = "isSingleFling";
    static final String KEY_FULLSCREEN = "isFullscreen";
    static final String KEY_SINGLE_SHOW = "isShow";
    static final String KEY_DURATION = "duration";
    /** A fixed id (outside aapt's 0x7f range), so the pager's pages come back after recreation. */
    private static final int PAGER_ID = 0x00ff0001;

    private View root;
    private int duration;
    private boolean closing;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<IThumbViewInfo> data = getIntent().getParcelableArrayListExtra(KEY_DATA);
        final int count = data == null ? 0 : data.size();
        Class<? extends BasePhotoFragment> fragmentClass =
                (Class<? extends BasePhotoFragment>) getIntent().getSerializableExtra(KEY_FRAGMENT);
        final Class<? extends BasePhotoFragment> pageClass = fragmentClass != null ? fragmentClass : BasePhotoFragment.class;
        final boolean singleFling = getIntent().getBooleanExtra(KEY_SINGLE_FLING, false);
        duration = getIntent().getIntExtra(KEY_DURATION, 300);
        if (getIntent().getBooleanExtra(KEY_FULLSCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        FrameLayout frame;
        ViewPager viewPager;
        if (setContentLayout() != 0) {
            frame = (FrameLayout) getLayoutInflater().inflate(setContentLayout(), null);
            viewPager = findPager(frame);
        } else {
            frame = new FrameLayout(this);
            frame.setBackgroundColor(Color.BLACK);
            viewPager = new ViewPager(this);
            viewPager.setId(PAGER_ID);
            frame.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return BasePhotoFragment.getInstance(pageClass, data.get(position), singleFling);
            }

            @Override
            public int getCount() {
                return count;
            }
        });

        final LinearLayout dots = new LinearLayout(this);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(this);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            dot.setBackground(circle);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(dot, lp);
        }
        FrameLayout.LayoutParams dotsLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsLp.bottomMargin = size * 4;
        frame.addView(dots, dotsLp);
        boolean showSingle = getIntent().getBooleanExtra(KEY_SINGLE_SHOW, true);
        dots.setVisibility(count > 1 || (count == 1 && showSingle) ? View.VISIBLE : View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(dots, position);
            }
        });
        int start = Math.max(0, Math.min(getIntent().getIntExtra(KEY_INDEX, 0), count - 1));
        viewPager.setCurrentItem(start, false);
        markDot(dots, start);

        setContentView(frame);
        root = frame;
        if (savedInstanceState == null) {
            root.setAlpha(0f);
            root.animate().alpha(1f).setDuration(duration).start();
        }
    }

    /** The layout of a subclass's own preview screen, or 0 for the built-in one. */
    public int setContentLayout() {
        return 0;
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) return pager;
            }
        }
        return null;
    }

    private static void markDot(LinearLayout dots, int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /** Fades the screen out, then finishes it. */
    public void close() {
        if (closing) return;
        closing = true;
        root.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
            finish();
            overridePendingTransition(0, 0);
        }).start();
    }
}

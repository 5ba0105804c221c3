/*
 * Shows a ViewPager's page titles as a row of tabs that scrolls sideways. setViewPager builds one
 * tab per adapter page inside the inner TabStrip, wires each tab's tap to the pager and registers
 * a page listener. Taps and swipes both end in seleccionar, which stores the selected index in the
 * strip, updates each tab's selected state and scrolls the tab into view. The strip draws its
 * underline and dividers from that index and the optional colorizer. setDistributeEvenly and
 * setCustomTabView take effect only when setViewPager runs, since tabs are built only there.
 */
package com.fenvirel.app.parking.g.operador.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title, a tap selects that page, and the selected
 * tab is underlined in the colorizer's indicator colour, with dividers between tabs in its divider
 * colour. The selection follows the pager's page changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives colours by tab position; without a colorizer TabStrip uses fixed default colours.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip mTabStrip;
    private boolean mDistributeEvenly;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the view's width when the tabs are narrower, so
        // evenly distributed tabs share the whole width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Layout inflated for each tab, and the id of its title TextView; 0 means the layout's root is
     * the TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.colorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again rebuilds the row for the new pager; a
        // null pager leaves an empty strip.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) return;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                seleccionar(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter the count is 0, so the loop never touches the null adapter.
        int total = (adapter == null) ? 0 : adapter.getCount();
        for (int i = 0; i < total; i++) {
            View tab;
            TextView titulo;
            if (mTabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // The cast needs the view found by textViewId, or the root when that id is 0, to
                // be a TextView.
                titulo = (TextView) (mTabViewTextViewId != 0 ? tab.findViewById(mTabViewTextViewId) : tab);
            } else {
                titulo = new TextView(getContext());
                titulo.setGravity(Gravity.CENTER);
                titulo.setTypeface(Typeface.DEFAULT_BOLD);
                int padding = dp(16);
                titulo.setPadding(padding, padding, padding, padding);
                tab = titulo;
            }
            titulo.setText(adapter.getPageTitle(i));
            // Inflating with mTabStrip as the parent gives LinearLayout params, which are kept.
            // The plain TextView has none, so it gets wrap-content width and full height.
            LinearLayout.LayoutParams lp = (tab.getLayoutParams() instanceof LinearLayout.LayoutParams)
                    ? (LinearLayout.LayoutParams) tab.getLayoutParams()
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (mDistributeEvenly) {
                // Zero width with weight 1 splits the strip's width equally: three tabs in a 900
                // px strip get 300 px each.
                lp.width = 0;
                lp.weight = 1;
            }
            // The index is copied to a final local so each click listener keeps its own position.
            final int posicion = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(posicion);
                }
            });
            mTabStrip.addView(tab, lp);
        }
        // Marks the pager's current page now, since the listener reports only later changes.
        seleccionar(viewPager.getCurrentItem());
    }

    /**
     * Marks the tab at position as selected (view state and underline) and scrolls it into view.
     */
    private void seleccionar(int position) {
        mTabStrip.seleccionado = position;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // setSelected lets selector drawables and colour lists in the tab's layout show the
            // selected state.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.invalidate();
        View tab = mTabStrip.getChildAt(position);
        // getChildAt returns null for a position with no tab, and then nothing scrolls. Scrolling
        // to the tab's left edge brings it to the start of the visible area, as far as the scroll
        // range allows.
        if (tab != null) smoothScrollTo(tab.getLeft(), 0);
    }

    private int dp(int valor) {
        // Converts dp to rounded pixels: at density 2.0, dp(16) is 32 px.
        return Math.round(valor * getResources().getDisplayMetrics().density);
    }

    /**
     * Row of tabs that draws the selected tab's underline and the dividers.
     */
    private class TabStrip extends LinearLayout {
        TabColorizer colorizer;
        int seleccionado;
        private final Paint pintura = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this lets the strip draw its underline and
            // dividers.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int alto = getHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (i == seleccionado) {
                    pintura.setColor(colorizer != null ? colorizer.getIndicatorColor(i) : 0xFF33B5E5);
                    // The underline is 3 dp tall along the bottom of the selected tab: in a 96 px
                    // strip at density 2.0 it runs from y 90 to 96.
                    canvas.drawRect(tab.getLeft(), alto - dp(3), tab.getRight(), alto, pintura);
                }
                // A divider follows each tab except the last. It is 1 dp wide at the tab's right
                // edge and covers the middle half of the height, from y 24 to 72 in a 96 px strip.
                if (i < getChildCount() - 1) {
                    pintura.setColor(colorizer != null ? colorizer.getDividerColor(i) : 0x20000000);
                    canvas.drawRect(tab.getRight(), alto / 4, tab.getRight() + dp(1), alto * 3 / 4, pintura);
                }
            }
        }
    }
}

/*
 * Shows a set of swipeable tabs. MyFragmentPagerAdapter receives the fragment manager, this
 * activity and the launching intent, so it decides the pages. A SlidingTabLayout then draws one
 * evenly spaced tab per page. Every tab uses the same indicator colour and divider colour,
 * whatever its position.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.fragment.MyFragmentPagerAdapter;
import com.fenvirel.app.parking.g.operador.framework.SlidingTabLayout;

public class PagoActivity extends BaseActionBarActivity {

    private MyFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago);
        configurarActionBarHomeButtonEnable();

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The launching intent goes to the adapter unchanged, so any extras meant for the pages
        // must be set by the caller.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this, getIntent());
        viewPager.setAdapter(pagerAdapter);

        SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingtabs);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabView(R.layout.layout_tab_view, 0);
        // Both methods ignore position, so every tab gets the same blue indicator and white
        // divider.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.azul);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.md_white_1000);
            }
        });

        // The pager is connected last, after the tab layout, spacing and colours are configured.
        slidingTabLayout.setViewPager(viewPager);
    }
}

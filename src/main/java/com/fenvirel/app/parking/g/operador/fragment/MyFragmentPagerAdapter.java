/*
 * Feeds a view pager with two tabs. Position 0 builds today's payments fragment and position 1 the
 * month's collection fragment, each from the context given to the constructor. Both the page count
 * and the tab titles come from one title array, so positions follow its order.
 */
package com.fenvirel.app.parking.g.operador.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Positions index into TabTitles, so these values must match the order of its entries.
     */
    public static final int PAGOS_HOY = 0;
    public static final int RECAUDO_MES = 1;

    private static final String TAG = MyFragmentPagerAdapter.class.getSimpleName();

    private String TabTitles[] = new String[] { "PAGOS HOY", "RECAUDO MES" };

    private PagosHoyFragment pagosHoyFragment;
    private RecaudoMesFragment recaudoMesFragment;
    private Context mContext;
    private Intent intent;

    public MyFragmentPagerAdapter(FragmentManager fm, Context context, Intent intent) {
        super(fm);
        this.mContext = context;
        this.intent = intent;
    }


    @Override
    public int getCount() {
        return TabTitles.length;
    }


    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet. A
        // new instance is built each such time, and the field keeps the latest one.
        switch (position) {
            case PAGOS_HOY:
                this.pagosHoyFragment = PagosHoyFragment.newInstance(mContext);
                return pagosHoyFragment;
            case RECAUDO_MES:
                recaudoMesFragment = RecaudoMesFragment.newInstance(mContext);
                return recaudoMesFragment;
            default:
                this.pagosHoyFragment = PagosHoyFragment.newInstance(mContext);
                return pagosHoyFragment;
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return TabTitles[position];
    }

}

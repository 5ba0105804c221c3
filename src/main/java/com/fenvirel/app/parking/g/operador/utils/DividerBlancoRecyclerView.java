/*
 * Adds a strip of alto pixels below every row and paints it white, so the rows are split by white
 * lines across the list's inner width. getItemOffsets reserves the strip and onDraw fills it, so
 * the two must use the same height.
 */
package com.fenvirel.app.parking.g.operador.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration that draws a white line of the given height (in dp) below each row.
 */
public class DividerBlancoRecyclerView extends RecyclerView.ItemDecoration {

    private final int alto;
    private final Paint pintura = new Paint();

    public DividerBlancoRecyclerView(Context context, int altoDp) {
        // Converts dp to pixels, rounded and at least 1. For example, 1 dp at density 2.625 gives
        // 3 px, and 0 dp still gives 1 px.
        this.alto = Math.max(1, Math.round(altoDp * context.getResources().getDisplayMetrics().density));
        pintura.setColor(Color.WHITE);
        pintura.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves the strip only below each item, so the line sits in its own gap instead of over
        // the next row.
        outRect.set(0, 0, 0, alto);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans from the list's left padding to its right padding, not the full view
        // width.
        int izquierda = parent.getPaddingLeft();
        int derecha = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited, so the work grows with the number of visible rows,
        // not with the adapter's size.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View hijo = parent.getChildAt(i);
            // The strip starts below the child's bottom margin, where the offset added by
            // getItemOffsets begins.
            int arriba = hijo.getBottom() + ((RecyclerView.LayoutParams) hijo.getLayoutParams()).bottomMargin;
            c.drawRect(izquierda, arriba, derecha, arriba + alto, pintura);
        }
    }
}

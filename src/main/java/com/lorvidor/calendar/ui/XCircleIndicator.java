/*
 * Draws pageCount circles in a centred row sized from the view's height, filled for currentPage
 * and outlined for the rest. Both setters call invalidate so the next draw shows the change. A
 * currentPage outside 0 to pageCount-1 leaves every dot outlined.
 */
package com.lorvidor.calendar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page, centred; the current page's dot is filled. */
public class XCircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;

    public XCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
    }

    public void setPageCount(int count, int current) {
        pageCount = count;
        currentPage = current;
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height, and centres are three radii apart, leaving one
        // radius of gap between dots. For example, height 40 gives radius 10 and step 30. With 3
        // pages and width 200, x = (200 - 60) / 2 = 70, giving centres 70, 100 and 130, balanced
        // about 100.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (pageCount - 1)) / 2;
        for (int i = 0; i < pageCount; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}

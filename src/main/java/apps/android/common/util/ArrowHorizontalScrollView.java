/*
 * Draws arrow bitmaps over a horizontal scroll view to show that content continues to the left or
 * right of the visible area. Each draw reads the scroll offset, range and width, decides for each
 * side whether more than 40 pixels remain, then decodes and draws the matching bitmap 20 pixels
 * from the top.
 */
package apps.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import apps.android.dita.R;

/**
 * @class ArrowHorizontalScrollView
 * @brief スクロール表示位置に合わせて、左右の端にスクロール可能を示す矢印を表示する HorizontalScrollView
 */

public class ArrowHorizontalScrollView extends HorizontalScrollView {

    protected final static int borderWidth = 0;


    public ArrowHorizontalScrollView(Context context) {
        super(context);
    }


    public ArrowHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ArrowHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // An arrow appears only when more than 40 pixels can still be scrolled on its side;
        // exactly 40 hides it.
        final int arrowAreaWidth  = 40;
        final int arrowAreaHeight = 20;
        
        final int currentScrollX      = computeHorizontalScrollOffset();
        final int maxScrollX          = computeHorizontalScrollRange();
        final int viewWidth           = getWidth();
        
        // Pixels still hidden on the right, e.g. range 1000, width 400 and offset 100 leave 500,
        // so the right arrow shows, while offset 580 leaves 20 and hides it.
        final int restScrollRightSize = maxScrollX - (viewWidth + currentScrollX);
        
        //
        // ペイント変数
        //
        Paint borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.productListTableUnderLine));
        borderPaint.setStrokeWidth(borderWidth);
        
        
        /// 左へスクロール可能なら表示 ///
        if( arrowAreaWidth < currentScrollX ) {
            // 左端に左向きの矢印を表示する
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.decoview_catalog_link_left);
            
            // The canvas is in content coordinates, so drawing at the scroll offset keeps the
            // arrow at the visible left edge.
            canvas.drawBitmap(
                    bmp,
                    (float) currentScrollX,
                    (float) arrowAreaHeight,
                    null);
            // A hardware canvas only records the bitmap and draws it later
            if (!canvas.isHardwareAccelerated()) {
                bmp.recycle();
            }
            bmp = null;
        }
        
        /// 右へスクロール可能なら表示 ///
        if( arrowAreaWidth < restScrollRightSize ) {
            // 右端に右向きの矢印を表示する
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.decoview_catalog_link_right);
            
            // Subtracting the bitmap width from the visible right edge (offset plus width) lines
            // up the arrow's right side with that edge.
            canvas.drawBitmap(
                    bmp,
                    (float) (viewWidth + currentScrollX - bmp.getWidth()),
                    (float) arrowAreaHeight,
                    null);
            // A hardware canvas only records the bitmap and draws it later
            if (!canvas.isHardwareAccelerated()) {
                bmp.recycle();
            }
            bmp = null;
        }
    }

}

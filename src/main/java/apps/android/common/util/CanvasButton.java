/*
 * Draws a bold white label over the normal button, rotated 18 degrees so it rises to the right,
 * with size and offsets scaled by a factor passed along with the text.
 */
package apps.android.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * @class CanvasButton
 * @brief Canvasに斜めになった白文字を表示するボタン
 */
public class CanvasButton extends Button {

    private String canvasText = "";
    private float layoutDpBase;

    public CanvasButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CanvasButton(Context context) {
        super(context);
    }

    
    /**
     * 描画処理
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Paint p = new Paint();
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        p.setTypeface(Typeface.DEFAULT_BOLD);

        // 表示文字実サイズを設定
        p.setTextSize(15 * layoutDpBase);
        p.setColor(Color.WHITE);

        float angle = -18F;                 // 回転角指定。マイナスにすることで右肩上がりにできる。
        // The baseline sits 5 scaled units above the bottom, e.g. height 60 and factor 1.5 give
        // 52.5, with text size 22.5.
        float baseY = getHeight() - 5 * layoutDpBase;

        // Rotating after super.onDraw leaves the regular button drawing untouched and tilts only
        // the label.
        canvas.rotate(angle, 0, 0);                     // 原点を中心に回転

        canvas.drawText(canvasText, (getLeft() + getWidth() - p.measureText(canvasText)) / 2 + 4 * layoutDpBase, baseY, p);
    }
    
    /**
     * 表示文字テキストの設定を行う
     * @param text 表示文字列
     * @param dpBase 表示サイズの基準倍率
     */
    public void setCanvasText(String text, float dpBase) {
        // Until this is called the text is empty and the factor 0, so the text size is 0 and
        // nothing shows.
        canvasText = text;
        layoutDpBase = dpBase;
        return;
    }
}

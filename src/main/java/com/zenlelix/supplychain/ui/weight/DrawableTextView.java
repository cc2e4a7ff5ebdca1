/*
 * Text view that draws up to four drawables around its text, each at its own set size, and centres
 * the text and drawables as one block. Slots 0 to 3 sit left, top, right and bottom of the text.
 * They are filled from styled attributes in the constructor or through setDrawable. onDraw first
 * shifts the canvas in translateContent, then lets the base class draw the text, then places each
 * drawable from the view centre, the measured text width and the font height.
 */
package com.zenlelix.supplychain.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zenlelix.supplychain.ui.R;

public class DrawableTextView extends AppCompatTextView {

    /**
     * The three arrays share slot indices: 0 left, 1 top, 2 right, 3 bottom.
     */
    private Drawable[] drawables;
    private int[] drawableWidths;
    private int[] drawableHeights;

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawables = new Drawable[4];
        drawableWidths = new int[4];
        drawableHeights = new int[4];
        // Centred gravity is needed because onDraw places the drawables on the assumption that the
        // text sits at the view centre.
        setGravity(Gravity.CENTER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        // Indices into R.styleable.DrawableTextView must follow that array's order. A missing
        // size reads as 0, which leaves that drawable with empty bounds.
        drawables[0] = typedArray.getDrawable(3);
        drawables[1] = typedArray.getDrawable(9);
        drawables[2] = typedArray.getDrawable(6);
        drawables[3] = typedArray.getDrawable(0);
        drawableWidths[0] = typedArray.getDimensionPixelSize(5, 0);
        drawableWidths[1] = typedArray.getDimensionPixelSize(11, 0);
        drawableWidths[2] = typedArray.getDimensionPixelSize(8, 0);
        drawableWidths[3] = typedArray.getDimensionPixelSize(2, 0);
        drawableHeights[0] = typedArray.getDimensionPixelSize(4, 0);
        drawableHeights[1] = typedArray.getDimensionPixelSize(10, 0);
        drawableHeights[2] = typedArray.getDimensionPixelSize(7, 0);
        drawableHeights[3] = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();
    }

    public void setDrawable(int drawableId, Drawable drawable, int w, int h) {
        // drawableId must be a slot from 0 to 3, and any other value throws
        // ArrayIndexOutOfBoundsException. A null drawable empties the slot.
        drawables[drawableId] = drawable;
        drawableWidths[drawableId] = w;
        drawableHeights[drawableId] = h;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The compound drawable padding is used as the gap between the text and each drawable, and
        // also feeds the shift.
        int dp = getCompoundDrawablePadding();
        // The shift is applied before super.onDraw and never undone, so the text and the drawables
        // move together.
        translateContent(canvas, dp);
        super.onDraw(canvas);
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        // The hint is measured when the text is empty, so the side drawables sit next to whatever
        // text is visible.
        CharSequence shownText = getText().toString().isEmpty() ? getHint() : getText();
        float textWidth = getPaint().measureText(shownText == null ? "" : shownText.toString());
        float halfTextWidth = textWidth / 2;

        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float textBaseLineToCenterLine = (fontMetrics.descent - fontMetrics.ascent) / 2;

        if (drawables[0] != null) {
            // Worked example: a 300 px wide view with no padding, text 100 wide, a gap of 10 and a
            // left drawable 40 wide. centerX is 150, so the drawable spans 50 to 90 and the text
            // 100 to 200. The shift dx of 25 moves them to 75–115 and 125–225, which is centred on
            // 150.
            int left = (int) (centerX - dp - halfTextWidth - drawableWidths[0]);
            int top = (int) (centerY - drawableHeights[0] / 2);
            int right = left + drawableWidths[0];
            int bottom = top + drawableHeights[0];
            drawables[0].setBounds(left, top, right, bottom);
            canvas.save();
            drawables[0].draw(canvas);
            canvas.restore();
        }

        if (drawables[2] != null) {
            int left = (int) (centerX + halfTextWidth + dp);
            int top = (int) (centerY - drawableHeights[2] / 2);
            int right = left + drawableWidths[2];
            int bottom = top + drawableHeights[2];
            drawables[2].setBounds(left, top, right, bottom);
            canvas.save();
            drawables[2].draw(canvas);
            canvas.restore();
        }

        if (drawables[1] != null) {
            int left = (int) (centerX - drawableWidths[1] / 2);
            // The top drawable grows upward: top holds its lower edge and bottom = top - height
            // its upper edge. That is why setBounds takes them swapped.
            int top = (int) (centerY - textBaseLineToCenterLine - dp);
            int right = left + drawableWidths[1];
            int bottom = top - drawableHeights[1];
            drawables[1].setBounds(left, bottom, right, top);
            canvas.save();
            drawables[1].draw(canvas);
            canvas.restore();
        }

        if (drawables[3] != null) {
            int left = (int) (centerX - drawableWidths[3] / 2);
            int top = (int) (centerY + textBaseLineToCenterLine + dp);
            int right = left + drawableWidths[3];
            int bottom = top + drawableHeights[3];
            drawables[3].setBounds(left, top, right, bottom);
            canvas.save();
            drawables[3].draw(canvas);
            canvas.restore();
        }
    }

    // Shifts the canvas so that text and drawables are centred together
    private void translateContent(Canvas canvas, int dp) {

        int dx;
        int dy;

        if (drawables[0] != null && drawables[2] != null) {
            // With drawables on both sides, only half their width difference shifts the content.
            // For example, widths 40 and 20 give dx 10, and the gaps cancel out.
            dx = (drawableWidths[0] - drawableWidths[2]) / 2;
        } else if (drawables[0] != null) {
            dx = (drawableWidths[0] + dp) / 2;
        } else if (drawables[2] != null) {
            dx = -(drawableWidths[2] + dp) / 2;
        } else {
            dx = 0;
        }

        if (drawables[1] != null && drawables[3] != null) {
            // The same rule applies vertically: a drawable above alone pushes the content down by
            // half its height plus the gap.
            dy = (drawableHeights[1] - drawableHeights[3]) / 2;
        } else if (drawables[1] != null) {
            dy = (drawableHeights[1] + dp) / 2;
        } else if (drawables[3] != null) {
            dy = -(drawableHeights[3] + dp) / 2;
        } else {
            dy = 0;
        }

        canvas.translate(dx, dy);
    }

}

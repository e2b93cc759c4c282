/*
 * Extends GridLayout and rewrites each child's layout params before every measure pass. Columns
 * split the width evenly with a fixed gap between them, and cells can be made as tall as the first
 * cell is wide. Gaps come from XML attributes in pixels or from setSize in dp, with -1 meaning
 * unset. onMeasure calls layout() before the GridLayout measure, so the new params take effect in
 * the same pass.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class FitGridLayout extends GridLayout {

    /**
     * The row gap; -1 falls back to the column gap.
     */
    private int mRowMargin = -1;
    /**
     * The column gap; -1 means no gap.
     */
    private int mColMargin = -1;
    private boolean mIsSquare = false;

    public FitGridLayout(Context context) {
        super(context);
        init();
    }

    public FitGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FitGridLayout);
        // The styleable is read by index: 0 is the column gap, 1 the row gap, 2 the square flag.
        mColMargin = ta.getDimensionPixelSize(0, -1);
        mRowMargin = ta.getDimensionPixelSize(1, -1);
        mIsSquare = ta.getBoolean(2, false);
        ta.recycle();

        init();
    }

    private void init() {

    }

    private void layout(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int colCount = this.getColumnCount();
        // Example: width 1000, 3 columns, gap 12 gives cellSize 333, spaceSize 24, spaceCellSize
        // 8. The first two cells are 325 wide and the last is 1000-666-8 = 326, so
        // 325+12+325+12+326 = 1000.
        int cellSize = width / colCount;
        int colMargin = mColMargin != -1 ? mColMargin : 0;
        int spaceSize = (colCount - 1) * colMargin;
        int spaceCellSize = spaceSize / colCount;

        int col = 0;
        // width of the first child, used as height of every child when square
        int shareSize = -1;

        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            LayoutParams param = (LayoutParams) child.getLayoutParams();

            // col is the child's 1-based place in its row, with 0 for the last column. With 3
            // columns, i = 0, 1, 2 give col 1, 2, 0.
            col = (i + 1) % colCount;

            // Only the first column gets no left margin, so gaps fall only between columns.
            if (col != 1) {
                param.leftMargin = colMargin;
            } else {
                param.leftMargin = 0;
            }

            // Children after the first row get a top gap; first-row children get none.
            if (i + 1 > colCount) {
                if (mRowMargin != -1) {
                    param.topMargin = mRowMargin;
                } else {
                    param.topMargin = colMargin;
                }
            } else {
                param.topMargin = 0;
            }

            int itemSize;
            if (col == 0) {
                // The last column takes the leftover from integer division, so the row fills the
                // width exactly.
                itemSize = width - (cellSize * (colCount - 1)) - spaceCellSize;
            } else {
                itemSize = cellSize - spaceCellSize;
            }

            // The first child's width is kept and reused as the height of every square cell.
            if (shareSize == -1) {
                shareSize = itemSize;
            }

            param.width = itemSize;

            // When not square, the child keeps its own height.
            if (mIsSquare) {
                param.height = shareSize;
            }

            child.setLayoutParams(param);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layout(widthMeasureSpec, heightMeasureSpec);
        // layout() must run before super, or the measure would use the previous widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Values are in dp; -1 leaves that gap unchanged. Nothing is invalidated here, so the change
     * shows at the next measure.
     */
    public void setSize(float colMargin, float rowMargin, boolean isSquare) {
        if (colMargin != -1) {
            mColMargin = Utils.getPixelFormDp(getContext(), colMargin);
        }

        if (rowMargin != -1) {
            mRowMargin = Utils.getPixelFormDp(getContext(), rowMargin);
        }

        mIsSquare = isSquare;
    }
}

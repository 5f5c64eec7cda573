/*
 * Lays out the 3×3 grid of dot images for a pattern lock and pairs it with a GestureDrawline that
 * handles touch and line drawing. The constructor sizes each cell from the screen width.
 * createCells then adds nine ImageViews and records each cell's hit rectangle as a PointView
 * tagged 1 to 9. The same list is shared with GestureDrawline, so hit testing there matches where
 * the dots are laid out here. setParentView must be called to put both views into a parent.
 * Results reach the caller through the listener or the Handler passed to the constructor.
 */
package com.branelio.ccjrb.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.a.PointView;
import com.branelio.ccjrb.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class GestureContentView extends ViewGroup {
    private int screenSize[] = null;
    private Context context = null;
    private List<PointView> cells = null; //存放包含一个手势界面里面所有的点
    private int cellSize = 0; //每个点的宽高
    private GestureDrawline drawView = null; // 封装了手势处理及路线绘制
    private boolean sendToHandler; // 是否通过Handler发送结果
    private Handler handler; // 线程通信Handler
    /**
     * Each dot is inset by cellSize/marginDivisor on every side; with 320 px cells that is 53 px,
     * leaving a 214 px square.
     */
    private int marginDivisor = 6;

    public GestureContentView(Context context, boolean sendToHandler, String expectedPath,
                              GestureDrawline.OnPatternListener onPatternListener) {
        super(context);
        screenSize = AppInfo.getScreenSize(context);
        // Three equal columns across the screen width minus 60 px on each side; for example, a
        // width of 1080 gives (1080-120)/3 = 320 px per cell.
        cellSize = (screenSize[0] - 60 * 2) / 3;
        cells = new ArrayList<PointView>();
        this.context = context;
        this.sendToHandler = sendToHandler;
        createCells();
        drawView = new GestureDrawline(context, cells,
                sendToHandler, expectedPath, onPatternListener);
    }

    public GestureContentView(Context context, boolean sendToHandler, Handler handler,
                              GestureDrawline.OnPatternListener onPatternListener) {
        super(context);
        screenSize = AppInfo.getScreenSize(context);
        cellSize = (screenSize[0] - 60 * 2) / 3;
        cells = new ArrayList<PointView>();
        this.context = context;
        this.sendToHandler = sendToHandler;
        this.handler = handler;
        createCells();
        drawView = new GestureDrawline(context, cells,
                sendToHandler, handler, onPatternListener);
    }

    /**
     * 创建九宫格界面.
     */
    private void createCells() {
        ImageView cellImageView = null;
        for (int i = 0; i < 9; i++) {
            cellImageView = new ImageView(context);
            cellImageView.setBackgroundResource(R.drawable.unselected);
            addView(cellImageView);
            this.invalidate();

            // Cell i maps to row i/3 and column i%3 and gets tag i+1, so tags run 1–3 on the top
            // row and 7–9 on the bottom. For example, i=4 is row 1, column 1, tag 5; with 320 px
            // cells its rectangle spans 373 to 587 on both axes.
            int row = i / 3;
            int col = i % 3;
            int leftX = col * cellSize + cellSize / marginDivisor;
            int topY = row * cellSize + cellSize / marginDivisor;
            int rightX = col * cellSize + cellSize - cellSize / marginDivisor;
            int bottomY = row * cellSize + cellSize - cellSize / marginDivisor;
            PointView pointView = new PointView(leftX, rightX, topY,
                    bottomY, cellImageView, i + 1);
            cells.add(pointView);
        }
    }

    /**
     * 设置界面の大小
     */
    public void setParentView(ViewGroup parentView) {
        // Both views get a square of screen width minus 20 px, for example 1060×1060 on a 1080 px
        // screen; the grid itself spans only 3×cellSize from the top-left corner.
        int width = screenSize[0] - 20;
        LayoutParams layoutParams = new LayoutParams(width, width);
        this.setLayoutParams(layoutParams);
        drawView.setLayoutParams(layoutParams);
        // drawView is added first, so the dots are drawn above the lines. Neither this group nor
        // its non-clickable ImageViews consume touches, so events fall through to drawView.
        parentView.addView(drawView);
        parentView.addView(this);
    }

    /**
     * 设置点的位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats createCells' arithmetic so each child sits exactly in the rectangle its
        // PointView uses for hit testing; changing one formula without the other makes touches
        // miss the drawn dots.
        for (int i = 0; i < this.getChildCount(); i++) {
            int row = i / 3;
            int col = i % 3;
            View childView = this.getChildAt(i);
            childView.layout(col * cellSize + cellSize / marginDivisor,
                    row * cellSize + cellSize / marginDivisor, col * cellSize
                            + cellSize - cellSize / marginDivisor, row * cellSize
                            + cellSize - cellSize / marginDivisor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < this.getChildCount(); i++) {
            // Children get the parent's own measure specs; their final bounds are fixed in
            // onLayout, not by measurement.
            this.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 清空手势设置
     */
    public void clearAfterDelay(long delayMillis) {
        drawView.clearAfterDelay(delayMillis);
    }
}

/*
 * Tracks a finger across the nine PointView cells, draws the connecting lines into an off-screen
 * bitmap and reports the touched tags as a string such as "1235". Down and move events set touched
 * cells to state 1, append their tags to pathBuilder and record each joined pair in segments. A
 * move that jumps over a middle cell listed in crossLinks also joins that cell. ACTION_UP delivers
 * the path either to a Handler as message what=0 or to OnPatternListener. clearAfterDelay freezes
 * input and sets joined cells to state 2; ResetTask later clears the path, lines and states and
 * re-enables touch.
 */
package com.branelio.ccjrb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.branelio.ccjrb.R;
import com.branelio.ccjrb.a.PointView;
import com.branelio.ccjrb.util.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestureDrawline extends View {

    private List<PointView> cells = null; // 传入的list 点阵数据
    /**
     * Off-screen square layer, screen width on each side, that all lines are drawn into through
     * canvas; onDraw only copies it to the screen.
     */
    private Bitmap bitmap = null;
    private Canvas canvas = null;
    private Paint paint = null;
    private int lastX;
    private int lastY;
    /**
     * Committed lines in order; redrawSegments replays them after each wipe so the loose line to
     * the finger can be erased on every move.
     */
    private List<Pair<PointView, PointView>> segments; // 连线的线段数据
    private PointView currentCell; // 当前包含手势点的矩形
    /**
     * Maps a "low,high" key of two tags at opposite ends of a row, column or diagonal to the cell
     * between them, for example "1,9" to 5.
     */
    private Map<String, PointView> crossLinks; // 地图
    private boolean touchable = true; // 手势是否能用
    private int[] screenSize;
    private OnPatternListener onPatternListener = null; // 传给外部用来接收手势结果接口
    private boolean sendToHandler;
    private Handler handler;
    private StringBuilder pathBuilder;
    private String expectedPath;

    /**
     * Handler form: expectedPath stays null here.
     */
    public GestureDrawline(Context context, List<PointView> cells,
                           boolean sendToHandler, Handler handler, OnPatternListener onPatternListener) {
        super(context);
        screenSize = AppInfo.getScreenSize(context);
        paint = new Paint(Paint.DITHER_FLAG);
        bitmap = Bitmap.createBitmap(screenSize[0], screenSize[0], Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(getResources().getColor(R.color.yellow));
        paint.setAntiAlias(true);
        this.cells = cells;
        segments = new ArrayList<Pair<PointView, PointView>>();
        // Must run after cells is assigned, because findCellById searches that list.
        initCrossLinks();
        this.onPatternListener = onPatternListener;
        this.sendToHandler = sendToHandler;
        pathBuilder = new StringBuilder();
        this.handler = handler;
    }

    /**
     * expectedPath form: handler stays null, so ACTION_UP always goes to onPatternListener.
     */
    public GestureDrawline(Context context, List<PointView> cells,
                           boolean sendToHandler, String expectedPath,
                           OnPatternListener onPatternListener) {
        super(context);
        screenSize = AppInfo.getScreenSize(context);
        paint = new Paint(Paint.DITHER_FLAG);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(screenSize[0], screenSize[0],
                    Bitmap.Config.ARGB_8888);
        }
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(getResources().getColor(R.color.yellow));
        paint.setAntiAlias(true);
        this.cells = cells;
        segments = new ArrayList<Pair<PointView, PointView>>();
        initCrossLinks();
        this.onPatternListener = onPatternListener;
        this.sendToHandler = sendToHandler;
        pathBuilder = new StringBuilder();
        this.expectedPath = expectedPath;
    }

    private void initCrossLinks() {
        crossLinks = new HashMap<String, PointView>();
        crossLinks.put("1,3", findCellById(2));
        crossLinks.put("1,7", findCellById(4));
        crossLinks.put("1,9", findCellById(5));
        crossLinks.put("2,8", findCellById(5));
        crossLinks.put("3,7", findCellById(5));
        crossLinks.put("3,9", findCellById(6));
        crossLinks.put("4,6", findCellById(5));
        crossLinks.put("7,9", findCellById(8));
    }

    /**
     * Linear search by tag; returns null when no cell carries it, which would put a null value
     * into crossLinks.
     */
    private PointView findCellById(int tag) {
        for (PointView cell : cells) {
            if (cell.getTag() == tag) {
                return cell;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touchable is false (between clearAfterDelay and ResetTask), events are ignored but
        // still consumed, since true is returned.
        if (touchable) {
            paint.setColor(getResources().getColor(R.color.yellow));
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    // A touch-down outside every cell leaves currentCell null; the first cell
                    // reached by a later move then starts the path.
                    currentCell = findCellAt(lastX, lastY);
                    if (currentCell != null) {
                        currentCell.setState(1);
                        pathBuilder.append(currentCell.getTag());

                    }
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: { //滑动(因设置圆之外的区域实际上也属于该圆，因此会产生连惯效果)
                    // Wipes the bitmap and replays committed segments, erasing the previous move's
                    // loose line before the new one is drawn.
                    redrawSegments();
                    PointView touchCell = findCellAt((int) event.getX(), (int) event.getY());
                    if (currentCell == null && touchCell == null) {
                        // do nothing
                    } else {
                        if (currentCell == null) {
                            currentCell = touchCell;
                            currentCell.setState(1);
                            pathBuilder.append(currentCell.getTag());

                        }
                        // The finger is outside all cells, on the current cell or on an already
                        // selected one. Only a loose line from the current centre to the finger is
                        // drawn and nothing is committed, so revisiting a cell never adds its tag
                        // again.
                        if (touchCell == null || currentCell.equals(touchCell)
                                || 1 == touchCell.getState()) {
                            canvas.drawLine(currentCell.getCenterX(),
                                    currentCell.getCenterY(), event.getX(), event.getY(), paint);
                        } else {
                            // Entering a new cell commits a centre-to-centre line and selects that
                            // cell.
                            canvas.drawLine(currentCell.getCenterX(),
                                    currentCell.getCenterY(), touchCell.getCenterX(),
                                    touchCell.getCenterY(), paint);
                            touchCell.setState(1);
                            PointView crossLink = findCrossLink(currentCell, touchCell);
                            // Links directly when no cell lies between, or the middle cell is
                            // already selected. For example, with path "1", moving onto 3 while 2
                            // is free records segments (1,2) and (2,3), giving path "123".
                            if (crossLink == null || 1 == crossLink.getState()) {
                                Pair<PointView, PointView> line = new Pair<PointView, PointView>(currentCell, touchCell);
                                segments.add(line);
                                pathBuilder.append(touchCell.getTag());
                                currentCell = touchCell;

                            } else {
                                Pair<PointView, PointView> line = new Pair<PointView, PointView>(currentCell, crossLink);
                                segments.add(line);
                                pathBuilder.append(crossLink.getTag());
                                line = new Pair<PointView, PointView>(crossLink, touchCell);
                                segments.add(line);
                                pathBuilder.append(touchCell.getTag());


                                crossLink.setState(1);
                                currentCell = touchCell;
                            }
                        }
                        invalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // The Handler wins when sendToHandler is set and a handler exists; otherwise
                    // onPatternListener must be non-null.
                    if (sendToHandler && handler != null) {// 未传入Handler时交给监听器
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = pathBuilder.toString();
                        // The path is not cleared on delivery, so the next gesture appends to it
                        // until ResetTask replaces pathBuilder; callers need clearAfterDelay after
                        // each result.
                        handler.sendMessage(msg);

                    } else {
                        onPatternListener.onPatternComplete(pathBuilder.toString());
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public void clearAfterDelay(long delayMillis) {
        // With a positive delay, touch is disabled and joined cells are set to state 2 until the
        // reset; with 0 or less, the reset is only posted, with no highlight.
        if (delayMillis > 0) {
            touchable = false;
            highlightSegments();
        }
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread, normally the main thread that invalidate needs.
        new Handler().postDelayed(new ResetTask(), delayMillis);
    }

    class ResetTask implements Runnable {
        @Override
        public void run() {
            // With segments empty, redrawSegments leaves the bitmap fully transparent.
            pathBuilder = new StringBuilder();
            segments.clear();
            redrawSegments();
            for (PointView cell : cells) {
                cell.setState(0);
            }
            invalidate();
            touchable = true;
        }
    }

    /**
     * Half-open rectangle test where the first match wins; points in the insets between dots
     * return null, for example x=40 with 320 px cells and 53 px insets.
     */
    private PointView findCellAt(int x, int y) {
        for (PointView cell : cells) {
            int leftX = cell.getLeftX();
            int rightX = cell.getRightX();
            if (x >= leftX && x < rightX) {
                int topY = cell.getTopY();
                int bottomY = cell.getBottomY();
                if (y >= topY && y < bottomY) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Orders the tags so either direction builds the same key: 9→1 and 1→9 both look up "1,9".
     */
    private PointView findCrossLink(PointView currentCell, PointView touchCell) {
        int start = currentCell.getTag();
        int end = touchCell.getTag();
        String key;
        if (start < end) {
            key = start + "," + end;
        } else {
            key = end + "," + start;
        }
        return crossLinks.get(key);
    }

    private void redrawSegments() {
        // CLEAR mode sets every pixel to transparent instead of painting over them.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Pair<PointView, PointView> line : segments) {
            canvas.drawLine(line.first.getCenterX(),
                    line.first.getCenterY(), line.second.getCenterX(),
                    line.second.getCenterY(), paint);
        }
    }

    private void highlightSegments() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Pair<PointView, PointView> line : segments) {
            // Only cells that end a segment get state 2, so a lone touched cell with no line keeps
            // state 1.
            line.first.setState(2);
            line.second.setState(2);
            canvas.drawLine(line.first.getCenterX(),
                    line.first.getCenterY(), line.second.getCenterX(),
                    line.second.getCenterY(), paint);
        }
        invalidate();
    }

    /**
     * Receives the tag string of a finished gesture, for example "14789"; it is an empty string
     * when the gesture touched no cell.
     */
    public interface OnPatternListener {
        public void onPatternComplete(String path);
    }
}

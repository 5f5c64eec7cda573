/*
 * Draws a small read-only 3×3 preview of a pattern. setPath stores a string of tags; each cell
 * whose number 1–9 appears anywhere in it is drawn with the selected drawable, and the others with
 * the normal one. Icon size and spacing come from the selected drawable's intrinsic size, and
 * onMeasure reports the size of the whole grid.
 */
package com.branelio.ccjrb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.branelio.ccjrb.R;

/**
 * 显示手势路径的九宫格指示器
 */
public class LockIndicator extends View{
	
	private int rows = 3, columns = 3 ; 
	private int iconWidth = 40, iconHeight= 40 ;
	private int spacingX = 5, spacingY = 5 ;
	private Paint paint = null ;
	private int strokeWidth = 3;
	
	private Drawable normalDrawable = null ;
	private Drawable selectedDrawable = null ;
	
	private String path ;
	
	public LockIndicator(Context context) {
		this(context, null);
	}
	
	public LockIndicator(Context context, AttributeSet attrs) {
		super(context,attrs , 0 );
		paint = new Paint() ;
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		
		normalDrawable = getResources().getDrawable(R.drawable.gesturecirlewhitesmall);
		selectedDrawable = getResources().getDrawable(R.drawable.gesturecirlebrownsmall);
		
		if(selectedDrawable != null) {
			iconWidth = selectedDrawable.getIntrinsicWidth();
			iconHeight = selectedDrawable.getIntrinsicHeight();
			// The gap between icons is a quarter of the icon: 40 px icons get 10 px gaps, making a
			// 3×40+2×10 = 140 px square.
			spacingX = iconWidth / 4;
			spacingY = iconHeight / 4;
			selectedDrawable.setBounds(0, 0, iconWidth, iconHeight);
			normalDrawable.setBounds(0, 0, iconWidth, iconHeight);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if( selectedDrawable != null && normalDrawable != null ) {
			for (int i = 0 ; i < rows ; ++i){
				for (int j = 0; j < columns ; ++j) {
					paint.setColor(Color.BLACK);
					// Offsets grow with the index, for example j=2 with 40 px icons and 10 px
					// spacing gives left = 100.
					int left = j * iconHeight + j * spacingY ;
					int top = i * iconWidth + i * spacingX ;
					
					// save and restore undo the translate, so each cell is offset from the origin
					// rather than from the previous cell.
					canvas.save();
					canvas.translate(left, top);
					// Numbers cells row by row from 1, the same order as the gesture grid's tags;
					// for example, i=1, j=0 gives 4.
					String cellNumber = String.valueOf(j+1 + i*columns) ;
					if( !TextUtils.isEmpty(path)) {
						// Only membership is tested and order is ignored, so "1593" highlights 1,
						// 3, 5 and 9.
						int pos = path.indexOf(cellNumber) ;
						if( pos == -1 )
							normalDrawable.draw(canvas);
						else {
							selectedDrawable.draw(canvas);
						}
					} else {
						normalDrawable.draw(canvas);
					}
					canvas.restore() ;
				}
			}
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(selectedDrawable != null) {
			setMeasuredDimension(columns * iconHeight + (columns - 1 ) * spacingY ,
			rows * iconWidth + (rows - 1) * spacingX ) ;
		}
	}
	
	public void setPath(String path) {
		this.path = path ;
		// Redraws at once; a null or empty path shows every cell unselected.
		invalidate();
	}
}

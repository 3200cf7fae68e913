/*
 * Draws a piece as flat squares centred in a preview box, with one overlay-coloured paint shared
 * by every instance. setLayout gives the cell size, pixel origin and box size. setCells then
 * copies the piece's cells, shifts them to the middle of the box and records the shift. draw turns
 * each cell into a square of cellSize pixels placed after the origin.
 */
package com.dravorio.masterblock.blocks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.dravorio.masterblock.storage.ThemeBitmaps;

public class BlockPreview
{	
	/**
	 * Created once for all previews, but its colour is read again from the theme each time a
	 * preview is constructed.
	 */
	private static Paint fillPaint;
	private Point[] cells;
	private int originX, originY, cellSize, width, height, shiftX, shiftY;
	
	public BlockPreview()
	{
		if(fillPaint == null)
		{
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setFilterBitmap(true);
			fillPaint.setStyle(Paint.Style.FILL);
		}
		fillPaint.setColor(ThemeBitmaps.getInstance().getOverlayColor());
	}
	
	// centerCells: used to center pieces in preview panes
	private void centerCells()
	{
		int x, y;
		// Uses width and height from setLayout, so setLayout must come before setCells. Example:
		// width 5, span 2 and minX 1 give (5-2)/2-1 = 0.
		x = (width-Point.spanX(cells))/2;
		x-=Point.minX(cells);
		y = (height-Point.spanY(cells))/2;
		y-=Point.minY(cells);
		for(Point aPoint:cells)
		{
			aPoint.x+=x;
			aPoint.y+=y;
		}
		shiftX = x;
		shiftY = y;
	}
	
	// setLayout: sets up data needed for drawing
	public void setLayout(int cellSize, int originX, int originY, int width, int height)
	{
		this.cellSize = cellSize;
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;		
	}
	
	// draw: draw the piece to a canvas
	public void draw(Canvas canvas)
	{
		int x, y;
		Log.v("BlockPreview", ""+cells.length);
		int right;
		int bottom;
		for(int i=0,m=cells.length;i<m;i++)
		{
			// Needs an earlier setCells with a non-null array. Example: cell x 2, cellSize 20 and
			// originX 10 start the square at pixel 50.
			x = cells[i].x*cellSize+originX;
			y = cells[i].y*cellSize+originY;
			right = x+cellSize;
			bottom = y+cellSize;
			canvas.drawRect(x, y, right, bottom, fillPaint);
		}
	}

	// setCells: copies the cells of the previewed piece and centers them
	public void setCells(Point[] grid)
	{
		// initializations
		int i, m;
		Point[] toDraw;
		// A null grid leaves the previous cells and shift as they were. Copying keeps the
		// centering step from moving the caller's points.
		if(grid!=null)
		{
			m = grid.length;
			toDraw = new Point[m];
			for(i=0;i<m;i++)
			{
				toDraw[i] = new Point(grid[i].x, grid[i].y);
			}
			cells = toDraw;
			centerCells();
		}		
	}

	// getter
	public Point[] getCells()
	{
		return cells;
	}

	// getter
	public int getShiftX()
	{
		return shiftX;
	}
	
	// getter
	public int getShiftY()
	{
		return shiftY;
	}
}

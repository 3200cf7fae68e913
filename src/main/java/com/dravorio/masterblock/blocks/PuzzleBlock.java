/*
 * A board piece that lives both as whole grid cells (cells, gridPos and outline) and as a pixel
 * position for its cached bitmap (posX, posY). setLayout must run before init, because init's
 * normalizeShape needs cellSize and the board offset, and cellAt needs columns and rows. init
 * copies the cells and outline points, shifts them to start at zero, builds the outline path and
 * renders the textured bitmap once. After that, drag, translateBy and moveGridTo move the piece,
 * and the draw methods only blit that bitmap. The three paints are static and shared by every
 * block, so a setting changed in one method carries over to later calls on any block.
 */
package com.dravorio.masterblock.blocks;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.Log;

import com.dravorio.masterblock.storage.Preferences;
import com.dravorio.masterblock.storage.ThemeBitmaps;

import java.util.ArrayList;

public class PuzzleBlock
{
	private static Paint outlinePaint;
	private static Paint dashedPaint;
	private static Paint fillPaint;
	private Point[] cells;
	private Pair origin;
	private Point gridPos;
	private Point anchor;
	private Path outline;
	private Bitmap cachedBitmap;
	private int height, width, offsetX, offsetY;
	private int cellSize, typeId;
	private int columns, rows;
	/**
	 * Pixel top-left of the bitmap. During drag it follows the finger freely, while gridPos only
	 * changes in whole cells; syncPosition lines the two up again.
	 */
	private float posX, posY;
	
	public PuzzleBlock()
	{
		outline = new Path();
		gridPos = new Point();
		anchor = new Point();
		initPaints();
	}
	
	// distanceSqToCell: squared pixel distance from a position to the edge of a cell
	private float distanceSqToCell(float x, float y, Point a)
	{		
		// The four branches give the squared distance to the cell's nearest edge. A point inside
		// gives 0, a point beside or above/below gives the square of one gap, and a point off a
		// corner gives the sum of both squares. Example: cellSize 10, zero offset, cell (0,0) and
		// point (13,-4) give 3²+4² = 25.
		if(a == null) throw new RuntimeException("Grid is null!");
		float d = 0;
		float left = offsetX+a.x*cellSize;
		float right = left+cellSize;
		float top = offsetY+a.y*cellSize;
		float bottom = top+cellSize;
		//determine if location is within one of the cells
		if(x>=left && x<=right && y>=top && y<=bottom)
		{
		}
		else if((x<left || x>right) && (y>=top && y<=bottom))
		{
			if(x<left)
				d = (left-x)*(left-x);
			else if(x>right)
				d = (right-x)*(right-x);
		}
		else if(x<left || x>right)
		{
			if(y<top)
			{
				if(x<left)
					d = (left-x)*(left-x);
				else if(x>right)
					d = (right-x)*(right-x);
				d+=(top-y)*(top-y);
			}
			else if(y>bottom)
			{
				if(x<left)
					d = (left-x)*(left-x);
				else if(x>right)
					d = (right-x)*(right-x);
				d+=(bottom-y)*(bottom-y);
			}
		}
		else if(y<top || y>bottom)
		{
			if(y<top)
				d = (top-y)*(top-y);
			else if(y>bottom)
				d = (bottom-y)*(bottom-y);
		}
		return (d);
	}

	// initPaints: init static paint objects
	private void initPaints()
	{
		if(fillPaint == null)
		{
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setFilterBitmap(true);
		}
		if(dashedPaint == null)
		{
			dashedPaint = new Paint();
			dashedPaint.setAntiAlias(true);
			dashedPaint.setColor(Color.RED);
			dashedPaint.setStyle(Paint.Style.STROKE);
			dashedPaint.setStrokeWidth(0f);
			float density = Preferences.getInstance().getDensity();
			// The dash and gap lengths grow with screen density, so the ghost outline looks the
			// same on every screen.
			PathEffect effect = new DashPathEffect(new float[]{5*density, 2*density}, 0);
			dashedPaint.setPathEffect(effect);
		}
		if(outlinePaint == null)
		{
			outlinePaint = new Paint();
			outlinePaint.setAntiAlias(true);
			outlinePaint.setFilterBitmap(true);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(0f);				
		}
	}
	
	// translateBy: translate an object by a given number of grid squares
	public void translateBy(int x, int y)
	{			
		// Changes cells, gridPos, outline and pixel position together, so all four stay in step.
		for(Point a: cells)
		{
			a.x+=x;
			a.y+=y;
		}
		gridPos.x+=x;
		gridPos.y+=y;
		outline.offset(x*cellSize, y*cellSize);
		posX+=x*cellSize;
		posY+=y*cellSize;
	}
	
	// normalizeShape: reference coordinates of a block to its origin 
	private void normalizeShape(Point[] src)
	{
			// The minimum comes from the outline points and is also taken away from the cells, so
			// both end up in the same frame with the outline's corner at (0,0).
			int minY = Integer.MAX_VALUE, maxX = 0, maxY = 0, minX = Integer.MAX_VALUE;
			for(Point a: src)
			{
				if(minX>a.x)
					minX = a.x;
				if(maxX<a.x)
					maxX = a.x;
				if(minY>a.y)
					minY = a.y;
				if(maxY<a.y)
					maxY = a.y;
			}
			int w = maxX-minX, h = maxY-minY;
			for(Point a: src)
			{
				a.x-=minX;
				a.y-=minY;
			}			
			for(Point a: cells)
			{
				a.x-=minX;
				a.y-=minY;
			}
			// The shifted cells now define grid position zero; a later moveGridTo or translateBy
			// moves the piece to where it belongs.
			gridPos.x = 0;
			gridPos.y = 0;
			for(int i=0;i<src.length;i++)
			{
				if(i==0) outline.moveTo(cellSize*src[i].x, cellSize*src[i].y);
				else outline.lineTo(cellSize*src[i].x, cellSize*src[i].y);
			}
			outline.close();		
			
			Bitmap raw = ThemeBitmaps.getInstance().nextBaseBitmap();
			// The extra pixel makes room for the stroke drawn on the right and bottom edges after
			// the half-pixel offset.
			cachedBitmap = Bitmap.createBitmap(1+cellSize*w, 1+cellSize*h, Bitmap.Config.ARGB_8888);
			Canvas cachedCanvas = new Canvas(cachedBitmap);
			if(ThemeBitmaps.getInstance().isDefaultTheme())
			{
				// The default theme draws one image per cell, scaled to cellSize. Because the
				// scale pivots on the cell's corner, that corner stays at (a, b).
				float scale = (float)cellSize/(float)raw.getWidth();
				
				int a, b;
				for(Point cell:cells)
				{
					a = cell.x*cellSize;
					b = cell.y*cellSize;
					cachedCanvas.save();
					cachedCanvas.scale(scale, scale, a, b);
					cachedCanvas.drawBitmap(raw, a, b, fillPaint);
					cachedCanvas.restore();
				}
			}
			else
			{	
				// Other themes fill the whole outline with a tiled texture; the shader is cleared
				// afterwards because fillPaint is shared.
				BitmapShader shader = new BitmapShader(raw, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);				
				fillPaint.setStyle(Paint.Style.FILL);
				fillPaint.setShader(shader);
				cachedCanvas.drawPath(outline, fillPaint);
				fillPaint.setShader(null);
			}
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setStrokeWidth(0f);
			fillPaint.setColor(ThemeBitmaps.getInstance().getTextColor());
			// Moves the path onto pixel centres so the thin stroke stays sharp. The next offset
			// then puts the outline in board pixel coordinates for drawGhost.
			outline.offset(.5f, .5f);
			cachedCanvas.drawPath(outline, fillPaint);
			outline.offset(offsetX, offsetY);
			posX = offsetX;
			posY = offsetY;
	}
		
	// moveGridTo: reposition object to given grid coords
	public void moveGridTo(int x, int y)
	{
		// Turns an absolute grid target into the relative step that translateBy expects.
		translateBy(x-gridPos.x, y-gridPos.y);
	}
	
	// cellAt: convert arbitrary position to block coordinates
	private Point cellAt(float x, float y)
	{
		Point a = new Point();
		// Rounds the pixel position to the nearest cell, sets negative values to 0 and caps the
		// result at columns-width and rows-height. Example: offsetX 20, cellSize 40 and x 75 give
		// 1.375, which rounds to column 1.
		float tX = (x-offsetX)/cellSize;
		float tY = (y-offsetY)/cellSize;
		if(tX<0)
			a.x = 0;
		else
			a.x = Math.round((x-offsetX)/cellSize);
		if(tY<0)
			a.y = 0;
		else
			a.y = Math.round((y-offsetY)/cellSize);
		if(a.x>columns-width)
			a.x = columns-width;
		if(a.y>rows-height)
			a.y = rows-height;
		return a;
	}
	
	// syncPosition: snap the drawing position back to the grid position
	public void syncPosition()
	{
		posX = offsetX+gridPos.x*cellSize;
		posY = offsetY+gridPos.y*cellSize;
	}
	
	// drag: used to move pieces around
	public void drag(float x, float y, ArrayList<PuzzleBlock> blocks)
	{
		// The pixel position always takes the finger's movement, even when the grid move below is
		// blocked.
		posX+=x;
		posY+=y;
		Point a = cellAt(posX, posY);
		if(!a.isSamePoint(gridPos))
		{
			int deltaX, deltaY;
			deltaX = a.x-gridPos.x;
			deltaY = a.y-gridPos.y;
			int blockCount = blocks.size();
			PuzzleBlock block;
			Point[] testPoints;
			// If any cell of another block would overlap a shifted cell, the method returns and
			// the grid position stays where it was.
			for(int i=0;i<blockCount;i++)
			{					
				block = blocks.get(i);
				if(block!=this)
				{				
					testPoints = block.getCells();
					for(Point thisPoint:cells)
					{
						for(Point aPoint:testPoints)
						{
							if(aPoint.x==thisPoint.x+deltaX && aPoint.y==thisPoint.y+deltaY)
								return;
						}
					}
				}
			}			
			// Cells, outline and gridPos change only after the check passes, so a blocked drag
			// leaves them as they were.
			for(Point aPoint:cells)
			{
				aPoint.x+=deltaX;
				aPoint.y+=deltaY;
			}
			outline.offset(deltaX*cellSize, deltaY*cellSize);
			gridPos.x+=deltaX;
			gridPos.y+=deltaY;
		}
	}
		
	// init: create an object
	public void init(int id, Pair origin, Point[] src, Point[] cells)
	{
		// With any null input the block is only logged and left without cells or a bitmap.
		if(src == null || cells == null || origin == null) Log.e("Block", "Error, no valid data available!");
		else
		{
			this.typeId = id;
			// the origin is stored with its components swapped
			this.origin = new Pair(origin.second, origin.first);
			int len = cells.length;
			this.cells = new Point[len];
			for(int i=0;i<len;i++)
			{
				this.cells[i] = new Point(cells[i].x, cells[i].y);
			}
			// Taken from the copied cells before normalizeShape shifts them, so the anchor keeps
			// the caller's original coordinates.
			anchor.setX(Point.minX(this.cells));
			anchor.setY(Point.minY(this.cells));
			len = src.length;
			Point[] actual = new Point[len];
			for(int i=0;i<len;i++)
			{	
				actual[i] = new Point(src[i].x, src[i].y);
			}
			normalizeShape(actual);
			// Measured after normalizing; cellAt uses these spans to keep the piece inside the
			// board.
			width = Point.spanX(this.cells);
			height = Point.spanY(this.cells);		
		}
	}
	
	// setLayout: Set board position
	public void setLayout(int cellSize, int originX, int originY, int columns, int rows)
	{
		this.cellSize = cellSize;
		offsetX = originX;
		offsetY = originY;
		this.columns = columns;
		this.rows = rows;
	}

	// draw: draw the object on the canvas
	public void draw(Canvas canvas)
	{
		// Opacity is reset to full because drawGhost leaves the shared outlinePaint at half
		// opacity.
		outlinePaint.setAlpha(255);
		canvas.drawBitmap(cachedBitmap, posX, posY, outlinePaint);
	}

	// drawScaled: draw the object scaled around its center
	public void drawScaled(Canvas canvas, float scale)
	{
		canvas.save();
		// Scales about the bitmap's centre, worked out from the cell spans, so the piece grows or
		// shrinks in place.
		canvas.scale(scale, scale, posX+width*cellSize/2f, posY+height*cellSize/2f);
		canvas.drawBitmap(cachedBitmap, posX, posY, outlinePaint);
		canvas.restore();
	}
	
	// drawGhost: draw a wireframe of the object on the canvas
	public void drawGhost(Canvas canvas)
	{
		// The dashed outline follows the grid cells, while the half-transparent bitmap follows the
		// dragged pixel position.
		outlinePaint.setAlpha(128);
		canvas.drawPath(outline, dashedPaint);
		canvas.drawBitmap(cachedBitmap, posX, posY, outlinePaint);
	}

	public int getTypeId()
	{
		return typeId;
	}
	
	// contains: check if a given position is within the object
	public boolean contains(float x, float y)
	{
		boolean contains = false;
		for(Point a: cells)
		{
			// The edges count as inside, so a point on a border shared by two cells matches the
			// first of them in the array.
			if(x>=offsetX+a.x*cellSize && x<=offsetX+(a.x+1)*cellSize && y>=offsetY+a.y*cellSize && y<=offsetY+(a.y+1)*cellSize)
			{
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	// isNear: checks if a given pixel position is near the object
	public boolean isNear(float x, float y)
	{
		boolean isNear = false;
		// Widens each cell by three quarters of a cell on every side. Example: cellSize 40 adds a
		// margin of 30 pixels.
		float delta = cellSize*(.75f);
		for(Point a: cells)
		{
			if(x>=offsetX+a.x*cellSize-delta && x<=offsetX+(a.x+1)*cellSize+delta && y>=offsetY+a.y*cellSize-delta && y<=offsetY+(a.y+1)*cellSize+delta)
			{
				isNear = true;
				break;
			}
		}
		return isNear;
	}
	
	// distanceTo: calculate the squared pixel distance from an arbitrary point to the nearest cell of the block
	public float distanceTo(float x, float y)
	{
		// Returns Float.MAX_VALUE when there are no cells, and 0 when the point lies inside any
		// cell.
		float min = Float.MAX_VALUE, d;
		for(Point a: cells)
		{
			d = distanceSqToCell(x, y, a);
			if(d<min)
				min = d;
		}
		return min;
	}

	// getAnchor: get upper left corner of the block's cells
	public Point getAnchor()
	{
		return anchor;
	}
	
	public Pair getOrigin()
	{
		return origin;
	}
	
	public Point[] getCells()
	{
		// Returns the internal array itself; drag in other blocks reads it for its overlap test.
		return cells;
	}
	
	public Point getGridPos()
	{
		return gridPos;
	}
}

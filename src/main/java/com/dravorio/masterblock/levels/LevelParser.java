/*
 * Reads a level description from a compiled XML resource, one pull event at a time. A "level" tag
 * sets up arrays for ids, positions, shapes and outline paths, each with blockNum entries. "block"
 * and "tblock" tags fill the slot at blockIndex; "path", "grid" and "pt" tags fill point arrays at
 * pointIndex. The closing tags move these counters on, and closing "level" hands the arrays to the
 * LevelData. An error on a single event is caught and the loop goes on reading.
 */
package com.dravorio.masterblock.levels;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.dravorio.masterblock.blocks.Pair;
import com.dravorio.masterblock.blocks.PieceShapes;
import com.dravorio.masterblock.blocks.Point;

import org.xmlpull.v1.XmlPullParser;

// LevelParser: parse a level from an XML resource
public class LevelParser
{
	public static LevelData parseLevel(Context context, int resId)
	{
		XmlResourceParser parser;
		LevelData level;
		int blockIndex;
		int pointIndex;
		int[] ids;
		Pair[] positions;
		Point[][] shapes;
		Point[][] paths;
		Point[] grid;
		int mode;
		int readMode;
		String str;
			
		try
		{
			// A resource that cannot be loaded ends the call at once with null.
			parser = context.getResources().getXml(resId);
			// initializations
			pointIndex = 0;
			ids = null;
			positions = null;
			shapes = null;
			paths = null;
			grid = null;
			mode = 0;
			blockIndex = 0; 
			level = null;
			readMode = 0;
		}
		catch(Exception ex)
		{
			Log.e("LevelParser", "Error parsing raw levels data!");
			return null;
		}
				
		while(true)
		{
			try
			{
				// The loop only ends at END_DOCUMENT; level is created when START_DOCUMENT is
				// seen.
				int eventType = parser.next();
				if(eventType == XmlPullParser.END_DOCUMENT)
					break;
				str = parser.getName();
				if(eventType == XmlPullParser.START_DOCUMENT)
				{
					level = new LevelData();
				}
				else if(eventType == XmlPullParser.START_TAG)
				{	
					if(str.equals("level"))
					{
						// number of objects for a level
						int n = parser.getAttributeIntValue(null, "blockNum", 0);
						// Any attribute that is missing reads as 0, including blockNum, which sets
						// the size of every per-block array.
						ids = new int[n];
						positions = new Pair[n];
						shapes = new Point[n][];
						paths = new Point[n][];
					}
					else if(str.equals("endituen"))
					{
						mode = 1;	// a following grid belongs to the level itself
					}
					else if(str.equals("block"))
					{
						// Resets mode so that a grid inside this block becomes the block's shape
						// and not the level grid.
						mode = 0;
						// get id
						int typeId = parser.getAttributeIntValue(null, "id", 0);
						
						// get position of the object within the level grid
						int row = parser.getAttributeIntValue(null, "r", 0);
						int col = parser.getAttributeIntValue(null, "c", 0);
										
						ids[blockIndex] = typeId;
						positions[blockIndex] = new Pair(row, col);
						mode = 0;
					}
					else if(str.equals("tblock"))
					{
						// get T-Block id
						int typeId = parser.getAttributeIntValue(null, "id", 0);
						
						// get position of the object within the level
						int row = parser.getAttributeIntValue(null, "r", 0);
						int col = parser.getAttributeIntValue(null, "c", 0);
							
						// assign T-values
						int shapeType = parser.getAttributeIntValue(null, "typeId", 0);
						int originX = parser.getAttributeIntValue(null, "ox", 0);
						int originY = parser.getAttributeIntValue(null, "oy", 0);
						
						ids[blockIndex] = typeId;
						positions[blockIndex] = new Pair(row, col);
								
						// create shape and path
						Point[] shape = PieceShapes.getShape(shapeType, originX, originY);
						Point[] path = PieceShapes.getOutline(shapeType, originX, originY);
						paths[blockIndex] = path;
						shapes[blockIndex] = shape;							
					}
					else if(str.equals("path"))
					{
						int n = parser.getAttributeIntValue(null, "ptNum", 0);
						// readMode sends each following pt tag to the matching array: 0 for the
						// level grid, 1 for the current path, 2 for the current shape.
						readMode = 1;
						paths[blockIndex] = new Point[n];		
						readMode = 1;
					}
					else if(str.equals("grid"))
					{
						// create the grid here
						int n = parser.getAttributeIntValue(null, "ptNum", 0);
						// The mode choice depends on which of "endituen" or "block" came last
						// before this grid.
						if(mode != 0)
						{
							readMode = 0;
							grid = new Point[n];
							readMode = 0;
						}
						else
						{
							readMode = 2;
							shapes[blockIndex] = new Point[n];
							readMode = 2;							
						}
					}
					else if(str.equals("pt"))
					{
						int x = parser.getAttributeIntValue(null, "x", 0);
						int y = parser.getAttributeIntValue(null, "y", 0);
						Point pt = new Point(x, y);
						// pointIndex counts the pt tags already read inside the current path or
						// grid.
						if(readMode == 0) grid[pointIndex] = pt;
						else if(readMode == 1) paths[blockIndex][pointIndex] = pt;
						else if(readMode == 2) shapes[blockIndex][pointIndex] = pt;
					}						
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					if(str.equals("pt"))
					{
						pointIndex++;
					}
					else if(str.equals("grid"))
					{
						// Closing a path or grid starts the next list of points at index 0.
						pointIndex = 0;
					}
					else if(str.equals("path"))
					{
						pointIndex = 0;
					}
					else if(str.equals("block"))
					{
						// A block or tblock moves to the next slot only when it closes, so its
						// path and grid children write to the same index.
						blockIndex++;
					}
					else if(str.equals("tblock"))
					{
						blockIndex++;
					}
					else if(str.equals("endituen"))
					{
						
					}
					else if(str.equals("level"))
					{
						// Arrays are stored only here, when the level closes; a document without a
						// closing level tag returns an empty LevelData.
						level.setPositions(positions);
						level.setPaths(paths);
						level.setShapes(shapes);
						level.setIds(ids);
						level.setGrid(grid);
						blockIndex = 0;
					}
				}
			}
			catch(Exception ex)
			{
				// skip the faulty entry and keep reading
			}
		}
		parser.close();
		return(level);
	}
}

package com.dravorio.masterblock.levels;

import com.dravorio.masterblock.blocks.Pair;
import com.dravorio.masterblock.blocks.Point;

// LevelData: all of the data captured by the level parser utility
public class LevelData
{
	/**
	 * ids, positions, shapes and paths are parallel arrays indexed by block, as LevelParser fills
	 * them; grid belongs to the level itself.
	 */
	private int[] ids;
	private Pair[] positions;
	private Point[][] shapes;
	private Point[][] paths;
	private Point[] grid;
	
	// setIds: set ID numbers
	public void setIds(int[] ids)
	{
		// Setters keep the given array itself, not a copy, so later changes by the caller show
		// through.
		this.ids = ids;
	}
	
	// setGrid: set the level grid
	public void setGrid(Point[] grid)
	{
		this.grid = grid;
	}
	
	// setPositions: set the positions
	public void setPositions(Pair[] positions)
	{
		this.positions = positions;
	}
	
	// setPaths: set the outline paths
	public void setPaths(Point[][] paths)
	{
		this.paths = paths;
	}
	
	// getGrid: get the level grid
	public Point[] getGrid()
	{
		return grid;
	}
	
	// setShapes: set the shapes
	public void setShapes(Point[][] shapes)
	{
		this.shapes = shapes;
	}
	
	// getPaths: get the outline paths
	public Point[][] getPaths()
	{
		return paths;
	}
	
	// getShapes: get shapes
	public Point[][] getShapes()
	{
		return shapes;
	}
	
	// getIds: get IDs
	public int[] getIds()
	{
		return ids;
	}
	
	// getPositions: get positions
	public Pair[] getPositions()
	{
		return positions;
	}
}

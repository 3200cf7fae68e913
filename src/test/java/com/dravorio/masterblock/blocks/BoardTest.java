package com.dravorio.masterblock.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravorio.masterblock.GameDriver;
import com.dravorio.masterblock.levels.LevelData;
import com.dravorio.masterblock.storage.Solution;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Board.layoutBlocks puts the blocks in their start rows; positions are saved and restored. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest
{
	@After
	public void tearDown() throws Exception
	{
		GameDriver.cleanUp();
	}

	/** Each block: type, ox, oy, row, column; its id is its place in the list plus one. */
	private static LevelData level(int[]... blocks)
	{
		int n = blocks.length;
		LevelData level = new LevelData();
		int[] ids = new int[n];
		Pair[] positions = new Pair[n];
		Point[][] shapes = new Point[n][];
		Point[][] paths = new Point[n][];
		for (int i = 0; i < n; i++)
		{
			int[] b = blocks[i];
			ids[i] = i + 1;
			positions[i] = new Pair(b[3], b[4]);
			shapes[i] = PieceShapes.getShape(b[0], b[1], b[2]);
			paths[i] = PieceShapes.getOutline(b[0], b[1], b[2]);
		}
		level.setIds(ids);
		level.setPositions(positions);
		level.setShapes(shapes);
		level.setPaths(paths);
		return level;
	}

	private static Board board(LevelData level)
	{
		Board board = new Board(RuntimeEnvironment.getApplication());
		// As GamesView sets it: cell size, offsets, 10 columns, 12 rows
		board.setLayout(10, 0, 0, 10, 12);
		board.loadLevel(level);
		board.layoutBlocks();
		return board;
	}

	/** Top-left cell of each block, by id, as the board saves them. */
	private static String places(Board board)
	{
		Solution solution = new Solution();
		board.savePositions(solution);
		String[] places = new String[board.getBlockCount()];
		for (int i = 0; i < places.length; i++)
		{
			Point move = solution.getMoves().get(i);
			places[solution.getBlockIds().get(i) - 1] = move.x + "," + move.y;
		}
		return String.join(" ", places);
	}

	@Test
	public void blocksOfARowGoInColumnOrderWithTheFreeColumnsBetweenThem()
	{
		// Row 0 holds widths 2, 3 and 1 by column (given out of order): 4 free columns, gaps of 2.
		// Rows of heights 2, 3 and 2 in 12 rows keep one spare and start at 0, 4 and 9.
		Board board = board(level(
				new int[]{0, 5, 5, 0, 2},
				new int[]{11, 0, 0, 0, 0},
				new int[]{3, 2, 0, 0, 1},
				new int[]{4, 0, 2, 1, 0},
				new int[]{2, 6, 1, 2, 0}));

		assertEquals("9,0 0,0 4,0 0,4 0,9", places(board));
	}

	@Test
	public void shorterBlocksOfTheLastRowSitOnItsBottom()
	{
		Board board = board(level(
				new int[]{0, 0, 0, 0, 0},
				new int[]{4, 1, 0, 1, 0},
				new int[]{0, 2, 0, 1, 1}));

		assertEquals("0,0 0,8 9,10", places(board));
	}

	@Test
	public void theLastOfFourOrFiveRowsStaysAboveTheSpareRow()
	{
		// Heights 2, 2, 1, 1 leave 5 free rows: gaps of 1 and 2 left over
		Board four = board(level(new int[]{2, 0, 0, 0, 0}, new int[]{2, 0, 0, 1, 0},
				new int[]{0, 0, 0, 2, 0}, new int[]{0, 0, 0, 3, 0}));
		assertEquals("0,0 0,3 0,8 0,10", places(four));

		// Heights 2, 2, 1, 1, 1 leave 4 free rows: gaps of 1, none left over
		Board five = board(level(new int[]{2, 0, 0, 0, 0}, new int[]{2, 0, 0, 1, 0},
				new int[]{0, 0, 0, 2, 0}, new int[]{0, 0, 0, 3, 0}, new int[]{0, 0, 0, 4, 0}));
		assertEquals("0,0 0,3 0,6 0,8 0,10", places(five));
	}

	@Test
	public void savedPositionsComeBackAndOnlyTheSolvedPlacesCoverTheTarget()
	{
		LevelData level = level(new int[]{11, 0, 0, 0, 0}, new int[]{4, 2, 0, 0, 1});
		Board board = board(level);
		BlockPreview target = new BlockPreview();
		target.setLayout(10, 0, 0, 10, 12);
		Point[] cells = {new Point(0, 0), new Point(1, 0), new Point(0, 1), new Point(1, 1),
				new Point(2, 0), new Point(2, 1), new Point(2, 2)};
		target.setCells(cells);
		Solution start = new Solution();
		board.savePositions(start);
		assertFalse(board.matchesShape(target));

		board.shiftBlocks(target.getShiftX(), target.getShiftY());
		assertTrue(board.matchesShape(target));

		board.restorePositions(start);
		assertEquals("0,0 9,0", places(board));
		assertFalse(board.matchesShape(target));

		// A solution of fewer entries moves only the blocks it names, wherever they are listed
		Solution second = new Solution();
		second.addMove(2, new Point(5, 5));
		board.restorePositions(second);
		assertEquals("0,0 5,5", places(board));
	}
}

/*
 * Reads every level of the first pack through MasterApp.getLevelData and checks that it can be
 * laid out and solved. The board size comes from the game view of a started GamesActivity: the
 * column count from the xTileCount resource and the row count from the view's height. For each
 * level the test checks that each block's shape agrees with its outline, that ids run from 1 to
 * the block count, that the hint pattern names only blocks that exist, and that the blocks cover
 * the target grid exactly once. It also checks that the start rows fit the board.
 */
package com.dravorio.masterblock.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravorio.masterblock.GameDriver;
import com.dravorio.masterblock.GamesActivity;
import com.dravorio.masterblock.MasterApp;
import com.dravorio.masterblock.R;
import com.dravorio.masterblock.blocks.Point;
import com.dravorio.masterblock.storage.HintManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** Every Beginner level, read as the app reads it, can be laid out on the board and solved. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest
{
	@After
	public void tearDown() throws Exception
	{
		GameDriver.cleanUp();
	}

	private static Set<String> cellSet(Point[] cells)
	{
		Set<String> set = new HashSet<>();
		for (Point cell : cells) set.add(cell.x + "," + cell.y);
		return set;
	}

	@Test
	public void everyLevelFitsTheBoardAndItsBlocksCoverTheTargetExactly() throws Exception
	{
		MasterApp app = (MasterApp) RuntimeEnvironment.getApplication();
		// The board of the default screen: the game view's size in cells
		View view = Robolectric.buildActivity(GamesActivity.class).setup().get().findViewById(R.id.gameView);
		int columns = app.getResources().getInteger(R.integer.xTileCount);
		// Cells are square, so the cell size is the width divided by the columns; for example,
		// 1080 px over 10 columns gives 108 px, and 1920 / 108 gives 17 rows, rounded down.
		int rows = view.getHeight() / (view.getWidth() / columns);

		int count = LevelPacks.getLevelCount(0);
		assertEquals(150, count);
		for (int level = 0; level < count; level++)
		{
			String name = "level " + (level + 1);
			LevelData data = app.getLevelData(0, level);
			assertNotNull(name, data);
			int n = data.getIds().length;
			Set<Integer> ids = new HashSet<>();
			Set<String> covered = new HashSet<>();
			int cellCount = 0;
			// Five start rows, 0 to 4. Each row keeps its block count, its summed widths and its
			// tallest block.
			int[] rowBlocks = new int[5], rowWidth = new int[5], rowHeight = new int[5];
			for (int i = 0; i < n; i++)
			{
				ids.add(data.getIds()[i]);
				Point[] cells = data.getShapes()[i], path = data.getPaths()[i];
				// The outline spans one more than the cells in each direction and starts at the
				// same left edge as the cells.
				assertEquals(name, Point.spanX(cells) + 1, Point.spanX(path));
				assertEquals(name, Point.spanY(cells) + 1, Point.spanY(path));
				assertEquals(name, Point.minX(cells), Point.minX(path));
				cellCount += cells.length;
				covered.addAll(cellSet(cells));
				// first is the start row and second is the column.
				int row = data.getPositions()[i].first, column = data.getPositions()[i].second;
				assertTrue(name, row >= 0 && row < 5 && column >= 0 && column < 5);
				rowBlocks[row]++;
				rowWidth[row] += Point.spanX(cells);
				rowHeight[row] = Math.max(rowHeight[row], Point.spanY(cells));
			}
			// n ids that include every value from 1 to n can hold no duplicate.
			for (int id = 1; id <= n; id++) assertTrue(name + " id " + id, ids.contains(id));
			for (int id : HintManager.getHintPattern(n)) assertTrue(name, ids.contains(id));
			// Any cell shared by two blocks makes the set smaller than the summed cell count.
			assertEquals(name + " overlaps", cellCount, covered.size());
			assertEquals(name, cellSet(data.getGrid()), covered);
			assertTrue(name, Point.spanX(data.getGrid()) <= columns && Point.spanY(data.getGrid()) <= rows);

			int height = 0;
			for (int row = 0; row < 5; row++)
			{
				// A row holds at most five blocks, and their widths must fit the columns.
				assertTrue(name, rowBlocks[row] <= 5 && rowWidth[row] <= columns);
				// Rows start at 0 and follow on without a gap
				if (row > 0 && rowBlocks[row] > 0) assertTrue(name, rowBlocks[row - 1] > 0);
				height += rowHeight[row];
			}
			// At least one row is left spare; with 17 rows the heights may sum to 16 at most.
			assertTrue(name + " start rows fit the board", height <= rows - 1);
		}
	}
}

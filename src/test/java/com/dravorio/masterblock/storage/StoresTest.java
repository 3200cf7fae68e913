/*
 * Checks the rules of SolutionStore and HintManager, each taken through getInstance with the test
 * application's context. SolutionStore decides which levels are locked per pack and keeps one
 * solution per pack and level, counting the solved ones. HintManager gives each block count its
 * hint pattern of block ids and keeps a global hint count that does not go below zero. It also
 * stores used hints per level, capped by the block count's tier, and says on which levels of each
 * pack hints are earned.
 */
package com.dravorio.masterblock.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravorio.masterblock.GameDriver;
import com.dravorio.masterblock.blocks.Point;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the solution, lock and hint stores that the level grid and the game rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception
	{
		GameDriver.cleanUp();
	}

	/**
	 * A single move of block 1 to (2, 3). Only the final value differs between callers, so reading
	 * it back shows which solution was stored.
	 */
	private static Solution oneMove(int finalValue)
	{
		Solution solution = new Solution();
		solution.addMove(1, new Point(2, 3));
		solution.setFinalValue(finalValue);
		return solution;
	}

	@Test
	public void onlyTheFirstFiveLevelsOfTheFirstPackStartOpen()
	{
		SolutionStore store = SolutionStore.getInstance(context);
		// Levels 0 to 4 of pack 0 are open; level 5 and the first level of pack 1 are locked.
		for (int level = 0; level < 5; level++) assertFalse(store.isLevelLocked(0, level));
		assertTrue(store.isLevelLocked(0, 5));
		assertTrue(store.isFirstLevelLocked(1));

		store.unlockLevel(0, 5);
		assertFalse(store.isLevelLocked(0, 5));

		// Opening pack 1 opens its first five levels, 0 to 4, but not level 5.
		store.unlockWorld(1);
		assertFalse(store.isFirstLevelLocked(1));
		assertFalse(store.isLevelLocked(1, 4));
		assertTrue(store.isLevelLocked(1, 5));
	}

	@Test
	public void solutionsAreKeptPerPackAndLevelAndCounted()
	{
		SolutionStore store = SolutionStore.getInstance(context);
		store.saveSolution(0, 3, oneMove(42));
		store.saveSolution(0, 149, oneMove(0));
		// Same level number in another pack, kept apart from pack 0's entry.
		store.saveSolution(1, 3, oneMove(1));

		assertEquals(42, store.getSolution(0, 3).getFinalValue());
		assertEquals(1, store.getSolution(1, 3).getFinalValue());
		assertNull(store.getSolution(0, 4));
		// Only pack 0's levels 3 and 149 count; pack 1's solution does not.
		assertEquals(2, store.countSolvedLevels(0));

		// An empty solution removes the stored one
		store.saveSolution(0, 3, new Solution());
		assertFalse(store.hasSolution(0, 3));
		assertEquals(1, store.countSolvedLevels(0));
	}

	@Test
	public void hintPatternsGrowInTiersAndNameOnlyBlocksThatExist()
	{
		// A negative block count gives null, and zero gives an empty pattern.
		assertNull(HintManager.getHintPattern(-1));
		assertArrayEquals(new int[0], HintManager.getHintPattern(0));
		assertArrayEquals(new int[]{1, 2, 3}, HintManager.getHintPattern(3));
		// Patterns are not in id order: 4 blocks give 3, 1, 4.
		assertArrayEquals(new int[]{3, 1, 4}, HintManager.getHintPattern(4));
		assertArrayEquals(new int[]{5, 2, 7, 3}, HintManager.getHintPattern(8));
		assertArrayEquals(new int[]{4, 10, 6, 2, 8}, HintManager.getHintPattern(12));
		for (int blocks = 1; blocks <= 12; blocks++)
		{
			// No pattern names an id above its block count or above 10, so 12 blocks never name 11
			// or 12.
			for (int id : HintManager.getHintPattern(blocks)) assertTrue(id >= 1 && id <= Math.min(blocks, 10));
		}
	}

	@Test
	public void hintCountsStartAtThirtyAndNeverGoBelowZero()
	{
		HintManager hints = HintManager.getInstance(context);
		assertEquals(30, hints.getAvailableCount());
		hints.addAvailableHint();
		assertEquals(31, hints.getAvailableCount());
		// Forty uses from 31 stop at 0 rather than going to -9.
		for (int i = 0; i < 40; i++) hints.useHint();
		assertEquals(0, hints.getAvailableCount());

		// Per level: the used count is clamped to the tier of its block count
		assertEquals(4, hints.getRemainingHints(0, 7, 8));
		// Six used hints are kept as four, the cap for 8 blocks, which leaves none.
		hints.saveUsedHints(0, 7, 6);
		assertEquals(4, hints.getUsedHints(0, 7, 8));
		assertEquals(0, hints.getRemainingHints(0, 7, 8));
		// Level 8 keeps its own count, so it is untouched.
		assertEquals(0, hints.getUsedHints(0, 8, 8));
	}

	@Test
	public void hintsAreEarnedOnTheListedLevelsOfEachPack()
	{
		HintManager hints = HintManager.getInstance(context);
		// Hints are earned on level 2 and level 142 of pack 0 but not on level 3. In pack 1, level
		// 3 earns one and level 8 does not, and level 2 of pack 4 earns none.
		assertTrue(hints.isValidLevel(0, 2));
		assertFalse(hints.isValidLevel(0, 3));
		assertTrue(hints.isValidLevel(0, 142));
		assertTrue(hints.isValidLevel(1, 3));
		assertFalse(hints.isValidLevel(1, 8));
		assertFalse(hints.isValidLevel(4, 2));
	}
}

/*
 * Checks Solution's text form. The count of moves comes first, then each block id with its x and
 * y, then the final value, joined by "$". parse reads that form back.
 */
package com.dravorio.masterblock.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravorio.masterblock.blocks.Point;

import org.junit.Test;

public class SolutionTest
{
	@Test
	public void serializeAndParseKeepTheMovesInOrderWithTheFinalValue()
	{
		Solution solution = new Solution();
		Point move = new Point(1, 2);
		solution.addMove(0, move);
		solution.addMove(3, null);
		solution.addMove(3, new Point(4, 5));
		solution.setFinalValue(9);
		// The serialized x is still 1, so the solution does not follow later changes to the
		// caller's Point.
		move.x = 7;

		// The null move for id 3 leaves no entry of its own.
		assertEquals("2$0$1$2$3$4$5$9", solution.serialize());
		Solution parsed = Solution.parse(solution.serialize());
		assertEquals("2$0$1$2$3$4$5$9", parsed.serialize());
		assertEquals(9, parsed.getFinalValue());
		assertEquals(3, (int) parsed.getBlockIds().get(1));
		assertEquals(5, parsed.getMoves().get(1).y);
	}

	@Test
	public void anEmptySolutionSerializesToNullAndNullParsesToNull()
	{
		assertNull(new Solution().serialize());
		assertNull(Solution.parse(null));
	}

	@Test(expected = RuntimeException.class)
	public void aShortStringDoesNotParse()
	{
		// The text claims two moves but holds only one.
		Solution.parse("2$0$1$2");
	}
}

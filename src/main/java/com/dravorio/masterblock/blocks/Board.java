/*
 * Holds the blocks of one level and handles touch lookup, dragging, drawing order, saving and
 * restoring grid positions, the shape check against a preview, and the starting layout. setLayout
 * must come before loadLevel, because loadLevel hands the grid values to each new PuzzleBlock;
 * loadLevel also sets the hint order that drawInOrder reads. layoutBlocks sorts blocks into up to
 * five groups by origin row, orders each group by origin column, and spreads the free rows and
 * columns as even gaps. List order in blocks is drawing order: bringToFront moves a block to the
 * end so it is drawn last, and drawWithLastOnTop draws that last block with drawGhost.
 */
package com.dravorio.masterblock.blocks;

import android.content.Context;
import android.graphics.Canvas;

import com.dravorio.masterblock.R;
import com.dravorio.masterblock.levels.LevelData;
import com.dravorio.masterblock.storage.HintManager;
import com.dravorio.masterblock.storage.Solution;

import java.util.ArrayList;

public class Board {
	/**
	 * Blocks of the level; later entries are drawn over earlier ones.
	 */
	private ArrayList<PuzzleBlock> blocks;
	/**
	 * Scratch list reused by findBlockAt to hold blocks near a touch.
	 */
	private ArrayList<PuzzleBlock> candidates;
	private int cellSize;
	private int offsetX;
	private int offsetY;
	private int columns;
	private int rows;
	private Context context;
	/**
	 * From the screen_xlarge resource; when true, layout keeps one spare cell at each edge by
	 * taking two from the free space and starting at 1 instead of 0.
	 */
	private boolean largeScreen;
	/**
	 * Type ids in hint order, used by drawInOrder; null until loadLevel runs.
	 */
	private int[] blockOrder;

	// Arrange blocks of a row by the column of their origin.
	private void reorderBlocks(ArrayList<PuzzleBlock> group) {
		int size = group.size();
		// Each pass moves the first block whose origin column equals the pass number to the end,
		// so the list ends up sorted when the columns are 0 to size-1 once each. Example: columns
		// 2,0,1 become 2,1,0, then 2,0,1, then 0,1,2.
		for (int order = 0; order < size; order++) {
			for (int i = 0; i < size; i++) {
				PuzzleBlock block = group.get(i);
				if (block.getOrigin().first == order) {
					group.remove(block);
					group.add(block);
					break;
				}
			}
		}
	}

	// Ordered coordinates of blocks for drawing
	private int[] computeOffsets(ArrayList<PuzzleBlock> group) {
		// Returns the start column of each block in list order, for groups of one to five blocks;
		// entries past the group size stay -1.
		int[] starts = new int[5];
		int size = group.size();
		for (int i = 0; i < starts.length; i++) {
			starts[i] = -1;
		}
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		int e = 0;
		// Widths of missing blocks stay 0, so the free-space sum below works for any size up to
		// five; more than five throws.
		switch (size) {
		case 0:
			return null;
		case 1: {
			a = widthOf(group.get(0));
		}
			break;
		case 2: {
			a = widthOf(group.get(0));
			b = widthOf(group.get(1));
		}
			break;
		case 3: {
			a = widthOf(group.get(0));
			b = widthOf(group.get(1));
			c = widthOf(group.get(2));
		}
			break;
		case 4: {
			a = widthOf(group.get(0));
			b = widthOf(group.get(1));
			c = widthOf(group.get(2));
			d = widthOf(group.get(3));
		}
			break;
		case 5: {
			a = widthOf(group.get(0));
			b = widthOf(group.get(1));
			c = widthOf(group.get(2));
			d = widthOf(group.get(3));
			e = widthOf(group.get(4));
		}
			break;
		default:
			throw new RuntimeException("Error, valid blocks number not right.");
		}
		// Free columns go into the gaps between blocks. Example: 10 columns and widths 2,3,1 leave 4
		// free, a gap of 2, so the starts are 0,4,9.
		int spaceOfHoles = (columns - a - b - c - d - e);
		if (largeScreen) {
			spaceOfHoles--;
			spaceOfHoles--;
		}
		int unitHole = 0;
		int remainingHoles = 0;
		// One block has no gaps, so only its start at 0, or 1 on a large screen, is set.
		if (size >= 2) {
			unitHole = spaceOfHoles / (size - 1);
			remainingHoles = spaceOfHoles % (size - 1);
		}
		starts[0] = 0;
		if (largeScreen) {
			starts[0] += 1;
		}
		switch (size) {
		case 0:
			starts = null;
			break;
		case 1:
			break;
		case 2: {
			starts[1] = starts[0] + a + unitHole;
		}
			break;
		case 3: {
			starts[1] = starts[0] + a + unitHole;
			starts[2] = starts[1] + b + unitHole;
			// With three blocks the remainder, at most 1, all goes into the second gap.
			starts[2] += remainingHoles;
		}
			break;
		case 4: {
			starts[1] = starts[0] + a + unitHole;
			starts[2] = starts[1] + b + unitHole;
			starts[3] = starts[2] + c + unitHole;
			// With four blocks the remainder, up to 2, all goes into the gap before the third
			// block. Example: 10 columns, widths 2,2,1,1 leave 4, gap 1, remainder 1, so starts
			// 0,3,7,9.
			starts[2] += remainingHoles;
			starts[3] += remainingHoles;
		}
			break;
		case 5: {
			starts[1] = starts[0] + a + unitHole;
			starts[2] = starts[1] + b + unitHole;
			starts[3] = starts[2] + c + unitHole;
			starts[4] = starts[3] + d + unitHole;
			// With five blocks each leftover column widens one gap: one goes to the middle gap,
			// two to the second and third gaps, three to the second, third and fourth.
			if (remainingHoles == 1) {
				starts[3] += 1;
				starts[4] += 1;
			} else if (remainingHoles == 2) {
				starts[2] += 1;
				starts[3] += 2;
				starts[4] += 2;
			} else if (remainingHoles == 3) {
				starts[2] += 1;
				starts[3] += 2;
				starts[4] += 3;
			}
		}
			break;
		default:
			throw new RuntimeException("Error, valid blocks number not right.");
		}
		return starts;
	}

	// Block width for computing offsets for drawing
	private int widthOf(PuzzleBlock block) {
		if (block == null) {
			return 0;
		}
		// Width is the x span of the cells, max minus min plus one; cells at x 3,4,5 give 3.
		Point[] points = block.getCells();
		int minX = Integer.MAX_VALUE;
		int maxX = 0;
		for (int index = 0; index < points.length; index++) {
			if (points[index].x < minX) {
				minX = points[index].x;
			}
			if (points[index].x > maxX) {
				maxX = points[index].x;
			}
		}
		return (maxX - minX + 1);
	}

	// Maximum block height of a row
	private int maxHeight(ArrayList<PuzzleBlock> group) {
		// An empty group gives 0, which layoutBlocks reads as a row with no blocks.
		int maxHeight = 0;
		for (PuzzleBlock block : group) {
			Point[] points = block.getCells();
			int minY = Integer.MAX_VALUE;
			int maxY = 0;
			for (Point point : points) {
				if (point.y < minY) {
					minY = point.y;
				}
				if (point.y > maxY) {
					maxY = point.y;
				}
			}
			int height = (maxY - minY + 1);
			if (maxHeight < height) {
				maxHeight = height;
			}
		}
		return maxHeight;
	}

	// Maximum row of a block
	private int maxRowOf(PuzzleBlock block) {
		if (block == null) {
			return -1;
		}
		Point[] points = block.getCells();
		if (points == null) {
			return -1;
		}
		// The largest cell y, the bottom row of the block; null block or cells give -1.
		int maxY = 0;
		for (Point point : points) {
			if (point.y > maxY) {
				maxY = point.y;
			}
		}
		return maxY;
	}

	// Move the blocks of a row down so their bottom matches the block reaching
	// the lowest row
	private void alignToBottom(ArrayList<PuzzleBlock> group) {
		// Zero or one block has nothing to line up with.
		if (group == null || group.size() <= 1) {
			return;
		}

		// Get the block reaching the lowest row and that row
		PuzzleBlock biggest = null;
		int groupSize = group.size();
		int bottomY = 0;
		for (int i = 0; i < groupSize; i++) {
			PuzzleBlock block = group.get(i);
			int row = maxRowOf(block);
			// Strict comparison keeps the first block when several share the lowest row.
			if (row > bottomY) {
				bottomY = row;
				biggest = group.get(i);
			}
		}

		// Still null when no block reaches below row 0, so no block can be lowered.
		if (biggest == null) {
			return;
		}

		// Shift every other block down to the same bottom row
		for (int i = 0; i < groupSize; i++) {
			PuzzleBlock block = group.get(i);
			if (biggest == block) {
				continue;
			}
			int offset = bottomY - maxRowOf(block);
			// Only downward moves happen. Example: bottom row 7 and a block ending at row 5 gives
			// translateBy(0, 2).
			if (offset > 0) {
				block.translateBy(0, offset);
			}
		}
	}

	public Board(Context context) {
		this.context = context;
		largeScreen = context.getResources().getBoolean(R.bool.screen_xlarge);
		blocks = new ArrayList<PuzzleBlock>(12);
		candidates = new ArrayList<PuzzleBlock>(6);
	}

	public int getBlockCount() {
		return blocks == null ? 0 : blocks.size();
	}

	/**
	 * A block containing the point wins first, in list order; if none does, the nearby block with
	 * the smallest distanceTo is returned, the earlier one on a tie, or null when none is near.
	 */
	public PuzzleBlock findBlockAt(float x, float y) {
		PuzzleBlock block = null;
		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			if (blocks.get(i).contains(x, y)) {
				return blocks.get(i);
			}
		}
		// Cleared before use, since the list is shared between calls.
		candidates.clear();
		for (int i = 0; i < size; i++) {
			if (blocks.get(i).isNear(x, y)) {
				candidates.add(blocks.get(i));
			}
		}
		int candidateCount = candidates.size();
		if (candidateCount == 0) {
			return null;
		} else if (candidateCount == 1) {
			block = candidates.get(0);
			candidates.clear();
			return block;
		} else {
			float minDistance = Float.MAX_VALUE;
			for (int i = 0; i < candidateCount; i++) {
				float distance = candidates.get(i).distanceTo(x, y);
				if (distance < minDistance) {
					minDistance = distance;
					block = candidates.get(i);
				}
			}
			candidates.clear();
		}
		return block;
	}

	// Drag block to new position at screen
	public void dragBlock(float x, float y, PuzzleBlock block) {
		if (block == null) {
			return;
		}
		block.drag(x, y, blocks);
	}

	// Translate all blocks on the grid
	public void shiftBlocks(int translateX, int translateY) {
		int size = getBlockCount();
		for (int i = 0; i < size; i++) {
			PuzzleBlock block = blocks.get(i);
			// Adds the offset to each block's anchor; an anchor at (2,3) with offset (1,-1) moves
			// to (3,2).
			block.moveGridTo(block.getAnchor().x + translateX, block.getAnchor().y + translateY);
		}
	}

	// Set parameters to get grid layout
	public void setLayout(int cellSize, int offsetX, int offsetY, int columns, int rows) {
		// These values go to blocks only at loadLevel, and columns and rows also drive
		// layoutBlocks, so call this first.
		this.cellSize = cellSize;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.columns = columns;
		this.rows = rows;
	}

	// Draw all blocks
	public void drawBlocks(Canvas canvas) {
		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			blocks.get(i).draw(canvas);
		}
	}

	/**
	 * Only the block at position index in the list is drawn scaled; an index outside the list
	 * scales none, and scale 1 takes the plain path.
	 */
	public void drawBlocksScaled(Canvas canvas, float scale, int index) {
		if (scale == 1.0f) {
			drawBlocks(canvas);
			return;
		}
		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			if (i == index) {
				blocks.get(i).drawScaled(canvas, scale);
			} else {
				blocks.get(i).draw(canvas);
			}
		}
	}

	// Draw the first n blocks in hint order
	public void drawInOrder(Canvas canvas, int n) {
		if (n == 0)
			return;
		int size = getBlockCount();
		// n must not exceed the length of blockOrder; each hint id draws the first block with that
		// type id, and an id with no block draws nothing.
		for (int i = 0; i < n; i++) {
			int order = this.blockOrder[i];
			for (int j = 0; j < size; j++) {
				if (order == blocks.get(j).getTypeId()) {
					blocks.get(j).draw(canvas);
					break;
				}
			}
		}
	}

	// Load level
	public void loadLevel(LevelData level) {
		// A null level leaves the current blocks in place.
		if (level == null) {
			return;
		}

		blocks.clear();
		// The id, position, path and shape arrays are read at the same index, and paths sets how
		// many blocks are made.
		int len = level.getPaths().length;
		for (int i = 0; i < len; i++) {
			PuzzleBlock block = new PuzzleBlock();
			block.setLayout(cellSize, offsetX, offsetY, columns, rows);
			block.init(level.getIds()[i], level.getPositions()[i], level.getPaths()[i], level.getShapes()[i]);
			blocks.add(block);
		}

		this.blockOrder = HintManager.getHintPattern(getBlockCount());
	}

	// Place touched block to top layer, then it will not be kept covered up by
	// other blocks
	public void bringToFront(PuzzleBlock block) {
		if (block == null) {
			return;
		}
		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			// Matched by identity; a block not in the list is ignored, and moving it to the end
			// makes drawBlocks paint it on top.
			if (block == blocks.get(i)) {
				blocks.remove(block);
				blocks.add(block);
				break;
			}
		}
	}

	// Record the position of every block into the solution
	public void savePositions(Solution solution) {
		if (solution == null) {
			return;
		}
		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			// One entry per block, in list order, pairing its type id with its grid position;
			// restorePositions matches entries back by type id.
			solution.addMove(blocks.get(i).getTypeId(), blocks.get(i).getGridPos());
		}
	}

	// To check shape of panel is match with the preview
	public boolean matchesShape(BlockPreview preview) {
		if (preview == null) {
			return false;
		}
		// Cells of block preview
		Point[] previewPoints = preview.getCells();
		// Counts board cells that sit on some preview cell; the break counts each board cell once.
		// Board cells outside the preview don't change the count, so four covered preview cells
		// out of four gives true.
		int count = 0;
		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			// Cells of block on play panel
			for (Point point1 : blocks.get(i).getCells()) {
				for (Point point2 : previewPoints) {
					if (point1.isSamePoint(point2)) {
						count++;
						break;
					}
				}
			}
		}

		return count == previewPoints.length;
	}

	// Arrange blocks in rows on the grid
	public void layoutBlocks() {
		if (blocks == null) {
			return;
		} else if (blocks.size() == 0) {
			return;
		}

		// Block rows
		int size = blocks.size();
		ArrayList<PuzzleBlock> group0 = new ArrayList<PuzzleBlock>();
		ArrayList<PuzzleBlock> group1 = new ArrayList<PuzzleBlock>();
		ArrayList<PuzzleBlock> group2 = new ArrayList<PuzzleBlock>();
		ArrayList<PuzzleBlock> group3 = new ArrayList<PuzzleBlock>();
		ArrayList<PuzzleBlock> group4 = new ArrayList<PuzzleBlock>();

		// Group blocks by row
		for (int i = 0; i < size; i++) {
			PuzzleBlock block = blocks.get(i);
			// The origin row picks the group; rows outside 0 to 4 are left out of the layout.
			switch (block.getOrigin().second) {
			case 0:
				group0.add(block);
				break;
			case 1:
				group1.add(block);
				break;
			case 2:
				group2.add(block);
				break;
			case 3:
				group3.add(block);
				break;
			case 4:
				group4.add(block);
				break;
			}
		}

		int spaceOfHoles;
		int height0 = 0;
		int height1 = 0;
		int height2 = 0;
		int height3 = 0;
		int height4 = 0;
		int unitHole;
		int remainingHoles;
		int subRow0 = -1;
		int subRow1 = -1;
		int subRow2 = -1;
		int subRow3 = -1;
		int subRow4 = -1;

		reorderBlocks(group0);
		reorderBlocks(group1);
		reorderBlocks(group2);
		reorderBlocks(group3);
		reorderBlocks(group4);
		height0 = maxHeight(group0);
		height1 = maxHeight(group1);
		height2 = maxHeight(group2);
		height3 = maxHeight(group3);
		height4 = maxHeight(group4);
		// The number of non-empty groups decides how many rows the free space is shared between.
		int rowsNum = 0;
		if (height0 != 0) {
			rowsNum++;
		}
		if (height1 != 0) {
			rowsNum++;
		}
		if (height2 != 0) {
			rowsNum++;
		}
		if (height3 != 0) {
			rowsNum++;
		}
		if (height4 != 0) {
			rowsNum++;
		}
		// Free grid rows are spread between the rows of blocks, with one row kept spare. Example:
		// 12 rows and row heights 2,3,2 leave 4, a gap of 2, so the rows start at 0,4,9.
		spaceOfHoles = rows - height0 - height1 - height2 - height3 - height4 - 1;
		if (largeScreen) {
			spaceOfHoles--;
			spaceOfHoles--;
		}
		if (rowsNum == 1) {
			if (largeScreen) {
				subRow0 = 1;
			} else {
				subRow0 = 0;
			}
		} else {
			unitHole = spaceOfHoles / (rowsNum - 1);
			remainingHoles = spaceOfHoles % (rowsNum - 1);
			subRow0 = 0;
			if (largeScreen) {
				subRow0 += 1;
			}
			switch (rowsNum) {
			case 2: {
				subRow1 = subRow0 + height0 + unitHole;
			}
				break;
			case 3: {
				subRow1 = subRow0 + height0 + unitHole;
				// With three rows the remainder goes into the gap before row 2; with four, the
				// whole remainder up to 2 goes there too.
				subRow2 = subRow1 + height1 + unitHole + remainingHoles;
			}
				break;
			case 4: {
				subRow1 = subRow0 + height0 + unitHole;
				subRow2 = subRow1 + height1 + unitHole + remainingHoles;
				subRow3 = subRow2 + height2 + unitHole;
			}
				break;
			case 5: {
				subRow1 = subRow0 + height0 + unitHole;
				subRow2 = subRow1 + height1 + unitHole;
				subRow3 = subRow2 + height2 + unitHole;
				subRow4 = subRow3 + height3 + unitHole;
				// With five rows the leftover rows are shared as in computeOffsets: one into the
				// middle gap, two into the second and third, three into the second, third and
				// fourth.
				if (remainingHoles == 1) {
					subRow3++;
					subRow4++;
				} else if (remainingHoles == 2) {
					subRow2 += 1;
					subRow3 += 2;
					subRow4 += 2;
				} else if (remainingHoles == 3) {
					subRow2 += 1;
					subRow3 += 2;
					subRow4 += 3;
				}
			}
				break;
			default:
				throw new RuntimeException("Error, valid rows number not right.");
			}
		}

		// Groups are placed from the last up; each block goes to its start column and the group's
		// start row. Group 0 is never bottom-aligned, group 1 only with two rows, and group 2 only
		// with three or four rows.
		if (rowsNum == 5) {
			int[] offsetV = computeOffsets(group4);
			for (int i = 0; i < group4.size(); i++) {
				group4.get(i).moveGridTo(offsetV[i], subRow4);
			}
			alignToBottom(group4);
		}
		if (rowsNum >= 4) {
			int[] offsetV = computeOffsets(group3);
			for (int i = 0; i < group3.size(); i++) {
				group3.get(i).moveGridTo(offsetV[i], subRow3);
			}
			alignToBottom(group3);
		}
		if (rowsNum >= 3) {
			int[] offsetV = computeOffsets(group2);
			for (int i = 0; i < group2.size(); i++) {
				group2.get(i).moveGridTo(offsetV[i], subRow2);
			}
			if (rowsNum == 3 || rowsNum == 4) {
				alignToBottom(group2);
			}
		}
		if (rowsNum >= 2) {
			int[] offsetV = computeOffsets(group1);
			for (int i = 0; i < group1.size(); i++) {
				group1.get(i).moveGridTo(offsetV[i], subRow1);
			}
			if (rowsNum == 2) {
				alignToBottom(group1);
			}
		}
		if (rowsNum >= 1) {
			int[] offsetV = computeOffsets(group0);
			for (int i = 0; i < group0.size(); i++) {
				group0.get(i).moveGridTo(offsetV[i], subRow0);
			}
		}
	}

	public void drawWithLastOnTop(Canvas canvas) {
		int size = blocks.size();
		for (int i = 0; i < size; i++) {
			// The last block in the list, the one bringToFront moved, is drawn with drawGhost; the
			// others are drawn normally.
			if (i == size - 1) {
				blocks.get(i).drawGhost(canvas);
			} else {
				blocks.get(i).draw(canvas);
			}
		}
	}

	public void snapBlock(PuzzleBlock block) {
		if (block == null) {
			return;
		}
		block.syncPosition();
	}

	/**
	 * Entries are matched to blocks by type id, and ids with no match are skipped.
	 */
	public void restorePositions(Solution solution) {
		if (solution == null) {
			return;
		}
		ArrayList<Integer> blockIds = solution.getBlockIds();
		// Moves are read at the same index as the ids.
		ArrayList<Point> moves = solution.getMoves();
		int count = blockIds.size();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			int typeId = blockIds.get(i);
			for (int j = 0; j < blocks.size(); j++) {
				if (typeId == blocks.get(j).getTypeId()) {
					// Only the first block with that type id is moved.
					blocks.get(j).moveGridTo(moves.get(i).x, moves.get(i).y);
					break;
				}
			}
		}
	}
}

/*
 * Draws a level as a target outline (BlockPreview) under movable blocks (Board) and turns touches
 * into drags and snaps. Its layout depends on the view size, so loadLevel only stores the level
 * and reloadLevel builds the board once onSizeChanged has set cellSize. When a snap completes the
 * shape, onLevelFinished reports to GameCallbacks, and a PulseAnimator thread scales the blocks
 * before posting onCompletionRequested back to the UI thread. Hint mode saves the block positions,
 * shifts the blocks onto the outline and draws the first hintCount in solution order; clearHints
 * restores the saved positions.
 */
package com.dravorio.masterblock;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravorio.masterblock.blocks.BlockPreview;
import com.dravorio.masterblock.blocks.Board;
import com.dravorio.masterblock.blocks.PuzzleBlock;
import com.dravorio.masterblock.levels.LevelData;
import com.dravorio.masterblock.storage.Solution;
import com.dravorio.masterblock.storage.SolutionStore;

public class GamesView extends View
{
	private int cellSize, columns, offsetX, offsetY, rows;
	/**
	 * levelFinished blocks touch and switches onDraw to scaled drawing; showingHints blocks touch
	 * and draws only the hint blocks.
	 */
	private boolean levelFinished, showingHints;
	// Read by the pulse animator's thread
	private volatile boolean stopped;
	private Context context;
	/* General variables */
	private LevelData level;
	private int pack;
	private int levelIndex;
	private float touchX, touchY; // get touch coordinates
	private BlockPreview boardLayer;

	/**
	 * Written by PulseAnimator and read in onDraw, hence volatile. It counts finished pulses.
	 */
	private volatile int animationCount = 0;
	/* Moving blocks + Scaling variables */
	private Board board;
	private volatile float scale = 1.0f;
	private Handler handler;
	private GameCallbacks listener;

	/**
	 * Number of blocks drawn in solution order while hints show. hintData holds the positions from
	 * before hint mode.
	 */
	private int hintCount;
	private Solution hintData;
	private PuzzleBlock selectedPiece;

	public GamesView(Context context)
	{
		super(context);
		init(context);
	}

	public GamesView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public GamesView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		// Created on the thread that builds the view, so completionTask runs on that thread.
		handler = new Handler();
		columns = context.getResources().getInteger(R.integer.xTileCount);
		board = new Board(context);
	}

	/**
	 * Places each block at its position in the cached solution.
	 */
	private void applyProgress(Board board, Solution progress)
	{
		board.restorePositions(progress);
	}

	/**
	 * Set up the game layout
	 */
	private void reloadLevel()
	{
		// Game object
		boardLayer = new BlockPreview();
		boardLayer.setLayout(cellSize, offsetX, offsetY, columns, rows);
		boardLayer.setCells(level.getGrid());

		// Set Tiles positions to blocks
		board.setLayout(cellSize, offsetX, offsetY, columns, rows);
		board.loadLevel(level);

		// Move blocks
		board.layoutBlocks();

		scale = 1.0f;

		// Load game state from preferences
		SolutionStore solutionStore = SolutionStore.getInstance(context.getApplicationContext());
		// A stored solution means the level was solved before, so it is shown finished with its
		// saved positions and time.
		Solution solution = solutionStore.getSolution(pack, levelIndex);

		// + No preference data found: Level will run from start.
		if (solution == null)
		{
			levelFinished = false;
			if (listener != null) listener.onLevelRestarted();
		}
		else
		{
			// + Level exists: Restore level state
			levelFinished = true;
			applyProgress(board, solution);

			// + Load time
			if (listener != null) listener.onTimeUpdate(solution.getFinalValue());
		}

		invalidate();
	}

	private boolean isBoardComplete()
	{
		// The null checks cover touches that arrive before the first reloadLevel.
		return board != null && boardLayer != null && board.matchesShape(boardLayer);
	}

	private void onLevelFinished()
	{
		levelFinished = true;
		scale = 1.0f;
		animationCount = 0;

		listener.onPlaySound(R.raw.level_finished);
		listener.onLevelSolved(board);
		// Runs one pulse per block. The thread runs off the UI thread and changes only scale and
		// animationCount.
		new PulseAnimator(board.getBlockCount()).start();
	}

	public void resetLevel()
	{
		// Moves the blocks back to their start layout without touching hint state or the stored
		// solution.
		board.layoutBlocks();

		levelFinished = false;
		if (listener != null) listener.onLevelRestarted();

		invalidate();
	}

	public void showHints(int hintCount)
	{
		hintData = new Solution();
		// Positions are saved before the shift so that clearHints can put the blocks back.
		board.savePositions(hintData);
		showingHints = true;
		this.hintCount = hintCount;

		board.shiftBlocks(boardLayer.getShiftX(), boardLayer.getShiftY());
		invalidate();
	}

	public void loadLevel(int pack, int level, LevelData levelData)
	{
		this.pack = pack;
		this.levelIndex = level;
		this.level = levelData;

		// Initialize layout and load level
		if (cellSize != 0) reloadLevel();
	}

	public void incrementHintCount()
	{
		hintCount++;
		invalidate();
	}

	public void clearHints()
	{
		showingHints = false;
		hintCount = 0;

		board.restorePositions(hintData);
		invalidate();
	}

	public void stop()
	{
		stopped = true;
	}

	public int getLevelBlocksSize()
	{
		return board.getBlockCount();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Draw Solutions layout
		if (boardLayer != null) boardLayer.draw(canvas);

		if (board != null)
		{
			// Draw Hint mode
			if (showingHints)
			{
				try
				{
					board.drawInOrder(canvas, hintCount);
				}
				catch (Exception e)
				{
					throw new RuntimeException("Error, when draw hints! Blocks show hints count = " + hintCount);
				}
				return;
			}

			// Draw current level
			if (selectedPiece != null) board.drawWithLastOnTop(canvas);
			else
			{
				if (levelFinished) board.drawBlocksScaled(canvas, scale, animationCount);
				else board.drawBlocks(canvas);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: w 1080, h 1500 and 8 columns give cellSize 135, rows 11, offsetX 0 and offsetY
		// 7, which centres the grid.
		cellSize = w / columns;
		rows = h / cellSize;

		offsetX = (w - cellSize * columns) / 2;
		offsetY = (h - cellSize * rows) / 2;

		reloadLevel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Returning false on a down event drops the rest of the gesture, so its move and
				// up events don't arrive.
				if (levelFinished || showingHints) return false;

				selectedPiece = null;

				float x = event.getX();
				float y = event.getY();

				selectedPiece = board.findBlockAt(x, y);
				if (selectedPiece == null) return false;

				listener.onPlaySound(R.raw.pieces_selected);
				board.bringToFront(selectedPiece);

				touchX = x;
				touchY = y;

				break;

			case MotionEvent.ACTION_UP:
				if (levelFinished || showingHints || selectedPiece == null) return false;
				// Releasing the finger calls snapBlock on the selected block, and only then is
				// completion checked.
				board.snapBlock(selectedPiece);
				selectedPiece = null;

				if (isBoardComplete()) onLevelFinished();

				break;
			case MotionEvent.ACTION_MOVE:
				if (levelFinished || showingHints || selectedPiece == null) return false;

				float currentX = event.getX();
				float currentY = event.getY();

				// Each drag uses the delta since the previous event and then moves the anchor
				// forward.
				board.dragBlock(currentX - touchX, currentY - touchY, selectedPiece);
				touchX = currentX;
				touchY = currentY;
				break;

			default:
				// Other actions, such as ACTION_CANCEL, snap the block without checking for
				// completion.
				if (levelFinished || showingHints || selectedPiece == null) return false;

				board.snapBlock(selectedPiece);
				selectedPiece = null;

		}

		invalidate();

		return true;
	}

	public void setGameCallbacksListener(GameCallbacks listener)
	{
		this.listener = listener;
	}

	// /////// PULSE ANIMATOR
	private Runnable completionTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (listener != null) listener.onCompletionRequested();
		}
	};

	class PulseAnimator extends Thread
	{
		private final int pulseCount;

		PulseAnimator(int pulseCount)
		{
			this.pulseCount = pulseCount;
		}

		@Override
		public void run()
		{
			/*
			 * Blocks scaling decreasing and starting increasing
			 */
			for (int i = 0; i < pulseCount; i++)
			{
				// Decreasing
				while (!stopped && scale > 0.7f)
				{
					// Each pulse takes about six steps from 1.0 to below 0.7 and about six back,
					// at 25 ms each. stop() ends both loops early.
					scale -= 0.055f;
					postInvalidate();

					try
					{
						Thread.sleep(25);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				// Increasing
				while (!stopped && scale < 1.0f)
				{
					scale += 0.055f;
					postInvalidate();

					try
					{
						Thread.sleep(25);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				// Forcing 1.0 drops the float drift left by the 0.055 steps.
				scale = 1.0f;
				animationCount++;
				postInvalidate();
			}

			// Posted on the UI handler because the callbacks touch views.
			handler.post(completionTask);
		}

	}

	/*
	 * Called by GamesView when something happened in GamesView
	 */
	public interface GameCallbacks
	{
		void onLevelSolved(Board board);

		void onLevelRestarted();

		void onTimeUpdate(int seconds);

		void onCompletionRequested();

		void onPlaySound(int soundType);
	}
}

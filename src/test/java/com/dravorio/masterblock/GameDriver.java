package com.dravorio.masterblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PointF;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dravorio.masterblock.blocks.BlockPreview;
import com.dravorio.masterblock.blocks.Board;
import com.dravorio.masterblock.blocks.Point;
import com.dravorio.masterblock.blocks.PuzzleBlock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts a level screen, reads where its blocks are, and plays them with touch
 * events as a player would. cleanUp runs after each test: a pulse animation still running would
 * report to the next test, and the stores keep the context of the application that created them.
 */
public class GameDriver
{
	static final String[] SINGLETONS = {"storage.SolutionStore", "storage.HintManager",
			"storage.QuickStartPrefs", "storage.RateMarketPrefs", "storage.ThemeBitmaps",
			"storage.Preferences", "ads.InterstitialManager", "ads.NativeAdManager"};

	public static void cleanUp() throws Exception
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread instanceof GamesView.PulseAnimator) thread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (String name : SINGLETONS)
		{
			Field field = Class.forName("com.dravorio.masterblock." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		Class<?> nativeAds = Class.forName("com.dravorio.masterblock.ads.NativeAdManager");
		nativeAds.getField("ads").set(null, new java.util.concurrent.CopyOnWriteArrayList<>());
		Field last = nativeAds.getDeclaredField("lastRequestTime");
		last.setAccessible(true);
		last.set(null, null);
	}

	/** The launcher activity that the manifest names, set up as Android starts it. */
	static ActivityController<? extends Activity> startLauncher() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup();
	}

	/** The view of a level on the grid's page, laid out again as the grid draws it. */
	static View gridItem(Activity activity, int position)
	{
		GridView grid = activity.findViewById(R.id.levelsGrid);
		grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
		return grid.getChildAt(position);
	}

	static ActivityController<GamesActivity> startGame(int level)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamesActivity.class);
		intent.putExtra("blocks_qhh_levels", level);
		return Robolectric.buildActivity(GamesActivity.class, intent).setup();
	}

	/** Installs a social app, the condition under which NativeAdManager requests native ads. */
	public static void installSocialApp(Context context)
	{
		PackageInfo social = new PackageInfo();
		social.packageName = "com.whatsapp";
		shadowOf(context.getPackageManager()).installPackage(social);
	}

	public static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static Board board(GamesView view) throws Exception
	{
		return (Board) field(view, "board");
	}

	@SuppressWarnings("unchecked")
	static List<PuzzleBlock> blocks(GamesView view) throws Exception
	{
		return (List<PuzzleBlock>) field(board(view), "blocks");
	}

	static int cellSize(GamesView view)
	{
		return view.getWidth() / view.getResources().getInteger(R.integer.xTileCount);
	}

	static Point offset(GamesView view)
	{
		int cell = cellSize(view);
		int columns = view.getWidth() / cell;
		return new Point((view.getWidth() - cell * columns) / 2, (view.getHeight() - cell * (view.getHeight() / cell)) / 2);
	}

	/** Where each block's top-left cell must go: its anchor moved like the centred target. */
	static Point solvedPlace(GamesView view, PuzzleBlock block) throws Exception
	{
		BlockPreview preview = (BlockPreview) field(view, "boardLayer");
		return new Point(block.getAnchor().x + preview.getShiftX(), block.getAnchor().y + preview.getShiftY());
	}

	static Point topLeft(Point[] cells)
	{
		return new Point(Point.minX(cells), Point.minY(cells));
	}

	static boolean touch(GamesView view, int action, float x, float y)
	{
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		boolean handled = view.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/** The screen point at the middle of a block's first cell. */
	static PointF firstCell(GamesView view, PuzzleBlock block)
	{
		int cell = cellSize(view);
		Point origin = offset(view);
		Point first = block.getCells()[0];
		return new PointF(origin.x + first.x * cell + cell / 2f, origin.y + first.y * cell + cell / 2f);
	}

	/** Drags a block by whole cells: down on one of its cells, one move, up. */
	static void drag(GamesView view, PuzzleBlock block, int dx, int dy)
	{
		int cell = cellSize(view);
		PointF at = firstCell(view, block);
		touch(view, MotionEvent.ACTION_DOWN, at.x, at.y);
		touch(view, MotionEvent.ACTION_MOVE, at.x + dx * cell, at.y + dy * cell);
		touch(view, MotionEvent.ACTION_UP, at.x + dx * cell, at.y + dy * cell);
	}

	/**
	 * Moves every block to its solved place. A block still in the way is first dragged to a free
	 * spot outside the target.
	 */
	static void solve(GamesView view) throws Exception
	{
		List<PuzzleBlock> blocks = new ArrayList<>(blocks(view));
		BlockPreview preview = (BlockPreview) field(view, "boardLayer");
		List<PuzzleBlock> placed = new ArrayList<>();
		for (PuzzleBlock block : blocks)
		{
			Point place = solvedPlace(view, block);
			Point from = topLeft(block.getCells());
			int dx = place.x - from.x, dy = place.y - from.y;
			for (PuzzleBlock other : blocks)
			{
				if (other != block && !placed.contains(other) && overlaps(other.getCells(), block.getCells(), dx, dy))
				{
					moveAside(view, other, blocks, preview.getCells());
				}
			}
			drag(view, block, dx, dy);
			placed.add(block);
		}
	}

	static boolean overlaps(Point[] fixed, Point[] moving, int dx, int dy)
	{
		for (Point a : moving)
		{
			for (Point b : fixed)
			{
				if (a.x + dx == b.x && a.y + dy == b.y) return true;
			}
		}
		return false;
	}

	static void moveAside(GamesView view, PuzzleBlock block, List<PuzzleBlock> blocks, Point[] target)
	{
		int cell = cellSize(view);
		int columns = view.getWidth() / cell, rows = view.getHeight() / cell;
		Point from = topLeft(block.getCells());
		int width = Point.spanX(block.getCells()), height = Point.spanY(block.getCells());
		for (int y = 0; y + height <= rows; y++)
		{
			for (int x = 0; x + width <= columns; x++)
			{
				int dx = x - from.x, dy = y - from.y;
				boolean free = !overlaps(target, block.getCells(), dx, dy);
				for (PuzzleBlock other : blocks)
				{
					free &= other == block || !overlaps(other.getCells(), block.getCells(), dx, dy);
				}
				if (free)
				{
					drag(view, block, dx, dy);
					return;
				}
			}
		}
		throw new AssertionError("no free spot for block " + block.getTypeId());
	}

	/** Whether the screen's sound player (the field named) has played this sound. */
	static boolean played(Activity activity, String playerField, int resId) throws Exception
	{
		SoundPool pool = (SoundPool) field(field(activity, playerField), "soundPool");
		return shadowOf(pool).wasResourcePlayed(resId);
	}

	/** Lets the clock run, a second at a time, as the challenge timer counts. */
	static void tick(int seconds)
	{
		for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper until the condition holds; the pulse animation runs on its own thread. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

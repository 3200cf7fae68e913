/*
 * Robolectric tests of the level grid, started from the launcher activity the manifest names.
 * Level progress is written straight into SolutionStore rather than played. state() sorts each
 * item by its image: no drawable means open, the check_level_no drawable means locked, and any
 * other drawable means solved. Pages hold 25 levels, and the arrows walk five steps from the first
 * page to the last.
 */
package com.dravorio.masterblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorio.masterblock.blocks.Point;
import com.dravorio.masterblock.storage.Solution;
import com.dravorio.masterblock.storage.SolutionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The level grid: start from the launcher, page states, arrows, picking a level. */
@RunWith(RobolectricTestRunner.class)
public class LevelGridTest
{
	/**
	 * Item states as state() reports them; the values are only compared with each other.
	 */
	private static final int OPEN = 0, LOCKED = 1, SOLVED = 2;

	@After
	public void tearDown() throws Exception
	{
		GameDriver.cleanUp();
	}

	private static GridView grid(Activity activity)
	{
		return activity.findViewById(R.id.levelsGrid);
	}

	private static View item(Activity activity, int position)
	{
		return GameDriver.gridItem(activity, position);
	}

	private static String text(View item, int id)
	{
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private static int state(Activity activity, int position)
	{
		Drawable drawable = ((ImageView) item(activity, position).findViewById(R.id.levelStateImage)).getDrawable();
		if (drawable == null) return OPEN;
		// The image is compared by ConstantState, which drawables loaded from the same resource
		// share, so identity means the lock image is showing.
		Drawable.ConstantState locked = activity.getResources().getDrawable(R.drawable.check_level_no).getConstantState();
		return drawable.getConstantState() == locked ? LOCKED : SOLVED;
	}

	/**
	 * Stores a one-move solution with the given seconds, then unlocks level + 1, so the grid shows
	 * this level solved and the next one open.
	 */
	private static void solve(int level, int seconds)
	{
		Solution solution = new Solution();
		solution.addMove(1, new Point(0, 0));
		solution.setFinalValue(seconds);
		SolutionStore store = SolutionStore.getInstance(RuntimeEnvironment.getApplication());
		store.saveSolution(0, level, solution);
		store.unlockLevel(0, level + 1);
	}

	private static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
	}

	@Test
	public void startsFromTheManifestOnTheFirstPage() throws Exception
	{
		Activity activity = GameDriver.startLauncher().get();

		assertTrue(activity.getApplication() instanceof MasterApp);
		assertTrue(activity instanceof CheckpointActivity);
		// The first page shows 25 items: levels 1 to 5 are open and the rest are locked.
		assertEquals(25, grid(activity).getChildCount());
		for (int i = 0; i < 25; i++)
		{
			assertEquals(String.valueOf(i + 1), text(item(activity, i), R.id.levelNumber));
			assertEquals("level " + (i + 1), i < 5 ? OPEN : LOCKED, state(activity, i));
		}
		assertEquals("Start level 1", ((TextView) activity.findViewById(R.id.startLastWorkedLevel)).getText().toString());
		assertFalse(activity.findViewById(R.id.leftArrow).isEnabled());
		assertTrue(activity.findViewById(R.id.rightArrow).isEnabled());
	}

	@Test
	public void solvedLevelsShowTheirTimeAndTheGridOpensOnTheFirstUnsolvedPage() throws Exception
	{
		// Indices 0 to 29 are solved, and index 26 (level 27) takes 65 seconds, which shows as
		// "01:05".
		for (int level = 0; level < 30; level++) solve(level, level == 26 ? 65 : 0);
		ActivityController<? extends Activity> controller = GameDriver.startLauncher();
		Activity activity = controller.get();

		// 30 solved levels: page 2 (levels 26 to 50) holds the first unsolved one
		assertEquals("26", text(item(activity, 0), R.id.levelNumber));
		assertTrue(activity.findViewById(R.id.leftArrow).isEnabled());
		assertEquals(SOLVED, state(activity, 1));
		assertEquals("01:05", text(item(activity, 1), R.id.timeTakenInfo));
		// Item 0 is level 26, stored with 0 seconds, and its time text is empty.
		assertEquals("", text(item(activity, 0), R.id.timeTakenInfo));
		// Item 5 is index 30, opened by solving index 29; item 6, index 31, is still locked.
		assertEquals(OPEN, state(activity, 5));
		assertEquals(LOCKED, state(activity, 6));

		// Without the challenge option no time is shown
		activity.getSharedPreferences("dsds_pref_name_blocks_settings", Context.MODE_PRIVATE).edit()
				.putBoolean("ad_blocks_challenge_option_on", false).commit();
		// Pausing and resuming redraws the grid with the option turned off: the level stays solved
		// but its time is hidden.
		controller.pause().resume();
		assertEquals(SOLVED, state(activity, 1));
		assertEquals("", text(item(activity, 1), R.id.timeTakenInfo));
	}

	@Test
	public void arrowsChangeThePageAndAreDisabledAtEachEnd() throws Exception
	{
		Activity activity = GameDriver.startLauncher().get();

		click(activity, R.id.rightArrow);
		// The grid screen's sound player is the field named soundPlayer, unlike mSoundPlayer on
		// the game screen.
		assertTrue(GameDriver.played(activity, "soundPlayer", R.raw.button_common));
		assertEquals("26", text(item(activity, 0), R.id.levelNumber));
		assertTrue(activity.findViewById(R.id.leftArrow).isEnabled());
		assertTrue(activity.findViewById(R.id.rightArrow).isEnabled());
		// Four more clicks reach the sixth page, levels 126 to 150. It still has 25 items, and the
		// right arrow is disabled there.
		for (int i = 0; i < 4; i++) click(activity, R.id.rightArrow);
		assertEquals("126", text(item(activity, 0), R.id.levelNumber));
		assertEquals(25, grid(activity).getAdapter().getCount());
		assertFalse(activity.findViewById(R.id.rightArrow).isEnabled());

		click(activity, R.id.leftArrow);
		assertEquals("101", text(item(activity, 0), R.id.levelNumber));
		assertTrue(activity.findViewById(R.id.rightArrow).isEnabled());
		for (int i = 0; i < 4; i++) click(activity, R.id.leftArrow);
		assertEquals("1", text(item(activity, 0), R.id.levelNumber));
		assertFalse(activity.findViewById(R.id.leftArrow).isEnabled());
	}

	@Test
	public void aLockedLevelToastsAndAnOpenOneStartsTheGame() throws Exception
	{
		Activity activity = GameDriver.startLauncher().get();
		GridView grid = grid(activity);

		// Item 7 is level 8, which is locked: the click shows a toast and starts no activity.
		grid.performItemClick(item(activity, 7), 7, grid.getItemIdAtPosition(7));
		assertEquals(activity.getString(R.string.level_locked), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		grid.performItemClick(item(activity, 2), 2, grid.getItemIdAtPosition(2));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GamesActivity.class.getName(), started.getComponent().getClassName());
		// Item 2 passes its zero-based index, 2, in the level extra.
		assertEquals(2, started.getIntExtra("blocks_qhh_levels", -1));
	}

	@Test
	public void theQuickStartButtonStartsTheLevelTheGameSaved() throws Exception
	{
		// Leaving a level while playing it saves it for the quick start
		GameDriver.startGame(3).pause();
		Activity activity = GameDriver.startLauncher().get();

		// Index 3 is saved by pausing the game and shows as "Start level 4"; the button sends 3 as
		// the extra.
		assertEquals("Start level 4", ((TextView) activity.findViewById(R.id.startLastWorkedLevel)).getText().toString());
		click(activity, R.id.startLastWorkedLevel);
		assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("blocks_qhh_levels", -1));
	}
}

/*
 * Robolectric tests that open a level through GameDriver.startGame and then play it. They drag
 * blocks with touch events, click the on-screen buttons or send the Back key, then check the timer
 * text, button visibility, saved solutions, hint counts, played sounds and the success dialog.
 * Level indices are zero-based while the screen counts from one, so startGame(0) shows "Beginner:
 * 1/150". tearDown resets the shared singletons after each test, so each test starts from fresh
 * stores.
 */
package com.dravorio.masterblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravorio.masterblock.ads.InterstitialManager;
import com.dravorio.masterblock.ads.NativeAdManager;
import com.dravorio.masterblock.blocks.Point;
import com.dravorio.masterblock.blocks.PuzzleBlock;
import com.dravorio.masterblock.storage.HintManager;
import com.dravorio.masterblock.storage.Solution;
import com.dravorio.masterblock.storage.SolutionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Playing a level: the timer, solving by touch, the success dialog, retry, next and hints. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest
{
	@After
	public void tearDown() throws Exception
	{
		// cleanUp joins any pulse threads still running and clears the singleton instances, so
		// values such as the 30 starting hints are not carried over from an earlier test.
		GameDriver.cleanUp();
	}

	private static GamesView view(GamesActivity activity)
	{
		return activity.findViewById(R.id.gameView);
	}

	private static String text(GamesActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean visible(GamesActivity activity, int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Gives the top-left cell of each block in the board's list order, so that index i lines up
	 * with solvedPlaces' index i.
	 */
	private static List<Point> positions(GamesView view) throws Exception
	{
		List<Point> positions = new ArrayList<>();
		for (PuzzleBlock block : GameDriver.blocks(view)) positions.add(GameDriver.topLeft(block.getCells()));
		return positions;
	}

	private static List<Point> solvedPlaces(GamesView view) throws Exception
	{
		List<Point> places = new ArrayList<>();
		for (PuzzleBlock block : GameDriver.blocks(view)) places.add(GameDriver.solvedPlace(view, block));
		return places;
	}

	/**
	 * Joins points into one string, e.g. (2,3) and (0,1) become "2,3 0,1 ", so a failed
	 * assertEquals prints the whole layout at once.
	 */
	private static String str(List<Point> points)
	{
		StringBuilder builder = new StringBuilder();
		for (Point point : points) builder.append(point.x).append(',').append(point.y).append(' ');
		return builder.toString();
	}

	private static boolean played(GamesActivity activity, int resId) throws Exception
	{
		return GameDriver.played(activity, "mSoundPlayer", resId);
	}

	private static Dialog solveAndWaitForDialog(GamesActivity activity) throws Exception
	{
		GameDriver.solve(view(activity));
		return waitForDialog();
	}

	/**
	 * GameDriver.waitFor polls up to 500 times, 20 ms apart, because the dialog follows the pulse
	 * animation's own thread. It returns silently when time runs out, so the assertion afterwards
	 * is what fails on a timeout.
	 */
	private static Dialog waitForDialog() throws Exception
	{
		GameDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameSuccessDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GameSuccessDialog && dialog.isShowing());
		return dialog;
	}

	@Test
	public void solvingALevelByTouchSavesItOpensTheNextAndShowsTheDialog() throws Exception
	{
		GamesActivity activity = GameDriver.startGame(0).get();
		Context app = activity.getApplicationContext();
		SolutionStore store = SolutionStore.getInstance(app);

		assertEquals("Beginner: 1/150", text(activity, R.id.levelInfoBottom));
		assertEquals("00:00", text(activity, R.id.timer));
		GameDriver.tick(3);
		assertEquals("00:03", text(activity, R.id.timer));
		assertFalse(visible(activity, R.id.retryBtn) || visible(activity, R.id.nextLevelBtn));
		// At the start only the first five levels are open, so index 5 is the first closed level
		// and should open after this solve (checked further down).
		assertTrue(store.isLevelLocked(0, 5));
		// Snapshot of the interstitial count, so the test can check that the success dialog uses
		// up exactly one.
		int interstitials = InterstitialManager.getInstance().availableCount();

		// A block let go short of the solve is drawn again where it snapped
		GamesView view = view(activity);
		PointF at = GameDriver.firstCell(view, GameDriver.blocks(view).get(0));
		// A third of a cell is less than half a cell, so the drop stays short of any other cell
		// and the block snaps rather than moving on.
		float nudge = GameDriver.cellSize(view) / 3f;
		GameDriver.touch(view, MotionEvent.ACTION_DOWN, at.x, at.y);
		GameDriver.touch(view, MotionEvent.ACTION_MOVE, at.x + nudge, at.y);
		// The invalidation flag is cleared after the move, so wasInvalidated below records only
		// what the release itself redraws.
		shadowOf(view).clearWasInvalidated();
		GameDriver.touch(view, MotionEvent.ACTION_UP, at.x + nudge, at.y);
		assertTrue(shadowOf(view).wasInvalidated());

		GameDriver.solve(view(activity));

		// Both strings list the same blocks in the same order, so they are equal only if every
		// block sits on its solved place.
		assertEquals(str(solvedPlaces(view(activity))), str(positions(view(activity))));
		assertTrue(played(activity, R.raw.pieces_selected));
		assertTrue(played(activity, R.raw.level_finished));
		// The stored final value is the seconds on the clock at the solve: three ticks before
		// solving gives 3, matching "00:03".
		assertEquals(3, store.getSolution(0, 0).getFinalValue());
		assertFalse("the next closed level opens", store.isLevelLocked(0, 5));
		// Each solved level adds one to the finish count kept in the rate-market preferences, so
		// the first solve here makes it 1.
		assertEquals(1, app.getSharedPreferences("dddd_rate_market_notify_pref", Context.MODE_PRIVATE)
				.getInt("blocks_sss_level_finish_count", 0));
		assertFalse(activity.findViewById(R.id.hintBtn).isEnabled());
		// The clock stopped at the solve
		GameDriver.tick(2);
		assertEquals("00:03", text(activity, R.id.timer));

		Dialog dialog = waitForDialog();
		// The dialog's appearance has taken one interstitial from the count recorded before the
		// solve.
		assertEquals(interstitials - 1, InterstitialManager.getInstance().availableCount());
		assertTrue(visible(activity, R.id.retryBtn) && visible(activity, R.id.nextLevelBtn));
		// No native ad is cached, so the static image fills the container
		RelativeLayout container = dialog.findViewById(R.id.rl_fb_native);
		assertTrue(container.getChildAt(0) instanceof ImageView);
	}

	@Test
	public void theDialogWithANativeAdKeepsReplayAndNextInItsWindow() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// A social app must be installed before loadAd, because NativeAdManager only requests
		// native ads under that condition; loading before the solve lets the dialog find the
		// cached ad.
		GameDriver.installSocialApp(app);
		NativeAdManager.getInstance().loadAd(app);
		Dialog dialog = solveAndWaitForDialog(GameDriver.startGame(0).get());

		// With an ad cached, the container's first child is the ad layout (a LinearLayout) rather
		// than the fallback ImageView.
		assertTrue(((RelativeLayout) dialog.findViewById(R.id.rl_fb_native)).getChildAt(0) instanceof LinearLayout);
		View window = dialog.getWindow().getDecorView();
		for (int id : new int[] {R.id.btn_replay, R.id.btn_next})
		{
			View button = dialog.findViewById(id);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			// Each button must have a real height and its bottom and right edges must lie within
			// the dialog's decor view, so the ad cannot push it out of the window.
			assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= window.getHeight()
					&& at[0] + button.getWidth() <= window.getWidth());
		}
	}

	@Test
	public void onlyTheFirstSolveOfLevelThreeEarnsAHint() throws Exception
	{
		GamesActivity activity = GameDriver.startGame(2).get();
		HintManager hints = HintManager.getInstance(activity.getApplicationContext());
		// The hint store starts a fresh install with 30 hints.
		assertEquals(30, hints.getAvailableCount());

		GameDriver.solve(view(activity));
		assertEquals(activity.getString(R.string.hint_earned_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(31, hints.getAvailableCount());

		// Retry restarts the same level; the second solve must not add another hint, so the count
		// stays at 31.
		activity.findViewById(R.id.retryBtn).performClick();
		GameDriver.solve(view(activity));
		assertEquals(31, hints.getAvailableCount());
	}

	@Test
	public void theNextPackOpensOnlyWhenTheSolvesReachTheEndOfThePack() throws Exception
	{
		// Index 126 is level 127. Solving it opens level 128 (index 127), but the second pack must
		// stay closed until the last level of the pack is solved.
		GamesActivity activity = GameDriver.startGame(126).get();
		SolutionStore store = SolutionStore.getInstance(activity.getApplicationContext());
		GameDriver.solve(view(activity));
		assertFalse("level 128 opens", store.isLevelLocked(0, 127));
		assertTrue("the second pack stays closed", store.isFirstLevelLocked(1));

		// Index 149 is the pack's last level. Solving it, even from a new activity, uses the same
		// SolutionStore singleton and opens pack 1.
		GameDriver.solve(view(GameDriver.startGame(149).get()));
		assertFalse(store.isFirstLevelLocked(1));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_new_pack_unlocked)));
	}

	@Test
	public void theDialogButtonsActAfterTheDismissAnimation() throws Exception
	{
		GamesActivity activity = GameDriver.startGame(0).get();

		Dialog dialog = solveAndWaitForDialog(activity);
		dialog.findViewById(R.id.btn_replay).performClick();
		// The click only starts the dismiss animation; its action runs once the main looper is
		// idled on the next line.
		assertTrue("nothing happens before the animation ends", visible(activity, R.id.retryBtn));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(visible(activity, R.id.retryBtn));
		// After replay the board is reset, so the positions no longer match the solved places, and
		// the timer is back at zero.
		assertNotEquals(str(solvedPlaces(view(activity))), str(positions(view(activity))));
		assertEquals("00:00", text(activity, R.id.timer));

		dialog = solveAndWaitForDialog(activity);
		// Next moves from level 1 to level 2 once the animation has run.
		dialog.findViewById(R.id.btn_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Beginner: 2/150", text(activity, R.id.levelInfoBottom));
		assertFalse(visible(activity, R.id.retryBtn));

		dialog = solveAndWaitForDialog(activity);
		// The close button only dismisses the dialog: the level stays at 2, and retry stays
		// visible because that level is solved.
		dialog.findViewById(R.id.img_cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("Beginner: 2/150", text(activity, R.id.levelInfoBottom));
		assertTrue(visible(activity, R.id.retryBtn));
		assertTrue(played(activity, R.raw.button_function));
	}

	@Test
	public void aSolvedLevelReopensWithItsSolutionAndTime() throws Exception
	{
		ActivityController<GamesActivity> first = GameDriver.startGame(0);
		// Seven seconds on the clock before the solve become the stored time, which the reopened
		// level must show as "00:07".
		GameDriver.tick(7);
		GameDriver.solve(view(first.get()));
		List<Point> solved = positions(view(first.get()));
		first.pause().stop().destroy();

		GamesActivity activity = GameDriver.startGame(0).get();
		// The second activity restores the saved solution through work posted to the main looper,
		// so the looper is idled before the board is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(solved), str(positions(view(activity))));
		assertEquals("00:07", text(activity, R.id.timer));
		assertTrue(visible(activity, R.id.retryBtn) && visible(activity, R.id.nextLevelBtn));
		assertFalse(activity.findViewById(R.id.hintBtn).isEnabled());
	}

	@Test
	public void retryRestartsTheLevelAndNextWalksThePackInOrder() throws Exception
	{
		// A one-move Solution saved under index 149 is enough for the game to treat level 150 as
		// solved, without playing it.
		Solution solution = new Solution();
		solution.addMove(1, new Point(0, 0));
		GamesActivity activity = GameDriver.startGame(148).get();
		SolutionStore.getInstance(activity.getApplicationContext()).saveSolution(0, 149, solution);

		activity.findViewById(R.id.nextLevelBtn).performClick();
		// Next from index 148 reaches the solved level 150, which opens with retry shown.
		assertEquals("Beginner: 150/150", text(activity, R.id.levelInfoBottom));
		assertTrue(visible(activity, R.id.retryBtn));

		activity.findViewById(R.id.retryBtn).performClick();
		// Retry clears the solved state: retry and next hide, the hint button is enabled again and
		// the clock restarts at "00:00".
		assertFalse(visible(activity, R.id.retryBtn) || visible(activity, R.id.nextLevelBtn));
		assertTrue(activity.findViewById(R.id.hintBtn).isEnabled());
		assertEquals("00:00", text(activity, R.id.timer));

		activity.findViewById(R.id.nextLevelBtn).performClick();
		// Next from the last index, 149, wraps around to index 0.
		assertEquals("after the last level comes the first", "Beginner: 1/150", text(activity, R.id.levelInfoBottom));
	}

	@Test
	public void hintModeShowsHintedBlocksAndBackPutsThemBack() throws Exception
	{
		// Level 150 has six blocks: three hints, in the order 5, 1, 3
		GamesActivity activity = GameDriver.startGame(149).get();
		GamesView view = view(activity);
		List<Point> start = positions(view);

		activity.findViewById(R.id.hintBtn).performClick();
		assertEquals("Hints left: 30 (this level: 3)", text(activity, R.id.hintsLeftInfo));
		assertTrue(visible(activity, R.id.useHintBtn) && visible(activity, R.id.backBtn));
		assertFalse(activity.findViewById(R.id.hintBtn).isEnabled());
		// While hints show, every block is drawn at its solved place, and hintCount starts at 0
		// for this level.
		assertEquals(str(solvedPlaces(view)), str(positions(view)));
		assertEquals(0, GameDriver.field(view, "hintCount"));

		// Each press uses one hint and adds one to hintCount. After three presses the level's
		// three hints are gone: 30 - 3 leaves 27, and the button is disabled.
		for (int used = 1; used <= 3; used++)
		{
			activity.findViewById(R.id.useHintBtn).performClick();
			assertEquals(used, GameDriver.field(view, "hintCount"));
		}
		assertEquals("Hints left: 27 (this level: 0)", text(activity, R.id.hintsLeftInfo));
		assertFalse(activity.findViewById(R.id.useHintBtn).isEnabled());
		// Dragging does nothing while the hints show
		assertFalse(GameDriver.touch(view, MotionEvent.ACTION_DOWN, 1, 1));

		activity.findViewById(R.id.backBtn).performClick();
		// Back restores the positions the blocks had before hint mode, and the hint button is
		// enabled again.
		assertEquals(str(start), str(positions(view)));
		assertTrue(activity.findViewById(R.id.hintBtn).isEnabled());
		assertFalse(visible(activity, R.id.useHintBtn) || visible(activity, R.id.hintsLeftInfo));

		// The hints used stay with the level, and the Back key leaves hint mode too
		activity.findViewById(R.id.hintBtn).performClick();
		// Re-entering hint mode keeps the three hints already used on this level.
		assertEquals(3, GameDriver.field(view, "hintCount"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The Back key pair is used up by leaving hint mode, so the activity does not finish.
		assertFalse(activity.isFinishing());
		assertEquals(str(start), str(positions(view)));
		assertTrue(activity.findViewById(R.id.hintBtn).isEnabled());
	}

	@Test
	public void backFromAGameShowsAnInterstitialAndTheGridShowsTheSolve() throws Exception
	{
		ActivityController<? extends Activity> grid = GameDriver.startLauncher();
		((GridView) grid.get().findViewById(R.id.levelsGrid)).performItemClick(null, 0, 0);
		ActivityController<GamesActivity> game = Robolectric.buildActivity(GamesActivity.class,
				shadowOf(grid.get()).getNextStartedActivity()).setup();
		grid.pause().stop();
		GameDriver.tick(4);
		GameDriver.solve(view(game.get()));
		int interstitials = InterstitialManager.getInstance().availableCount();

		// Back from a game takes one interstitial and finishes the activity.
		game.get().onBackPressed();
		assertTrue(game.get().isFinishing());
		assertEquals(interstitials - 1, InterstitialManager.getInstance().availableCount());
		game.pause().stop().destroy();

		// Restarting the grid redraws it from the store: item 0 now has a state image and the four
		// seconds shown as "00:04", and quick start moves on to level 2.
		grid.restart().start().resume();
		View first = GameDriver.gridItem(grid.get(), 0);
		assertNotNull(((ImageView) first.findViewById(R.id.levelStateImage)).getDrawable());
		assertEquals("00:04", ((TextView) first.findViewById(R.id.timeTakenInfo)).getText().toString());
		assertEquals("Start level 2", ((TextView) grid.get().findViewById(R.id.startLastWorkedLevel)).getText().toString());
	}
}

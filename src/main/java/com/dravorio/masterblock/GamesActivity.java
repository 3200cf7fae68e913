/*
 * Runs one puzzle screen. It reads a level index from the launching intent, hands the level data
 * to GamesView, and reacts to the view's callbacks to drive the buttons, the challenge timer,
 * sounds, hint mode and the stored results. A solved level goes through saveSolution, which keeps
 * the best time, unlocks what follows and may grant a hint. Time is counted by a self-reposting
 * task on timeHandler; it stops on solve and on pause and restarts on resume while a game runs.
 * Sounds are loaded in onResume and released in onPause, and the quick-start level is stored on
 * each pause.
 */
package com.dravorio.masterblock;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravorio.masterblock.ads.Analytics;
import com.dravorio.masterblock.ads.InterstitialManager;
import com.dravorio.masterblock.blocks.Board;
import com.dravorio.masterblock.levels.LevelData;
import com.dravorio.masterblock.levels.LevelPacks;
import com.dravorio.masterblock.storage.HintManager;
import com.dravorio.masterblock.storage.QuickStartPrefs;
import com.dravorio.masterblock.storage.RateMarketPrefs;
import com.dravorio.masterblock.storage.Solution;
import com.dravorio.masterblock.storage.SolutionStore;
import com.dravorio.masterblock.storage.SoundPlayer;
import com.dravorio.masterblock.storage.ThemeBitmaps;
import com.umeng.analytics.MobclickAgent;

public class GamesActivity extends Activity implements View.OnClickListener, GamesView.GameCallbacks {
	private GamesView gameView;
	private TextView timeText;
	private ImageButton hintBtn, retryBtn, nextLevelBtn;

	private TextView levelInfoBottom;

	private Handler handler;
	/**
	 * Seconds counted by updateTimeTask. After it has shown n seconds it holds n + 1, which is why
	 * saveSolution stores time - 1.
	 */
	private int time = 0;

	/**
	 * True from onLevelRestarted until onLevelSolved. onResume restarts the timer only while it is
	 * set, and saveLevelState then keeps the current level as the quick start.
	 */
	private boolean state_runGame = false;
	/**
	 * Set while the hint mode buttons are shown, so that back leaves hint mode instead of leaving
	 * the screen.
	 */
	private boolean state_hintModeEnable = false;

	/**
	 * Read once from ThemeBitmaps in onCreate. When set, the timer runs and the level title is
	 * hidden while hint mode or the result buttons are shown.
	 */
	private boolean optionChallengeOn;

	private int pack, level;
	private LevelData levelData;

	private Button useHintBtn, backBtn;
	private TextView hintsLeftInfo;
	private SoundPlayer mSoundPlayer;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_games);
		
		Analytics.logEvent(this, Analytics.actionShow, Analytics.actionActivity, "gameActivity");
		
		context = this;
		app = (MasterApp) getApplication();
		
		optionChallengeOn = ThemeBitmaps.getInstance().isChallengeOptionOn(); 		

		// Pack always starts at 0. The level comes from the intent extra and is 0 when the extra
		// is missing.
		pack = 0;
		level = getIntent().getIntExtra("blocks_qhh_levels", 0);
		levelData = app.getLevelData(pack, level);

		initResources();

		// Both handlers exist before the view gets its listener, since onLevelRestarted and
		// onTimeUpdate post to them.
		handler = new Handler();
		timeHandler = new Handler();

		gameView.setGameCallbacksListener(this);
		// The view builds the board here only if it already knows its size; otherwise its
		// onSizeChanged does it later and then calls onLevelRestarted or onTimeUpdate.
		gameView.loadLevel(pack, level, levelData);
	}

	private void initResources() {
		gameView = findViewById(R.id.gameView);
		timeText = findViewById(R.id.timer);
		hintBtn = findViewById(R.id.hintBtn);
		levelInfoBottom = findViewById(R.id.levelInfoBottom);
		retryBtn = findViewById(R.id.retryBtn);
		nextLevelBtn = findViewById(R.id.nextLevelBtn);

		// hint mode
		useHintBtn = findViewById(R.id.useHintBtn);
		backBtn = findViewById(R.id.backBtn);
		hintsLeftInfo = findViewById(R.id.hintsLeftInfo);

		hintBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
		nextLevelBtn.setOnClickListener(this);

		// hint mode
		useHintBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		gameView.setGameCallbacksListener(this);

		// update level info
		setLevelInfoVisible(true);
		levelInfoBottom.setText(buildLevelTitle());

		// set up hint buttons state for playing
		useHintBtn.setEnabled(false);
		backBtn.setEnabled(false);
		useHintBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.GONE);
		hintsLeftInfo.setVisibility(View.GONE);
	}

	private void loadSounds() {
		// Created on every onResume and released on every onPause, so mSoundPlayer is null while
		// the activity is paused.
		mSoundPlayer = new SoundPlayer(this);
		mSoundPlayer.loadSound(R.raw.button_function);
		mSoundPlayer.loadSound(R.raw.pieces_selected);
		mSoundPlayer.loadSound(R.raw.level_finished);
	}

	private void releaseSounds() {
		if (mSoundPlayer != null) {

			mSoundPlayer.release();
			mSoundPlayer = null;
		}
	}

	/**
	 * The level is shown one-based. For example, level 4 with LevelPacks.getLevelCount(pack)
	 * returning 30 gives "<pack name>: 5/30".
	 */
	private String buildLevelTitle() {
		return LevelPacks.getPackName(getApplicationContext(), pack) + ": " + (level + 1) + "/"
				+ LevelPacks.getLevelCount(pack);
	}

	/**
	 * Handle click on UI elements
	 */
	@Override
	public void onClick(View v) {
		// Every click plays the button sound first, whichever button it was.
		onPlaySound(R.raw.button_function);
		HintManager hintManager = HintManager.getInstance(getApplicationContext());

		switch (v.getId()) {

		case R.id.nextLevelBtn: {

			// The last index of a pack is LevelPacks.getLevelCount(pack) - 1. On any other level,
			// only the level number advances.
			if (level == LevelPacks.getLevelCount(pack) - 1) { // user is at the end of the pack
				if (pack != 3) {
					switch (pack) {
					case 0:
						pack = 1;
						level = 0;
						break;
					case 1:
						pack = 2;
						level = 0;
						break;
					case 2:
						pack = 3;
						level = 0;
						break;

					default:
						break;
					}
				}

				pack = 0;
				level = 0;
			}

			else level++;

			// The new level comes through the app's level cache, and the title is rebuilt for the
			// resulting pack and level.
			levelData = app.getLevelData(pack, level);
			gameView.loadLevel(pack, level, levelData);
			levelInfoBottom.setText(buildLevelTitle());

			break;
		}

		case R.id.retryBtn: {
			gameView.resetLevel();
			break;
		}

		case R.id.hintBtn: {
			// Hint mode swaps the hint button for the use and back buttons and shows the counts.
			hintBtn.setEnabled(false);
			// show mode button
			useHintBtn.setEnabled(true);
			backBtn.setEnabled(true);
			// show button
			useHintBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);

			hintsLeftInfo.setVisibility(View.VISIBLE);

			if (optionChallengeOn) setLevelInfoVisible(false);

			// The used count is passed to showHints as the number of blocks the view draws in
			// solution order.
			int usedHints = hintManager.getUsedHints(pack, level, gameView.getLevelBlocksSize());
			// The message gets the global pool of available hints first and this level's remaining
			// hints second.
			int levelLeft = hintManager.getRemainingHints(pack, level, gameView.getLevelBlocksSize());
			hintsLeftInfo.setText(String.format(getResources().getString(R.string.hint_left_msg),
					hintManager.getAvailableCount(), levelLeft));

			// Use stays enabled only when this level has hints left and the global pool is above
			// zero.
			if (levelLeft == 0) {
				useHintBtn.setEnabled(false);
			}
			else {
				if (hintManager.getAvailableCount() <= 0) useHintBtn.setEnabled(false);
			}

			gameView.showHints(usedHints);
			state_hintModeEnable = true;

			break;
		}

		case R.id.useHintBtn: {
			int usedHints = hintManager.getUsedHints(pack, level, gameView.getLevelBlocksSize());
			int remainHints = hintManager.getRemainingHints(pack, level, gameView.getLevelBlocksSize());

			if (remainHints > 0 && hintManager.getAvailableCount() > 0) {
				// Both counts are checked before anything is consumed. Storing usedHints + 1 and
				// calling incrementHintCount keeps the stored value and the view one block further
				// along together.
				hintManager.saveUsedHints(pack, level, ++usedHints);
				hintManager.useHint();
				// Example: with usedHints 2, remainHints 3 and one available hint, 3 is stored and
				// useHint runs. remainHints becomes 2, and the button is disabled if the pool now
				// reads 0.
				remainHints--;

				hintsLeftInfo.setText(String.format(getResources().getString(R.string.hint_left_msg),
						hintManager.getAvailableCount(), remainHints));
				if (remainHints == 0) useHintBtn.setEnabled(false);
				else {
					if (hintManager.getAvailableCount() <= 0) useHintBtn.setEnabled(false);
				}

				gameView.incrementHintCount();
			}
			else {
				// Reached when either count is already spent; nothing is stored and the button is
				// only disabled.
				useHintBtn.setEnabled(false);
			}

			break;
		}

		case R.id.backBtn: {
			exitHintMode();
			break;
		}
		}
	}

	/* Game callbacks methods */
	@Override
	public void onLevelRestarted() {
		// A fresh or reset level hides retry and next and zeroes the counter. In challenge mode it
		// also starts the per-second timer task.
		setNormalBtnsVisible(false);

		if (optionChallengeOn) setLevelInfoVisible(true);

		time = 0;

		if (optionChallengeOn) {
			timeText.setVisibility(View.VISIBLE);
			// Posting without delay shows 00:00 at once; after that, updateTimeTask reposts itself
			// every second.
			timeHandler.post(updateTimeTask);
		}
		else timeText.setVisibility(View.GONE);

		state_runGame = true;
		hintBtn.setEnabled(true);
	}

	@Override
	public void onTimeUpdate(int seconds) {
		// Called when a level that already has a stored solution is loaded. Result buttons are
		// shown, the hint button is disabled and the stored time goes through TimeUpdater on the
		// UI handler.
		if (optionChallengeOn) setLevelInfoVisible(false);

		setNormalBtnsVisible(true);
		hintBtn.setEnabled(false);

		handler.post(new TimeUpdater(seconds));
	}

	@Override
	public void onLevelSolved(Board board) {
		// The timer stops before saveSolution reads time, so no tick lands between the two.
		if (optionChallengeOn) timeHandler.removeCallbacks(updateTimeTask);

		saveSolution(board);
		// The level-finish count only grows until the rate prompt is marked as notified.
		if (!RateMarketPrefs.getInstance(getApplicationContext()).isNotified()) {
			RateMarketPrefs.getInstance(getApplicationContext()).incrementLevelFinishCount();
		}

		state_runGame = false;
		hintBtn.setEnabled(false);
	}

	@Override
	public void onCompletionRequested() {

		if (optionChallengeOn) setLevelInfoVisible(false);
		setNormalBtnsVisible(true);

		// The success dialog is shown only together with an interstitial. When none is available,
		// an ad load is started and no dialog appears.
		if (InterstitialManager.getInstance().availableCount() > 0) {
			InterstitialManager.getInstance()
					.showAd(this, 1, Analytics.levelPrefix + level);
			
			new GameSuccessDialog(context, 0).show();					
		}
		else {
			InterstitialManager.getInstance().loadAd(this);
		}
	}

	@Override
	public void onPlaySound(int soundID) {

		// Sounds are dropped when disabled in ThemeBitmaps, and between onPause and onResume while
		// mSoundPlayer is null.
		if (ThemeBitmaps.getInstance().isSoundEnabled()) {
			if (mSoundPlayer != null) {
				mSoundPlayer.playSound(soundID);
			}
		}

	}

	/**
	 * Show the given time in the timer, empty for zero
	 */
	class TimeUpdater implements Runnable {

		private final int seconds;

		TimeUpdater(int seconds) {
			this.seconds = seconds;
		}

		@Override
		public void run() {
			// A stored time of 0 means the timer never ran for that solve, which is why it shows
			// blank.
			if (optionChallengeOn) {
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(this.seconds == 0 ? "" : formatTime(seconds));
			}
			else timeText.setVisibility(View.GONE);

		}
	}

	/* Time updater */
	private Handler timeHandler;
	/**
	 * Shows time, then increments it and reposts itself after 1000 ms, until onLevelSolved or
	 * onPause removes it. Example: the first run shows 00:00 and leaves time at 1.
	 */
	private Runnable updateTimeTask = new Runnable() {
		@Override
		public void run() {
			timeText.setText(formatTime(time));
			time++;
			timeHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * restartLevel, playButtonSound and goToNextLevel are public entry points, and each plays the
	 * button sound first.
	 */
	public void restartLevel() {
		onPlaySound(R.raw.button_function);
		gameView.resetLevel();
	}

	public void playButtonSound() {
		onPlaySound(R.raw.button_function);
	}

	/**
	 * Uses the same pack and level stepping as the nextLevelBtn case in onClick.
	 */
	public void goToNextLevel() {
		onPlaySound(R.raw.button_function);

		if (level == LevelPacks.getLevelCount(pack) - 1) {

			if (pack != 3) {
				switch (pack) {
				case 0:
					pack = 1;
					level = 0;
					break;
				case 1:
					pack = 2;
					level = 0;
					break;
				case 2:
					pack = 3;
					level = 0;
					break;

				default:
					break;
				}
			}

			pack = 0;
			level = 0;

		}
		else level++;

		levelData = app.getLevelData(pack, level);
		gameView.loadLevel(pack, level, levelData);
		levelInfoBottom.setText(buildLevelTitle());
	}

	/**
	 * Format time to 00:00
	 * 
	 * @param time
	 *            seconds
	 * @return formatted time
	 */
	private static String formatTime(int time) {
		// Minutes are not capped at 59: 125 gives 02:05 and 6000 gives 100:00.
		int m = time / 60;
		int s = time % 60;
		return String.format("%02d:%02d", m, s);
	}

	private void setNormalBtnsVisible(boolean v) {
		if (v) {
			retryBtn.setVisibility(View.VISIBLE);
			nextLevelBtn.setVisibility(View.VISIBLE);
		}
		else {
			retryBtn.setVisibility(View.GONE);
			nextLevelBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Sets the view's stop flag, which makes the pulse animation thread skip its scaling
		// loops.
		gameView.stop();
		super.onDestroy();
	}

	/*
	 * Save current level progress
	 */
	private void saveLevelState() {
		SolutionStore solutionStore = SolutionStore.getInstance(getApplicationContext());
		QuickStartPrefs startPrefs = QuickStartPrefs.getInstance(getApplicationContext());

		// Example: after level 4 of 30 is solved and level 5 has no solution, quick start points
		// at 5. If level 5 is already solved it stays at 4, and the last level of a pack always
		// points at itself.
		if (state_runGame) {
			startPrefs.setQuickStartId(pack, level);
		}
		else {
			if (level + 1 == LevelPacks.getLevelCount(pack)) { // last level
				startPrefs.setQuickStartId(pack, level);

			}
			else if (solutionStore.hasSolution(pack, level + 1)) {
				startPrefs.setQuickStartId(pack, level);

			}
			else startPrefs.setQuickStartId(pack, level + 1);
		}

	}

	/**
	 * Application object holding the level data cache, assigned in onCreate before any level is
	 * loaded.
	 */
	private MasterApp app;

	private void exitHintMode() {

		// Puts the blocks back where showHints found them.
		gameView.clearHints(); // reset moves

		hintBtn.setEnabled(true);
		useHintBtn.setEnabled(false);
		backBtn.setEnabled(false);
		// hide buttons
		useHintBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.GONE);

		hintsLeftInfo.setVisibility(View.GONE);

		if (optionChallengeOn) setLevelInfoVisible(true);

		state_hintModeEnable = false;

	}

	private void setLevelInfoVisible(boolean b) {
		if (b) levelInfoBottom.setVisibility(View.VISIBLE);
		else levelInfoBottom.setVisibility(View.GONE);
	}

	// +++ SOLUTION SAVING
	/*
	 * Saves the solution if none was saved, the saved one has no time or the new time is better. A first solution also
	 * unlocks the next level and pack and may earn a hint.
	 */
	private void saveSolution(Board board) {

		SolutionStore solutionStore = SolutionStore.getInstance(getApplicationContext());
		Solution previousSolution = solutionStore.getSolution(pack, level);

		// && binds tighter than ||, so the time comparison applies only when time is non-zero.
		// Example: a stored 40 and time 35 (last shown 00:34) saves 34, while a stored 30 keeps
		// the old solution.
		if (previousSolution == null
				|| previousSolution.getFinalValue() == 0
				|| time != 0
				&& previousSolution.getFinalValue() > time - 1) {
			// save best solution
			Solution currentSolution = new Solution();
			board.savePositions(currentSolution);
			currentSolution.setFinalValue(time == 0 ? 0 : time - 1);
			solutionStore.saveSolution(pack, level, currentSolution);

			// unlock next level and pack, but only for new solutions
			if (previousSolution == null) {
				// findNextUnsolvedLevel also unlocks the level it returns.
				int unlockLevel = findNextUnsolvedLevel(pack, level);
				// check for complete pack

				if (unlockLevel >= LevelPacks.getLevelCount(pack) && pack != 3) { // the last level of pack
					int unlockPack = 0;
					switch (pack) {
					case 0:
						unlockPack = 1;
						break;
					case 1:
						unlockPack = 2;
						break;
					case 2:
						unlockPack = 3;
						break;
					}

					// check that need unlock pack, if unlock - show toast
					if (solutionStore.isFirstLevelLocked(unlockPack)) {
						solutionStore.unlockWorld(unlockPack);
						Toast.makeText(getApplicationContext(), R.string.toast_new_pack_unlocked, Toast.LENGTH_LONG).show();

					}

				}

				// add hint to storage per level
				HintManager hintManager = HintManager.getInstance(getApplicationContext());
				// isValidLevel decides, per pack and level, whether a first solve earns a hint.
				if (hintManager.isValidLevel(pack, level)) {
					// add new hint to storage
					hintManager.addAvailableHint();
					Toast.makeText(getApplicationContext(), R.string.hint_earned_msg, Toast.LENGTH_LONG).show();

				}
			}
		}
	}

	/**
	 * Scans indices fromLevel + 1 to 1999 for the first one isLevelLocked reports, calls
	 * unlockLevel on it and returns it. Returns 0 when none matches.
	 */
	private int findNextUnsolvedLevel(int pack, int fromLevel) {
		SolutionStore solutionStore = SolutionStore.getInstance(getApplicationContext());

		// Find first unsolved level
		int nextLevel = fromLevel + 1;
		while (nextLevel < 2000) {
			if (solutionStore.isLevelLocked(pack, nextLevel)) {
				solutionStore.unlockLevel(pack, nextLevel);
				return nextLevel;
			}
			nextLevel++;
		}
		return 0;
	}

	@Override
	protected void onPause() {
		// The timer stops while paused but time keeps its value, so onResume continues the count.
		if (optionChallengeOn) timeHandler.removeCallbacks(updateTimeTask);

		releaseSounds();
		// Quick start is saved on every pause, and state_runGame decides between the current and
		// the next level.
		saveLevelState();
		
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a running, unsolved game restarts the timer; the immediate post shows the kept
		// value at once.
		if (optionChallengeOn && state_runGame) timeHandler.post(updateTimeTask);

		loadSounds();
		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// In hint mode, back only leaves hint mode. Otherwise an interstitial is requested and the
		// screen finishes.
		if (state_hintModeEnable) {
			exitHintMode();
		}
		else {
			InterstitialManager.getInstance().showAd(this, 1, Analytics.placementGameOut);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		try {
			// onBackPressed exists only from API level 5 (ECLAIR), so older devices leave hint
			// mode here on the back key. Build.VERSION.SDK is a string, and a parse failure falls
			// back to the default handling.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
					&& keyCode == KeyEvent.KEYCODE_BACK
					&& state_hintModeEnable) {

				exitHintMode();
			}
			else result = super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}

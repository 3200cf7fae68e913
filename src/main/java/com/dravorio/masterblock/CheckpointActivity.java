/*
 * Shows level pack 0 as a paged grid of 25 levels per page, marks each level as locked, solved
 * (optionally with its time) or open, and launches the game screen for the chosen level. onCreate
 * works out the page count and opens on the page that holds the first unsolved level. The arrow
 * clicks change currentPage, and the adapter derives its item count and global level indices from
 * currentPage, pageCount and levelCount. onResume reloads the cached records so results from a
 * game just played appear. A click-sound player is created in onStart and released after onStop,
 * either after a one-second delay or at once when finishing.
 */
package com.dravorio.masterblock;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravorio.masterblock.ads.Analytics;
import com.dravorio.masterblock.ads.InterstitialManager;
import com.dravorio.masterblock.levels.LevelPacks;
import com.dravorio.masterblock.storage.QuickStartPrefs;
import com.dravorio.masterblock.storage.Solution;
import com.dravorio.masterblock.storage.SolutionStore;
import com.dravorio.masterblock.storage.SoundPlayer;
import com.dravorio.masterblock.storage.ThemeBitmaps;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CheckpointActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final int LEVELS_PER_PAGE = 25;
    private GridView levelsGrid;
    private ImageView prevArrow, nextArrow;
    private Button lastLevelButton;

    private LevelAdapter adapter;
    private SolutionStore levelStore;
    private LayoutInflater inflater;
    /**
     * pageCount and levelCount are set once in onCreate; currentPage is zero-based and is moved
     * only by the arrow clicks.
     */
    private int pageCount, currentPage, levelCount;
    private int packIndex = 0;
    private View root;
    private Handler handler;
    /**
     * Posted from onStop and cancelled again in initSound, so a quick stop/start cycle keeps the
     * loaded sound instead of reloading it.
     */
    private Runnable releaseSoundRunnable;

    private SoundPlayer soundPlayer;

    /**
     * 更新翻页箭头状态
     */
    private void updateArrows() {
        // With pageCount 3, page 0 disables only the left arrow, page 2 disables only the right
        // arrow, and page 1 enables both. notifyDataSetChanged then redraws the grid for the new
        // page.
        if (currentPage == 0) {
            prevArrow.setEnabled(false);
            nextArrow.setEnabled(true);
        } else if (currentPage == pageCount - 1) {
            prevArrow.setEnabled(true);
            nextArrow.setEnabled(false);
        } else {
            prevArrow.setEnabled(true);
            nextArrow.setEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新关卡状态列表
     */
    private void refresh() {
        updateLevelNumberText();
        // Cached records would otherwise keep showing times from before the player returned from a
        // game.
        adapter.clearCache();
        adapter.notifyDataSetChanged();
    }

    /**
     * 开启关卡
     *
     * @param level 关卡id
     */
    private void startLevel(int level) {
        Intent i = new Intent(this, GamesActivity.class);
        i.putExtra("blocks_qhh_levels", level);
        startActivity(i);
        // The game screen is started before the interstitial is requested, so the ad request is
        // tied to entering a level.
        InterstitialManager.getInstance().showAd(this, 1, Analytics.placementGameIn);
    }

    /**
     * Splits whole seconds into minutes and seconds, so 125 gives "02:05". Minutes are not capped
     * at 59, so 6000 gives "100:00".
     */
    private static String formatTime(int second) {
        int min = second / 60;
        int sec = second % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * 适配器，负责每个关卡的状态显示
     */
    private class LevelAdapter extends BaseAdapter {

        private Drawable lockedDrawable, solvedDrawable;
        /**
         * Keyed by global level index within packIndex. Entries are filled lazily in getView and
         * only for solved levels while the challenge option is on.
         */
        private HashMap<Integer, Solution> recordCache;// 缓存每个关卡的记录

        private LevelAdapter() {
            Resources res = getResources();
            lockedDrawable = res.getDrawable(R.drawable.check_level_no);
            solvedDrawable = res.getDrawable(R.drawable.check_level_ok);
            recordCache = new HashMap<Integer, Solution>(512);
        }

        public void clearCache() {
            recordCache.clear();
        }

        @Override
        public int getCount() {
            // With levelCount 60 and pageCount 3, pages 0 and 1 return 25 and the last page
            // returns 60 - 2 * 25 = 10. Any page outside that range returns 0.
            if (currentPage < pageCount - 1) {
                return LEVELS_PER_PAGE;
            } else if (currentPage == pageCount - 1) {
                return levelCount - (pageCount - 1) * LEVELS_PER_PAGE;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Converts a grid position into a global zero-based level index, so position 3 on page
            // 2 gives 53. Both getView and onItemClick rely on this id.
            return currentPage * LEVELS_PER_PAGE + position;
        }

        /**
         * @return 列表项
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View newView = convertView;
            LevelViewHolder holder;
            // Recycled item views already carry their holder in the tag, so inflation and holder
            // creation happen only for new views.
            if (newView == null) {
                newView = inflater.inflate(R.layout.item_checkpoint, null);
                holder = new LevelViewHolder(newView);
                newView.setTag(holder);
            } else {
                holder = (LevelViewHolder) newView.getTag();
            }
            ImageView iv = holder.getStateImage();
            TextView tv = holder.getTimeView();
            TextView levelnumber = holder.getNumberView();
            int pos = (int) getItemId(position);
            // Lock state is checked before solution state, so a locked level never shows the
            // solved icon or a time.
            if (levelStore.isLevelLocked(packIndex, pos)) {
                iv.setImageDrawable(lockedDrawable);
                tv.setText("");
            } else if (levelStore.hasSolution(packIndex, pos)) {
                iv.setImageDrawable(solvedDrawable);
                if (ThemeBitmaps.getInstance().isChallengeOptionOn()) {
                    Solution record = recordCache.get(pos);
                    if (record == null) {
                        record = levelStore.getSolution(packIndex, pos);
                        recordCache.put(pos, record);
                    }
                    // A stored final value of 0 is shown as blank rather than "00:00".
                    tv.setText(record.getFinalValue() == 0 ? "" : formatTime(record.getFinalValue()));
                } else {
                    tv.setText("");
                }
            } else {
                // Open but unsolved levels clear the image explicitly, because a recycled view may
                // still show an icon from another level.
                iv.setImageDrawable(null);
                tv.setText("");
            }
            // The label is one-based, while the stored index is zero-based.
            levelnumber.setText(String.valueOf(pos + 1));
            return newView;
        }
    }

    /**
     * Looks up each child view once per item view and keeps it, so later binds of the same
     * recycled view skip findViewById.
     */
    private class LevelViewHolder {
        private View itemView;

        private LevelViewHolder(View convertView) {
            this.itemView = convertView;
        }

        private ImageView stateImageView;
        private TextView timeView, numberView;

        private ImageView getStateImage() {
            if (stateImageView == null) {
                stateImageView = itemView.findViewById(R.id.levelStateImage);
            }
            return stateImageView;
        }

        private TextView getTimeView() {
            if (timeView == null) {
                timeView = itemView.findViewById(R.id.timeTakenInfo);
            }
            return timeView;
        }

        private TextView getNumberView() {
            if (numberView == null) {
                numberView = itemView.findViewById(R.id.levelNumber);
            }
            return numberView;
        }
    }

    private void updateLevelNumberText() {
        int finished = levelStore.countSolvedLevels(packIndex);
        String level = String.valueOf(finished) + "/" + String.valueOf(levelCount);

        // The quick-start id is zero-based, hence the +1 in the button label, e.g. id 4 shows as
        // level 5.
        int last = QuickStartPrefs.getInstance(getApplicationContext()).getQuickStartId(packIndex);
        this.lastLevelButton.setText(String.format(this.getResources().getString(R.string.start_level_number), last + 1));
    }

    private void initSound() {
        // Cancels any pending delayed release first, so an existing player is reused rather than
        // released right after onStart.
        handler.removeCallbacks(releaseSoundRunnable);
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(this);
            soundPlayer.loadSound(R.raw.button_common);
        }
    }

    private void releaseSound() {
        // If the activity is only being hidden, release is deferred by 1000 ms so a fast return
        // can cancel it. If it is finishing, nothing can cancel it, so the player is freed at
        // once.
        if (!isFinishing()) {
            handler.postDelayed(releaseSoundRunnable, 1000);
        } else {
            if (soundPlayer != null) {
                soundPlayer.release();
                soundPlayer = null;
            }
        }
    }

    private void playClickSound() {
        if (ThemeBitmaps.getInstance().isSoundEnabled()) {
            // The player is null between a completed release and the next onStart, and in that
            // case the click is silent.
            if (soundPlayer != null) {
                soundPlayer.playSound(R.raw.button_common);
            }
        }
    }

    @Override
    public void onClick(View v) {
        this.playClickSound();
        switch (v.getId()) {
            case R.id.leftArrow:
                // Page changes rely on the arrow enabled states from updateArrows to keep
                // currentPage within 0..pageCount-1.
                currentPage--;
                updateArrows();
                break;
            case R.id.rightArrow:
                currentPage++;
                updateArrows();
                break;
            case R.id.startLastWorkedLevel:
                // Read fresh from preferences on each click rather than taken from the button
                // text, which is set only on refresh.
                int last = QuickStartPrefs.getInstance(getApplicationContext()).getQuickStartId(packIndex);
                startLevel(last);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_checkpoint);

        Analytics.logEvent(this, Analytics.actionShow, Analytics.actionActivity, "homeActivity");

        inflater = LayoutInflater.from(getApplicationContext());
        levelStore = SolutionStore.getInstance(getApplicationContext());
        //default is level Pack 0
        packIndex = 0;
        root = findViewById(R.id.root);
        prevArrow = findViewById(R.id.leftArrow);
        nextArrow = findViewById(R.id.rightArrow);
        levelsGrid = findViewById(R.id.levelsGrid);
        lastLevelButton = findViewById(R.id.startLastWorkedLevel);

        prevArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);
        lastLevelButton.setOnClickListener(this);

        lastLevelButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_bg));

        adapter = new LevelAdapter();
        levelsGrid.setAdapter(adapter);
        levelsGrid.setOnItemClickListener(this);

        levelCount = LevelPacks.getLevelCount(packIndex);
        // Rounds up, so 60 levels gives 2 pages plus 1 for the remainder of 10, making 3 pages.
        pageCount = levelCount / LEVELS_PER_PAGE;
        if (levelCount % LEVELS_PER_PAGE > 0) {
            ++pageCount;
        }
        int solvedCount = 0;
        // Counts only the unbroken run of solved levels from level 0. With levels 0-29 solved and
        // 30 open, the count is 30 and the first page shown is 30 / 25 = 1.
        for (int i = 0; i < levelCount; ++i) {
            if (levelStore.hasSolution(packIndex, i))
                solvedCount++;
            else
                break;
        }
        currentPage = solvedCount / LEVELS_PER_PAGE;
        // Clamps the result when every level is solved. For example, 50 solved out of 50 gives
        // page 2, which is clamped to page 1.
        if (currentPage >= pageCount)
            currentPage = pageCount - 1;
        if (currentPage == 0) {
            prevArrow.setEnabled(false);
        } else if (currentPage == pageCount - 1) {
            nextArrow.setEnabled(false);
        }

        // Must be created in onCreate because onStart uses handler and releaseSoundRunnable right
        // after it.
        handler = new Handler();
        // Releases the player only if onStart has not recreated it in the meantime, and clears the
        // field so playClickSound and initSound see that it is gone.
        releaseSoundRunnable = new Runnable() {
            @Override
            public void run() {
                if (soundPlayer != null) {
                    soundPlayer.release();
                    soundPlayer = null;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.playClickSound();
        // This id comes from the adapter's getItemId, so it is the global level index for the
        // current page, not the grid position.
        int level = (int) parent.getItemIdAtPosition(position);
        if (SolutionStore.getInstance(getApplicationContext()).isLevelLocked(packIndex, level)) {
            Toast.makeText(getApplicationContext(), R.string.level_locked, Toast.LENGTH_SHORT).show();
        } else {
            startLevel(level);
        }
    }

    @Override
    protected void onPause() {
        super.onPause(); // Always call the superclass method first
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first
        // Runs on every return to this screen, updating the quick-start label and dropping cached
        // records before the grid is redrawn.
        refresh();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate has created the handler and runnable that initSound uses.
        initSound();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves the choice between a delayed and an immediate release to releaseSound, based on
        // whether the activity is finishing.
        releaseSound();
    }
}

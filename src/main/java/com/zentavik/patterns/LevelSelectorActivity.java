/*
 * Lists the levels of one pack as a grid and opens the chosen level. onCreate reads the mode and
 * pack extras, inflates the selector content into the base layout's stub, resolves the pack spec,
 * its label and the game DAO, then builds the grid; onResume rebuilds it from fresh DAO queries.
 * Each cell is a LevelItem whose unlocked flag decides whether a tap starts MainActivity, and the
 * home icon opens HomeActivity.
 */
package com.zentavik.patterns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavik.db.DaoGame;
import com.zentavik.genius.LevelSpec;
import com.zentavik.patterns.adapter.LevelAdapter;
import com.zentavik.patterns.prefs.SoundManager;

import java.text.NumberFormat;

/** Activity zur Übersicht und Auswahl der Levels in einem Pack. */
public class LevelSelectorActivity extends BaseDrawerActivity {
    
    /**
     * Rebuilt on every buildLevelGrid; entry i stands for level i + 1 and is indexed by the
     * clicked grid position.
     */
    LevelItem[] levels;

    /**
     * Passed unchanged to LevelAdapter and to MainActivity.
     */
    String mode;

    String packId;

    DaoGame dao;
    TextView titleView;
    GridView levelGrid;
    LevelSpec pack;

    /**
     * Taken from the pack's limit; one grid cell per level.
     */
    int levelCount;
    String packTitleText;

    /** Baut das Level-Raster auf; wird in onCreate und onResume aufgerufen. */
    private void buildLevelGrid() {
        // levelToPlay is the 1-based highest playable level: levels up to it are unlocked, and it
        // is marked current unless it is also the last finished level. E.g. levelToPlay 5 with
        // lastFinishedLevel 4 unlocks 1 to 5 and marks 5; with lastFinishedLevel 5 nothing is
        // marked.
        int levelToPlay = dao.getLevelToPlay(pack);
        int lastFinishedLevel = dao.getLastFinishedGameLevel(pack);
        // 100000 unlocks every level of any pack with fewer levels and marks none of them current.
        if (MainActivity.unlockAllLevels) {
            levelToPlay = 100000;
        }

        levels = new LevelItem[levelCount];
        for (int i = 0; i < levelCount; i++) {
            levels[i] = new LevelItem(
                    NumberFormat.getInstance().format(i + 1),
                    i + 1 <= levelToPlay,
                    i + 1 == levelToPlay && i + 1 != lastFinishedLevel);
        }

        titleView = findViewById(R.id.packTitle);
        titleView.setText(packTitleText);

        levelGrid = findViewById(R.id.gridLevels);
        LevelAdapter levelAdapter = new LevelAdapter(this, levels, mode);
        levelGrid.setAdapter(levelAdapter);
        // Selects the item nine levels before the playable one: levelToPlay 25 selects position 15
        // (level 16); anything below 10 selects 0.
        levelGrid.setSelection(Math.max(0, levelToPlay - 10));

        // A new listener is set on every rebuild; taps on locked levels do nothing.
        levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (levels[position].unlocked) {
                    SoundManager.getInstance().play("select");
                    v.setSelected(true);
                    Intent intent = new Intent(LevelSelectorActivity.this, MainActivity.class);
                    intent.putExtra("mode", mode);
                    intent.putExtra("pack", packId);
                    // realLevel is 1-based, the grid position plus one.
                    intent.putExtra("realLevel", position + 1);

                    Bundle bundle = new Bundle();
                    // Logged as select_content with content_type level_<packId> and the level
                    // number as item_id.
                    bundle.putString("content_type", "level_" + packId);
                    bundle.putString("item_id", String.valueOf(position + 1));
                    BaseActivity.lifecycleTracker.logEvent("select_content", bundle);

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupNavigation();

        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        packId = intent.getStringExtra("pack");

        LinearLayout layoutSquelette = findViewById(R.id.layout_squelette);
        layoutSquelette.setBackgroundResource(R.drawable.fond_appli_general);
        setMainBackground();

        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.content_level_selector);
        // Inflated before buildLevelGrid runs its view lookups.
        stub.inflate();

        showBanner(false);

        pack = LevelSpec.fromKey(packId);
        levelCount = pack.limit;
        // Resolves the string resource named <levelKey>_label by name; getIdentifier returns 0
        // when none exists and getString then throws, so every pack needs such a string.
        int labelResId = getResources().getIdentifier(pack.levelKey + "_label", "string", getPackageName());
        packTitleText = getString(R.string.packLabelSelector, getResources().getString(labelResId).toUpperCase());

        dao = CheckoutApplication.from(this).gameDao;
        buildLevelGrid();

        ImageView home = findViewById(R.id.icon_home);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent homeIntent = new Intent(LevelSelectorActivity.this, HomeActivity.class);
                startActivity(homeIntent);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
            }
        });
    }

    /** Datenstruktur zur Aufbereitung der Anzeigemetadaten für ein Level-Grid-Element. */
    public class LevelItem {
        /**
         * label holds the formatted level number, unlocked gates taps, current marks the level to
         * play next.
         */
        public String label;
        public boolean unlocked;
        public boolean current;

        public LevelItem(String label, boolean unlocked, boolean current) {
            this.label = label;
            this.unlocked = unlocked;
            this.current = current;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first display the grid is built twice.
        buildLevelGrid();
    }
}

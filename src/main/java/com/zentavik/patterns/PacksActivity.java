/*
 * Shows the packs of one play mode, relax or genius, as a list, with one last row that switches to
 * the other mode. onCreate reads the mode from the launching intent, picks the matching pack id
 * array and the DAOs, and inflates the content layout. onResume calls buildPackList every time, so
 * each row's lock, finish and score state is read fresh from the game and pack-info DAOs, using
 * move limits from remote config. A tap on a row opens the other mode, the purchase screen for a
 * locked pack, or the level selector. selectedPosition is set when a locked pack is sent to
 * purchase, and onResume uses it to scroll back to that row.
 */
package com.zentavik.patterns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentavik.db.DaoGame;
import com.zentavik.db.DaoPackInfo;
import com.zentavik.genius.LevelSpec;
import com.zentavik.patterns.adapter.PackAdapter;
import com.zentavik.patterns.prefs.SoundManager;

public class PacksActivity extends BaseDrawerActivity {

    DaoGame daoGame;
    DaoPackInfo daoPackInfo;
    /**
     * Set in onCreate to one of the two static arrays; each entry is a LevelSpec key, and index i
     * matches row i of items.
     */
    String[] packIds;
    public static String[] RELAX_PACK_IDS = { "tuto", "r_karma1", "r_karma2", "r_evolution1", "r_evolution2", "r_niagara1", "r_niagara2" };
    public static String[] GENIUS_PACK_IDS = { "tuto", "g_essential1", "g_essential2", "g_link1", "g_megalink1", "g_megalink2" };
    PackItem[] items;
    ListView packList;
    String mode, otherMode;
    /**
     * Row index of the last locked pack sent to BuyPackActivity; -1 means none.
     */
    int selectedPosition = -1;


    private void buildPackList() {

        // The extra slot at the end holds the row that links to the other mode.
        items = new PackItem[packIds.length + 1];
        int countPackAvailable = 0, countPackFinished = 0, packUnlocked, packFinished;

        for (int i = 0; i < packIds.length; i++) {
            //Apply level limits from remote config
            LevelSpec levelSpec;
            levelSpec = LevelSpec.fromKey(packIds[i]);
            // Reads two remote config longs, keyed by the codes found for this level key in
            // MainActivity's endPackBonusCodes and buyCoinsCodes maps, casts each to int and
            // passes them to setMoveLimits in that order.
            levelSpec.setMoveLimits((int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong(MainActivity.endPackBonusCodes.get(levelSpec.levelKey)),
                    (int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong(MainActivity.buyCoinsCodes.get(levelSpec.levelKey)));

            int levelToPlay = daoGame.getLastGameLevelToPlay(levelSpec);
            int lastFinishedLevel = daoGame.getLastFinishedGameLevel(levelSpec);

            String scoreLabel = getString(R.string.uiPackScoreLabel, levelToPlay, levelSpec.limit);
            // A pack is locked only when hints are disabled for its spec, its stored pack info
            // status is 0 and levelToPlay is 0; a pack with status 0 but levelToPlay 3 is shown
            // unlocked.
            packUnlocked = (!levelSpec.hintEnabled && daoPackInfo.getPackInfo(levelSpec.levelKey).getStatut() == 0 && levelToPlay == 0) ? 0 : 1;
            // Finished means the last finished level equals the spec's limit, for example 20 of
            // 20.
            packFinished = (lastFinishedLevel == levelSpec.limit) ? 1 : 0;

            countPackAvailable += packUnlocked;
            countPackFinished += packFinished;

            // A "next" pack is one that is open but not yet complete.
            boolean packNext = (packFinished == 0 && packUnlocked == 1);
            // The label resource is looked up by name at runtime, for example "r_karma1" gives
            // "r_karma1_label".
            int labelId = getResources().getIdentifier(levelSpec.levelKey + "_label", "string", getPackageName());
            String title = getString(R.string.uiPackTitle, getResources().getString(labelId).toUpperCase());

            items[i] = new PackItem(title, levelSpec.levelKey, (packUnlocked == 1), /* boolean unlocked*/
                    packNext, /* boolean next*/
                    (packFinished == 1),/*boolean finished*/
                    false, /* boolean highlighted*/
                    scoreLabel, /* string score */
                    false); /*boolean isGotoPack */
        }
        //When every unlocked pack is finished, highlight the first locked one
        if (countPackAvailable == countPackFinished) {
            // If no row is locked, the loop ends and nothing is highlighted.
            for (int i = 0; i < packIds.length; i++) {
                if (!items[i].unlocked) {
                    items[i].highlighted = true;
                    break;
                }
            }
        }
        //Adding link to the other pack mode
        String label = mode.equals("relax") ? getString(R.string.try_genius) : getString(R.string.try_relax);
        // The switch row uses its label as its packId as well, is marked unlocked, and is the only
        // row built with selectable true, which the click handler uses to tell it apart from
        // packs.
        items[packIds.length] = new PackItem(label, label,
                true, false , false, false, "", true);


        //Create packs list view
        packList = findViewById(R.id.packListview);
        // The adapter gets the same array the click handler indexes, so list position i is
        // items[i].
        packList.setAdapter(new PackAdapter(this, items, mode));
        packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //Open the other mode, the purchase screen of a locked pack or the level selector
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Only the switch row is selectable, so this branch restarts this screen in
                // otherMode.
                if (items[i].selectable) {
                    SoundManager.getInstance().play("select");
                    v.setSelected(true);
                    Intent intent = new Intent(PacksActivity.this, PacksActivity.class);
                    intent.putExtra("mode", otherMode);
                    Bundle bundle = new Bundle();
                    bundle.putString("content_type", "pack");
                    bundle.putString("item_id", otherMode);
                    BaseActivity.lifecycleTracker.logEvent("select_content", bundle);
                    startActivity(intent);
                    // Finishing here replaces the current list with the other mode's list instead
                    // of stacking one on top of the other.
                    finish();
                }
                else {
                    //If pack locked, ask for unlock
                    if (!items[i].unlocked && !MainActivity.allPacksUnlocked) {
                        selectedPosition = i;
                        Intent intent = new Intent(PacksActivity.this, BuyPackActivity.class);
                        intent.putExtra("mode", mode);

                        intent.putExtra("pack", items[i].packId);
                        Bundle bundle = new Bundle();
                        bundle.putString("content_type", "pack");
                        bundle.putString("state","locked");
                        bundle.putString("item_id", items[i].packId);
                        BaseActivity.lifecycleTracker.logEvent("select_content", bundle);
                        // On return, onResume rebuilds the rows, so any status stored for the pack
                        // is shown, then scrolls to selectedPosition.
                        startActivityForResult(intent, 5);
                    } else {
                        SoundManager.getInstance().play("select");
                        v.setSelected(true);

                        //The tutorial always opens in normal mode
                        String levelMode = mode;
                        if ("tuto".equals(items[i].packId)) {
                            levelMode = "normal";
                        }

                        Intent intent = new Intent(PacksActivity.this, LevelSelectorActivity.class);
                        intent.putExtra("mode", levelMode);
                        intent.putExtra("pack", items[i].packId);
                        // The event below is logged after the selector starts and is tagged
                        // "unlocked" even for a locked row opened through allPacksUnlocked.
                        startActivity(intent);

                        Bundle bundle = new Bundle();
                        bundle.putString("content_type", "pack");
                        bundle.putString("state","unlocked");
                        bundle.putString("item_id", items[i].packId);
                        BaseActivity.lifecycleTracker.logEvent("select_content", bundle);

                    }
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setupNavigation();
        // Any mode other than "relax" is treated as genius, both for otherMode here and for
        // packIds below.
        mode = getIntent().getStringExtra("mode");
        if (mode.equals("relax")) {
            otherMode = "genius";
        } else {
            otherMode = "relax";
        }

        LinearLayout layout = findViewById(R.id.layout_squelette);
        layout.setBackgroundResource(R.drawable.fond_appli_general);

        super.setMainBackground();

        daoGame = CheckoutApplication.from(this).gameDao;
        daoPackInfo = CheckoutApplication.from(this).packInfoDao;

        if (mode.equals("relax")) {
            packIds = RELAX_PACK_IDS;
        } else {
            packIds = GENIUS_PACK_IDS;
        }

        //Display specific interface
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.content_packs);
        // The stub must be inflated here so that packListview exists before onResume calls
        // buildPackList.
        stub.inflate();
        showBanner(false);

        ((ImageView) findViewById(R.id.icon_home)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PacksActivity.this, HomeActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and those below it in the task, so Home is
                // left as the only screen.
                finishAffinity();
            }
        });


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
        // A new adapter and click listener are attached on every resume, so states changed while
        // away are shown.
        buildPackList();

        //Restore the position of the pack last sent to purchase
        if (selectedPosition != -1) {
            packList.setSelection(selectedPosition);
            packList.requestFocus();
        }
    }

    /**
     * One row's display state; highlighted is set after construction by buildPackList.
     */
    public class PackItem {

        public String title;
        public String packId;

        public boolean unlocked;
        public boolean finished;
        public boolean next;
        public String scoreLabel;
        public boolean highlighted;
        public boolean selectable;

        /**
         * The parameter order puts next before finished, which differs from the field order; calls
         * must follow the parameter order.
         */
        public PackItem(String title, String packId, boolean unlocked, boolean next, boolean finished, boolean highlighted, String scoreLabel, boolean selectable) {
            this.title = title;
            this.packId = packId;
            this.unlocked = unlocked;
            this.scoreLabel = scoreLabel;
            this.selectable = selectable;
            this.next = next;
            this.finished = finished;
            this.highlighted = highlighted;
        }
    }
}

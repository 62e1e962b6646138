/*
 * Runs one board of a tile-rotation puzzle. It works out the pack and level from the launch intent
 * or the tutorial state, builds the grid from stored level data, and after each rotation relabels
 * connected regions and checks their sizes against the level's goals. Control runs onCreate,
 * initLevelState, loadLevel, startLevel and then loadLevelBoard. After that, onToggled either ends
 * the board as game over, scores and saves a solve, or recolours regions. The result chain
 * (animateProgress, finishAnimationsDelayed, runPostLevelActions, showNextButton) leads into
 * requestNextLevel and clearBoardViews, which reload or reset the board.
 */
package com.zentavik.patterns;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zentavik.StarAnimationView;
import com.zentavik.db.Game;
import com.zentavik.db.Level;
import com.zentavik.db.User;
import com.zentavik.level.ConnectionTable;
import com.zentavik.level.LevelCodec;
import com.zentavik.level.TileType;
import com.zentavik.level.Version;
import com.zentavik.genius.LevelSpec;
import com.zentavik.genius.TutorialLevel;
import com.zentavik.tile.Tile;
import com.zentavik.patterns.adapter.ScoreAdapter;
import com.zentavik.patterns.adapter.ScoreItem;
import com.zentavik.patterns.adapter.TutoAdapter;
import com.zentavik.patterns.prefs.GradeInfo;
import com.zentavik.patterns.prefs.LevelTable;
import com.zentavik.patterns.prefs.PrefsHelper;
import com.zentavik.patterns.prefs.ProgressBarAnimation;
import com.zentavik.patterns.prefs.SoundManager;
import com.zentavik.patterns.prefs.ThemeColors;
import com.zentavik.patterns.prefs.TrackedLevels;
import com.zentavik.graph.RegionLabeler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The activity is the listener for every piece it creates. onToggled receives each rotation and
 * drives game logic, and onFinished receives each settled piece so hint replays can start once the
 * whole board is still.
 */
public class MainActivity extends BaseDrawerActivity
        implements PatternShapeView.ToggleListener, PatternShapeView.RotationFinishListener {

    /**
     * When set, the coin buttons in the hint and solution dialogs spend even when the balance is
     * below the price. The balance can then drop below zero in memory, and saveCoins skips writing
     * a negative count.
     */
    public static boolean freeHints;
    /**
     * Only takes effect together with packConfig.timed. Board data then comes from LevelSpec
     * arrays indexed by real level instead of the level database, and showScoreDialog lists a
     * fixed four rows.
     */
    public static boolean timedMode;
    /**
     * Checked by showAdIfNoPro, next to the pro flag, before an interstitial is initialised.
     */
    public static boolean adsBlocked;
    /**
     * Makes loadAdjacencyMatrix call ConnectionTable.loadDefault instead of reading one of the two
     * raw matrix resources.
     */
    public static boolean useDefaultConnections;
    public static boolean debugMode;
    /**
     * One of three conditions (with testLoopMode and the stored skip preference) that keep
     * initLevelState out of the tutorial branch on a fresh install.
     */
    public static boolean skipStartTutorial;
    /**
     * Gates the test-loop intent handling in onCreate: turning off auto sign-in and mapping the
     * scenario number to a pack and level.
     */
    public static boolean testEnabled;
    /**
     * When set, tapping the coin counter does not open the shop.
     */
    public static boolean shopLocked;
    public static boolean unlockAllLevels;
    public static boolean allPacksUnlocked;

    /**
     * Pulse scale per grid size, indexed by the larger dimension minus one. Every two sizes share
     * a step, so larger boards grow less while pulsing.
     */
    private static final float[] pulseScales = {1.05F, 1.05F, 1.04F, 1.04F, 1.03F, 1.03F, 1.02F, 1.02F};

    /**
     * The defaults are chained: the next three and the fifth all resolve to false through this
     * value, while newsEnableDefault alone is true.
     */
    public static final Boolean adsKeywordsDefault = false;
    public static final Boolean otherAppIsGameDefault = adsKeywordsDefault;
    public static final Boolean otherAppEnableDefault = otherAppIsGameDefault;
    public static final Boolean newsEnableDefault = true;
    public static final Boolean newsIsGameDefault = otherAppEnableDefault;

    /**
     * Remote-config key name for each non-tutorial pack id. Both maps cover the same eleven packs
     * and have no entry for the tutorial pack.
     */
    static final Map<String, String> buyCoinsCodes =
            ImmutableMap.<String, String>builder()
                    .put("r_karma1", "BUY_NB_COINS_R_KARMA1")
                    .put("r_karma2", "BUY_NB_COINS_R_KARMA2")
                    .put("r_evolution1", "BUY_NB_COINS_R_EVOLUTION1")
                    .put("r_evolution2", "BUY_NB_COINS_R_EVOLUTION2")
                    .put("r_niagara1", "BUY_NB_COINS_R_NIAGARA1")
                    .put("r_niagara2", "BUY_NB_COINS_R_NIAGARA2")
                    .put("g_essential1", "BUY_NB_COINS_G_ESSENTIAL1")
                    .put("g_essential2", "BUY_NB_COINS_G_ESSENTIAL2")
                    .put("g_link1", "BUY_NB_COINS_G_LINK1")
                    .put("g_megalink1", "BUY_NB_COINS_G_MEGALINK1")
                    .put("g_megalink2", "BUY_NB_COINS_G_MEGALINK2")
                    .build();

    /**
     * Read by initLevelState, which looks up the end-pack coin reward for currentPack under this
     * key and stores it in packConfig.currentMoves.
     */
    static final Map<String, String> endPackBonusCodes =
            ImmutableMap.<String, String>builder()
                    .put("r_karma1", "NB_ENDPACK_BONUS_R_KARMA1")
                    .put("r_karma2", "NB_ENDPACK_BONUS_R_KARMA2")
                    .put("r_evolution1", "NB_ENDPACK_BONUS_R_EVOLUTION1")
                    .put("r_evolution2", "NB_ENDPACK_BONUS_R_EVOLUTION2")
                    .put("r_niagara1", "NB_ENDPACK_BONUS_R_NIAGARA1")
                    .put("r_niagara2", "NB_ENDPACK_BONUS_R_NIAGARA2")
                    .put("g_essential1", "NB_ENDPACK_BONUS_G_ESSENTIAL1")
                    .put("g_essential2", "NB_ENDPACK_BONUS_G_ESSENTIAL2")
                    .put("g_link1", "NB_ENDPACK_BONUS_G_LINK1")
                    .put("g_megalink1", "NB_ENDPACK_BONUS_G_MEGALINK1")
                    .put("g_megalink2", "NB_ENDPACK_BONUS_G_MEGALINK2")
                    .build();

    LinearLayout tutoProgressLayout;
    ImageView skipTutoImage;
    /**
     * Region sizes of currentPattern, in the order of RegionLabeler's entries. Rebuilt by
     * updateGoalCountsFromPattern and compared against goalsFound to detect a solve.
     */
    List goalCounts;
    LinearLayout goalLayout;
    /**
     * Every required goal value, grouped by first appearance in the goal list. updateGoalViews
     * rebuilds it, and onToggled treats the board as solved only when goalCounts equals it element
     * by element.
     */
    List goalsFound;
    LinearLayout movesLeftLayout;
    /**
     * Required region sizes for the board. Duplicates mean that size must appear more than once.
     */
    int[] goalValues;
    ProgressBar progressBar;
    ProgressBar busyProgressBar;
    ImageButton homeButton;
    ImageButton hintButton;
    /**
     * Reassigned by each loadLevel from levelDao. The non-timed path of startLevel and
     * showScoreDialog read its section data.
     */
    public Level level; //level to be displayed in activity
    ImageButton solutionButton;
    int rowCount;
    ImageButton seeProfileButton;
    int columnCount;
    ImageButton shareButton;
    /**
     * Number of sublevels in the current section. It divides progress percentages, so the last
     * sublevel is the one where sublevel equals nbSublevel.
     */
    int nbSublevel;
    ImageView nextButton;
    int sublevel; //current sublevel number in the current section
    ImageButton replayButton;
    /**
     * Section index used to build ThemeColors. It comes from the level row, or from
     * packConfig.groupIndex in timed packs.
     */
    public int sectionNumber;
    ImageButton tutoIconButton;
    ImageView coinImage;
    private StarAnimationView starView;
    Drawable goalFlashDrawable;
    /**
     * "normal" is used for the tutorial pack. initLevelState forces the mode from the pack id
     * whenever the id is known.
     */
    public String gameMode;//genius | relax
    Drawable goalFoundDrawable;
    public String currentPack; //pack id
    Drawable goalAnimationDrawable;
    /**
     * One-based level within the pack. clearBoardViews advances it but never past
     * packConfig.limit.
     */
    public int levelNumber;// real level number in item (1,2,3...)
    Drawable goalFinalDrawable;
    /**
     * The launch intent's mode, pack and realLevel. initLevelState copies them into the live
     * fields, and restartAsGenius rewrites them before relaunching.
     */
    public String intentMode;
    Animation disappearScoreAnimation;
    public String intentPack;
    Animation appearScoreReplayAnimation;
    TranslateAnimation scoreMoveAnimation;
    public int intentLevel;
    Animation disappearMovesLeftAnimation;
    TranslateAnimation bonusMoveAnimation;
    /**
     * True only while the solved board is the pack's final level. It sends markNextReady to the
     * end-pack state and finishAnimationsDelayed to the end-pack animation.
     */
    boolean lastLevel;
    Animation appearMovesLeftAnimation;
    RippleView rippleView;
    /**
     * Database row for this pack and level. Rows are immutable snapshots: every update through
     * gameDao returns a new row that replaces this field.
     */
    public Game currentGame;
    Animation shareFadeInAnimation;
    RippleView rippleViewAllScreen;
    Animation coinAnimation;
    ObjectAnimator gridPulse;
    /**
     * Pack rules resolved from currentPack, or a TutorialLevel for the tutorial. Its fields select
     * move limits, score thresholds, special link handling and timed data.
     */
    public LevelSpec packConfig;
    ObjectAnimator numbersPulse;
    ScaleAnimation hintScaleAnimation;
    /**
     * Tappable piece views indexed [row][column]. It is rebuilt by loadLevelBoard and
     * loadSolutionBoard and indexed through Tile row and column by the region code.
     */
    PatternShapeView[][] pieceGrid; //shape view data for grid display
    AnimatorSet pulseAnimator;
    /**
     * Number and hint layer views, one under each piece at the same [row][column], sized together
     * with pieceGrid on layout.
     */
    ShakeHintView[][] cellGrid;//shape view data for position index display
    GradeInfo currentGrade;
    AlphaAnimation scoreFadeAnimation;
    /**
     * Pieces grouped per labelled region of the solved pattern. It is set on a solve and passed to
     * gridView for the solution animation.
     */
    PatternShapeView[][] shapesByGroup; //nested array of group items
    LinearLayout coinLayout;
    AlphaAnimation bonusFadeAnimation;
    /**
     * Win-screen background, loaded once in onCreate. applyThemeColors recolours its gradient in
     * reverse of the play background.
     */
    LayerDrawable winBackground;
    LinearLayout rootLayout;
    public View hintDialogView;
    ImageView firstThumb;
    Animation blinkAnimation;
    public View solutionDialogView;
    ImageView secondThumb;
    Animation blinkLoopAnimation;
    LayerDrawable backgroundLayer;
    ImageView thirdThumb;
    RelativeLayout principalLayout;
    GridViewAnimations gridView;
    RelativeLayout actionsLayout;
    GridLayout gridNumbersView;
    /**
     * Regions of currentPattern as returned by RegionLabeler.labelRegions. Each entry's value is
     * the list of Tile objects in one connected region.
     */
    List<Map.Entry<Version, ArrayList>> patternEntries;
    ProgressBar adProgressBar;
    /**
     * Live pattern written by every rotation at [row][column][1]. Each cell is a [type, rotation]
     * pair.
     */
    int[][][] currentPattern; //current pattern to display
    TextView levelText;
    int[][][] linkPositions;
    LinearLayout scoreLayout;
    ThemeColors themeColors;
    TextView scoreModeText;
    /**
     * Target pattern. The solution regions, hints and solution animations are all computed from
     * it.
     */
    int[][][] keyPattern;
    TextView scoreText;
    /**
     * Starting pattern that replays reset the board to.
     */
    int[][][] initialPattern;
    TextView animatedScoreText;
    /**
     * Move series for special packs. applyHint turns it into the key series for gridView.
     */
    int[][] solutionSeries;
    RelativeLayout animatedScoreLayout;
    /**
     * Moves still allowed. It is decremented only on packs with packConfig.enabled, and the board
     * ends as game over when it reaches zero unsolved.
     */
    int movesLeft;
    LinearLayout animatedBonusLayout;
    /**
     * Counts only rotations whose piece reports reverse. A genius board that has used any such
     * move loses its hint and solution buttons.
     */
    int movesUsed;
    TextView coinsText;
    int initialMoves;
    TextView messageText;
    /**
     * Points for the latest solve: the goal threshold plus bonusStars. animateScoreResult shows
     * it.
     */
    int scoreGain;
    TextView endPackMessage;
    ImageView endPackImage;
    TextView nextPackButton;
    /**
     * Bonus earned on the solve. It is forced to zero when a hint or solution was requested, and
     * showBonusThumbs maps it to one to three thumbs.
     */
    int bonusStars;
    TextView movesLeftText;
    /**
     * Running score of the current section after this solve. animateScoreCount counts up to it.
     */
    int sectionScore;
    TextView packNameText;
    ProgressBar tutoProgressBar;
    /**
     * Set when a score dialog must wait for the grade-bonus screen. onActivityResult shows it for
     * pendingScoreLevel once that screen returns.
     */
    public boolean pendingScoreDialog = false;
    public int pendingScoreLevel = 0;
    /**
     * Whether the tutorial info icon fades in on this board, chosen per pack and level in
     * loadLevel.
     */
    boolean showTutoIcon = false;
    /**
     * Tutorial presentation switch. loadLevel sets it to false on every board, and many branches
     * read it.
     */
    boolean tutoMode = false;
    /**
     * Largest grid dimension of the current board. lastDimension remembers the size the pulse
     * animator was last built for.
     */
    int maxDimension = 0;
    int lastDimension = 0;
    /**
     * Coins offered for skipping to the next level by ad, chosen per pack in
     * updateNextLevelAdCoins.
     */
    int nextLevelAdCoins;
    /**
     * Set when a rating, get-pro or grade prompt is queued for this solve. It suppresses the
     * interstitial in requestNextLevel and is cleared by the next rotation that does not end the
     * game.
     */
    boolean evaluationShown;
    /**
     * Last choice passed to requestNextLevel. clearBoardViews reads it, possibly after an ad, to
     * decide between advancing and replaying.
     */
    boolean requestNext;
    /**
     * Counts every toggle. Flash timers capture it so that a later move leaves the flash state
     * alone.
     */
    int pieceMoveCount;
    /**
     * Set by the test-loop intent. It skips the tutorial, auto-plays the solution and closes the
     * activity after the animations.
     */
    private boolean testLoopMode;
    /**
     * Set when a solve starts its animation and cleared by resetHud.
     */
    public boolean flagAnimating;
    /**
     * Button states. The matching images are updated wherever these change, and the click handlers
     * only open their dialogs while the flag is true.
     */
    Boolean hintEnabled;
    Boolean solutionEnabled;
    Boolean replayEnabled;
    /**
     * Starting values for the score count animation, captured just before the solve updates
     * section and mode scores.
     */
    int previousSectionScore;
    int previousModeScore;
    /**
     * Whether this solve shows the score animation. It is false when replaying a level that was
     * already counted.
     */
    boolean showScoreResult;
    /**
     * Number of non-empty pieces on the board (type not 0). onFinished waits for this many settled
     * callbacks.
     */
    int nbStars;
    /**
     * Settled-piece counter compared with nbStars. It is reset per board and per replay.
     */
    int settledCount;
    /**
     * Goal sizes still unmatched after the previous colour pass, plus a size-to-count map of its
     * regions. refreshPieceColors uses both to detect newly found regions worth flashing.
     */
    List previousGoals;
    Map<Integer, Integer> previousGoalCounts;
    /**
     * Counted rotations on this attempt. It is reset by resetHud, and NB_TRY is bumped only on the
     * first one.
     */
    int tryCount;
    /**
     * Set by onSectionComplete so the next loadLevel fades the moves counter in. loadLevel clears
     * it on use.
     */
    boolean tutoRevealPending;
    /**
     * True once a solved board is ready to advance. Taps on the grid or next button then go to the
     * next level.
     */
    boolean pendingNextLevel;
    /**
     * Set instead of pendingNextLevel when the pack's last level is solved. It enables the
     * next-pack button.
     */
    boolean endPackReady;
    /**
     * Set by a game over. clearBoardViews then resets from initialPattern, and onToggled stops
     * counting moves until then.
     */
    boolean rebuildPending;
    /**
     * Set by a non-final solve so that replay does a full reset of state and theme.
     */
    boolean replayPending;
    /**
     * Starts true and is cleared once the first tutorial step runs, so playTutorialStep triggers
     * that step only once per board.
     */
    boolean tutoStepActive;
    /**
     * False after a game over. Piece recolouring, goal flashes and the disabled-button toasts are
     * skipped until resetHud turns it back on.
     */
    boolean animationsEnabled;
    /**
     * Counts toggles that were not counted as moves.
     */
    int idleToggleCount;
    /**
     * True between onResume and onStop. The score dialog and the banner removal run only while it
     * holds.
     */
    boolean resumed;

    /**
     * Sets the field defaults. Hint, solution and replay start enabled, and tutoStepActive starts
     * true so the first tutorial step can run once.
     */
    public MainActivity() {
        Boolean enabled = true;
        nextLevelAdCoins = 1;
        evaluationShown = false;
        requestNext = false;
        pieceMoveCount = 0;
        testLoopMode = false;
        flagAnimating = false;
        hintEnabled = enabled;
        solutionEnabled = enabled;
        replayEnabled = enabled;
        previousSectionScore = 0;
        previousModeScore = 0;
        showScoreResult = true;
        nbStars = 0;
        settledCount = 0;
        previousGoals = new ArrayList<>();
        previousGoalCounts = new HashMap<>();
        tryCount = 0;
        tutoRevealPending = false;
        pendingNextLevel = false;
        endPackReady = false;
        rebuildPending = false;
        replayPending = false;
        tutoStepActive = true;
        animationsEnabled = true;
        idleToggleCount = 0;
        resumed = false;
    }

    /**
     * Must run before anything reads packConfig: loadAdjacencyMatrix, the pack label lookup and
     * loadLevel all depend on it. It fixes gameMode, currentPack, levelNumber and packConfig.
     */
    private void initLevelState() {
        Game tutoGame = gameDao.getGame("normal", "tuto", 0);

        // The tutorial path applies only while no game exists outside the tuto pack and none of
        // the three skip conditions holds. Otherwise the intent's pack and level are used.
        if (gameDao.getAnyGameButTuto() == null && !testLoopMode && !skipStartTutorial
                && !PrefsHelper.isSkipTuto(getApplication())) {
            if (tutoGame != null) {
                // Come back on tuto pack
                if (tutoGame.getRealLevel() == 5 && tutoGame.getFinished()) {
                    // Come back after tuto finished
                    gameMode = intentMode;
                    String pack = currentPack = intentPack;
                    levelNumber = intentLevel;
                    packConfig = LevelSpec.fromKey(pack);
                } else {
                    // Come back into tuto pack at last level not done
                    gameMode = "normal";
                    currentPack = "tuto";
                    levelNumber = tutoGame.getRealLevel();
                    packConfig = new TutorialLevel();
                }
            } else {
                // Launched app for the first time
                lifecycleTracker.logEvent("tutorial_begin", null);

                gameMode = "normal";
                currentPack = "tuto";
                levelNumber = 1;
                packConfig = new TutorialLevel();
                // A first launch shows score results only in tutorial presentation mode.
                if (tutoMode) {
                    showScoreResult = true;
                } else {
                    showScoreResult = false;
                }
            }
        } else {
            //Come back outside tuto pack
            gameMode = intentMode;
            LevelSpec spec = packConfig = LevelSpec.fromKey(currentPack = intentPack);
            // 0 is getIntExtra's default for a missing "realLevel" extra, so in that case the
            // database chooses the level to play for this pack.
            int requestedLevel = intentLevel;
            if (requestedLevel == 0) {
                levelNumber = gameDao.getLevelToPlay(spec);
            } else {
                levelNumber = requestedLevel;
            }
        }

        // Known pack ids override whatever mode came from the intent; for example, mode "genius"
        // with pack "r_karma2" ends up as "relax". Unknown ids keep the mode chosen above.
        switch (currentPack) {
            case "tuto":
                gameMode = "normal";
                break;
            case "r_karma1":
            case "r_karma2":
            case "r_evolution1":
            case "r_evolution2":
            case "r_niagara1":
            case "r_niagara2":
                gameMode = "relax";
                break;
            case "g_essential1":
            case "g_essential2":
            case "g_link1":
            case "g_megalink1":
            case "g_megalink2":
                gameMode = "genius";
                break;
            default:
                break;
        }
        // Has to follow the packConfig assignment, since it switches on packConfig.levelKey.
        updateNextLevelAdCoins();
        // The end-pack bonus comes from remote config, under the pack's key, as on the packs list.
        packConfig.currentMoves = (int) remoteConfig.getLong(endPackBonusCodes.get(currentPack));
    }

    /**
     * Builds ThemeColors from section and mode, recolours the shared goal drawables and sets the
     * play and win gradients. It reads sublevel, so callers set the section fields first.
     */
    private void applyThemeColors() {
        ThemeColors colors = themeColors = new ThemeColors(sectionNumber, gameMode, getApplicationContext());

        ((GradientDrawable) goalFoundDrawable).setColor(Color.parseColor(colors.getColor(ThemeColors.ColorRole.SELECTIONNE)));
        ((GradientDrawable) goalFinalDrawable).setColor(Color.parseColor(themeColors.getColor(ThemeColors.ColorRole.FINAL_ANIMATION)));
        ((GradientDrawable) goalAnimationDrawable).setColor(Color.parseColor(themeColors.getColor(ThemeColors.ColorRole.ANIMATION)));

        // Any mode other than genius or relax, including "normal" for the tutorial, takes the
        // tutorial background.
        if (gameMode.equals("genius")) {
            backgroundLayer = (LayerDrawable) getResources().getDrawable(R.drawable.fond_appli);
        } else if (gameMode.equals("relax")) {
            backgroundLayer = (LayerDrawable) getResources().getDrawable(R.drawable.fond_appli_relax);
        } else {
            backgroundLayer = (LayerDrawable) getResources().getDrawable(R.drawable.fond_appli_tuto);
        }

        GradientDrawable baseBackground = (GradientDrawable) backgroundLayer.findDrawableByLayerId(R.id.fond_appli_color);

        GradientDrawable winBaseBackground = (GradientDrawable) winBackground.findDrawableByLayerId(R.id.fond_appli_color);

        int startColor = Color.parseColor(themeColors.getColor(ThemeColors.ColorRole.FOND_APPLI_START));
        int endColor = Color.parseColor(themeColors.getColor(ThemeColors.ColorRole.FOND_APPLI_END));

        final int[] colorsForward = {startColor, endColor};
        final int[] colorsBackward = {endColor, startColor};

        // Odd sublevels run start-to-end on the play background and end-to-start on the win
        // background; even sublevels swap both. Consecutive boards therefore alternate direction,
        // and the win screen always reverses the current one.
        if (sublevel % 2 == 1) {
            baseBackground.setColors(colorsForward);
            winBaseBackground.setColors(colorsBackward);
        } else {
            baseBackground.setColors(colorsBackward);
            winBaseBackground.setColors(colorsForward);
        }

        rootLayout.setBackground(backgroundLayer);

        // Only changes anything below Lollipop.
        applyBackgroundAlpha();
    }

    /**
     * Restores buttons and per-attempt state for a fresh attempt. loadLevel and reloadLevel both
     * call it.
     */
    private void resetHud() {
        Boolean disabled = false;
        flagAnimating = false;
        idleToggleCount = 0;
        Boolean enabled = true;
        solutionEnabled = enabled;
        replayEnabled = enabled;
        if (currentGame == null) {
            hintEnabled = enabled;
        } else {
            hintEnabled = enabled;
        }

        // Replay is off on every tuto level, and hint and solution are also off on its first
        // level. The images below follow these flags.
        if (currentPack.equals("tuto")) {
            replayEnabled = disabled;
            if (levelNumber == 1) {
                hintEnabled = disabled;
                solutionEnabled = disabled;
            }
        }

        // Stops the blinking next and replay buttons left by the previous solve.
        resultClearAnimations();

        if (replayEnabled) {
            replayButton.setImageResource(R.drawable.ic_rejouer);
        } else {
            replayButton.setImageResource(R.drawable.ic_rejouer_inactif);
        }
        if (hintEnabled) {
            hintButton.setImageResource(R.drawable.ic_hint);
        } else {
            hintButton.setImageResource(R.drawable.ic_hint_inactif);
        }
        if (solutionEnabled) {
            solutionButton.setImageResource(R.drawable.ic_solution);
        } else {
            solutionButton.setImageResource(R.drawable.ic_solution_inactif);
        }
        // Undoes the inactive coin icon that a game over sets.
        coinImage.setBackgroundResource(R.drawable.ic_coin_main);

        replayButton.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.VISIBLE);

        // Stays hidden until showNextButton reveals it after a solve.
        nextButton.setVisibility(View.INVISIBLE);
        solutionButton.setVisibility(View.VISIBLE);

        hintButton.setVisibility(View.VISIBLE);

        messageText.setText("");

        // A game over turns this off; it must come back on before refreshPieceColors and
        // updateGoalViews will colour again.
        animationsEnabled = true;
        tryCount = 0;
        pendingNextLevel = false;
        tutoRevealPending = false;
    }

    /**
     * showNextButton starts an infinite blink on nextButton, so it has to be cleared before the
     * next attempt.
     */
    private void resultClearAnimations() {
        nextButton.clearAnimation();
        replayButton.clearAnimation();
    }

    /**
     * Fills the ConnectionTable singleton, which onToggled reads to decide which neighbours of a
     * rotated piece join its region. Unlocked packs read the reduced matrix and the others the
     * full one.
     */
    private void loadAdjacencyMatrix() {
        if (!useDefaultConnections) {
            InputStream source = packConfig.unlocked
                    ? getResources().openRawResource(R.raw.adjacency_matrix_reduit)
                    : getResources().openRawResource(R.raw.adjacency_matrix_all);
            ConnectionTable.getInstance().loadFrom(source);
        } else {
            ConnectionTable.getInstance().loadDefault();
        }
    }

    /**
     * size is the larger grid dimension and indexes pulseScales as size - 1, so only 1..8 are
     * valid. Larger boards pulse less: 1.05 at sizes 1-2 down to 1.02 at 7-8.
     */
    private void startPulseAnimation(int size) {
        // For example, a 4x5 board passes 5, reads pulseScales[4] and pulses to 1.03. Sizes above
        // 8 fall outside the table.
        float scale = pulseScales[size - 1];
        (gridPulse = ObjectAnimator.ofPropertyValuesHolder(gridView,
                PropertyValuesHolder.ofFloat("scaleX", scale),
                PropertyValuesHolder.ofFloat("scaleY", scale))).setDuration(1000L);
        // Reversing forever makes the grid grow and shrink until resetBoardState cancels the set.
        // Nothing plays until showNextButton calls pulseAnimator.start.
        gridPulse.setRepeatCount(ObjectAnimator.INFINITE);
        gridPulse.setRepeatMode(ObjectAnimator.REVERSE);
        gridPulse.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());

        (numbersPulse = ObjectAnimator.ofPropertyValuesHolder(gridNumbersView,
                PropertyValuesHolder.ofFloat("scaleX", scale),
                PropertyValuesHolder.ofFloat("scaleY", scale))).setDuration(1000L);
        numbersPulse.setRepeatCount(ObjectAnimator.INFINITE);
        numbersPulse.setRepeatMode(ObjectAnimator.REVERSE);
        numbersPulse.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        // Grid and number layers are scaled together so the numbers stay over their pieces.
        ArrayList animatorList = new ArrayList<>();
        animatorList.add(gridPulse);
        animatorList.add(numbersPulse);
        ObjectAnimator[] animatorArray = (ObjectAnimator[]) animatorList.toArray(new ObjectAnimator[animatorList.size()]);
        // play both animators at the same time
        (pulseAnimator = new AnimatorSet()).playTogether(animatorArray);
        pulseAnimator.setDuration(1000L);
    }

    /**
     * Called at the end of loadLevelBoard. It recomputes goals and colours from currentPattern,
     * then gives gridView the solution regions derived from keyPattern.
     */
    private void refreshSolutionShapes() {
        tutoStepActive = true;
        gridView.resetShapeState();
        updateGoalCountsFromPattern();
        refreshPieceColors(null, false);
        // pieceGrid must already hold this board's views, because groupsToPieces indexes it by
        // each tile's row and column.
        PatternShapeView[][] solutionShapes = groupsToPieces(RegionLabeler.labelRegions(keyPattern));
        gridView.setSolutionShapesToAnimate(solutionShapes);
        int max = Math.max(columnCount, rowCount);
        maxDimension = max;
        // The animator targets the same two views on every board, so it is rebuilt only when the
        // size changes. A 4x4 board followed by a 4x5 rebuilds it for 5, and a second 4x5 reuses
        // it.
        if (lastDimension != max) {
            startPulseAnimation(max);
            lastDimension = maxDimension;
        }
    }

    /**
     * Tuto and any pack not listed get 1 coin. The listed second-tier packs get 2.
     */
    private void updateNextLevelAdCoins() {
        switch (packConfig.levelKey) {
            case "g_essential1":
            case "r_karma1":
                nextLevelAdCoins = 1;
                break;
            case "g_essential2":
            case "g_link1":
            case "r_karma2":
            case "r_evolution1":
            case "r_evolution2":
                nextLevelAdCoins = 2;
                break;
            default:
                nextLevelAdCoins = 1;
                break;
        }
    }

    /**
     * Picks the board's data source and sets sublevel, section and theme before building. Timed
     * packs read packConfig arrays and return early, skipping the progress bar and level number.
     */
    private void startLevel() {
        if (timedMode) {
            LevelSpec spec = packConfig;
            if (spec.timed) {
                // Needs currentGame, which loadLevel sets just before calling this.
                nbSublevel = spec.groupSize(currentGame.getRealLevel());
                sectionNumber = packConfig.groupIndex[currentGame.getRealLevel()];
                sublevel = packConfig.positionOf(currentGame.getRealLevel());
                applyThemeColors();
                // Special packs also pass extraRulesA and extraRulesB as the links and solution
                // series. Plain timed packs pass null for both.
                if (spec.special) {
                    loadLevelBoard(spec.rulesB[currentGame.getRealLevel()],
                            packConfig.rulesA[currentGame.getRealLevel()],
                            packConfig.groupSizes[currentGame.getRealLevel()],
                            packConfig.groupScores[currentGame.getRealLevel()],
                            packConfig.extraRulesA[currentGame.getRealLevel()],
                            packConfig.extraRulesB[currentGame.getRealLevel()]);
                    return;
                }
                loadLevelBoard(spec.rulesB[currentGame.getRealLevel()],
                        packConfig.rulesA[currentGame.getRealLevel()],
                        packConfig.groupSizes[currentGame.getRealLevel()],
                        packConfig.groupScores[currentGame.getRealLevel()], null, null);
                return;
            }
        }
        nbSublevel = level.getNbSublevel();
        sectionNumber = level.getSection();
        sublevel = level.getSublevel();
        // Must follow the sublevel assignment, because the gradient direction depends on its
        // parity.
        applyThemeColors();
        updateProgressBar();
        showLevelNumber();

        // The 500 ms wait lets the themed background and level number appear before the board is
        // built from the level's encoded strings.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLevelBoard(
                        LevelCodec.parseTileGrid(level.getSublevelPattern()),
                        LevelCodec.parseTileGrid(level.getOpeningPattern()),
                        LevelCodec.parseIntArray(level.getGoal()),
                        level.getNbMoves(),
                        LevelCodec.parse3dIntArray(level.getLinks()),
                        LevelCodec.parse2dIntArray(level.getSolutionSeries())
                );
            }
        }, 500L);
    }

    /**
     * Runs when scoreMoveAnimation ends. It starts the progress animation and counts the section
     * score up from previousSectionScore to sectionScore over two seconds.
     */
    private void animateScoreCount() {
        // Passes true on a section's last sublevel. That makes finishAnimationsDelayed wait 3.2 s
        // so the count-down below can play.
        animateProgress(sublevel == nbSublevel);
        try {
            // Calls ValueAnimator's hidden setDurationScale with 1 through reflection, so the
            // count runs at normal speed. If the call fails, it is ignored and the count uses the
            // system scale.
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1.0F);
        } catch (Throwable ignored) {
        }
        Handler handler = new Handler();
        // The sound id is kept so the listener can stop it. The boxed animated value is compared
        // as a string against sectionScore to detect the final frame.
        final int countSound = SoundManager.getInstance().play("count");
        ValueAnimator sectionAnimator = new ValueAnimator();
        sectionAnimator.setObjectValues(previousSectionScore, sectionScore);
        sectionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scoreText.setText(getString(R.string.score,
                        NumberFormat.getInstance().format(animation.getAnimatedValue())));
                if (String.valueOf(animation.getAnimatedValue()).equals(String.valueOf(sectionScore))) {
                    SoundManager.getInstance().stop(countSound);
                }
            }
        });
        sectionAnimator.setDuration(2000L);
        sectionAnimator.start();
        scoreLayout.setBackgroundResource(R.drawable.fond_score_hightlight);
        // On the last sublevel, after 2.5 s the section counter runs back to 0 while the mode
        // score counts up by sectionScore. For example, a mode score of 1,200 and a section of 324
        // counts from 1,200 to 1,524.
        if (sublevel == nbSublevel) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int countDownSound = SoundManager.getInstance().play("count");
                    ValueAnimator resetAnimator = new ValueAnimator();
                    resetAnimator.setObjectValues(sectionScore, 0);
                    resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            scoreText.setText(getString(R.string.score,
                                    NumberFormat.getInstance().format(animation.getAnimatedValue())));
                            if (String.valueOf(animation.getAnimatedValue()).equals("0")) {
                                SoundManager.getInstance().stop(countDownSound);
                            }
                        }
                    });
                    resetAnimator.setDuration(2000L);
                    resetAnimator.start();
                    ValueAnimator modeAnimator = new ValueAnimator();
                    Object[] values = new Object[2];
                    values[0] = previousModeScore;
                    values[1] = sectionScore + previousModeScore;
                    modeAnimator.setObjectValues(values);
                    modeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            scoreModeText.setText(getString(R.string.score,
                                    NumberFormat.getInstance().format(animation.getAnimatedValue())));
                        }
                    });
                    modeAnimator.setDuration(2000L);
                    modeAnimator.start();
                }
            }, 2500L);
        }
    }

    /**
     * Entry point for every board: resets state, finds the level and game rows, fills the score
     * texts and HUD, then starts the board. onCreate and the advance branch of clearBoardViews
     * call it.
     */
    private void loadLevel() {
        resetBoardState();

        // Only packs with packConfig.enabled show the moves counter. After a section completes it
        // fades in 700 ms later instead of appearing at once.
        if (packConfig.enabled) {
            if (tutoRevealPending) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        movesLeftText.setVisibility(View.VISIBLE);
                        movesLeftText.startAnimation(appearMovesLeftAnimation);
                    }
                }, 700L);
                tutoRevealPending = false;
            } else {
                movesLeftText.setVisibility(View.VISIBLE);
            }
        } else {
            movesLeftText.setVisibility(View.INVISIBLE);
        }

        showTooltipHints();
        // 0 is normalised to 1 before the database lookup.
        if (levelNumber == 0) {
            levelNumber = 1;
        }

        // If no level row exists outside timed packs, mode, pack and level are attached as
        // Crashlytics custom keys so a later crash report carries them.
        if ((level = levelDao.getLevel(gameMode, currentPack, levelNumber)) == null && (!timedMode || !packConfig.timed)) {
            FirebaseCrashlytics.getInstance().setCustomKey("mode", gameMode);
            FirebaseCrashlytics.getInstance().setCustomKey("pack", currentPack);
            FirebaseCrashlytics.getInstance().setCustomKey("level", levelNumber);
        }

        Game previousGame;
        int lastSectionScore;
        // Section score carries over only when this is not the section's first sublevel and the
        // previous level's game exists. For example, sublevel 3 starts from level-1's section
        // score, while sublevel 1 and timed packs start at 0.
        if ((!timedMode || !packConfig.timed) && level.getSublevel() != 1
                && (previousGame = gameDao.getGame(gameMode, currentPack, levelNumber - 1)) != null) {
            lastSectionScore = previousGame.getSectionScore();
        } else {
            //Reinit section score
            lastSectionScore = 0;
        }

        // A new game row starts with score 0 and the carried section score. An existing row is
        // passed to updateGame with no columns to change, and the returned row replaces
        // currentGame.
        if ((currentGame = gameDao.getGame(gameMode, currentPack, levelNumber)) == null) {
            currentGame = gameDao.createGame(gameMode, currentPack, levelNumber, 0, lastSectionScore);
        } else {
            currentGame = gameDao.updateGame(currentGame.getId(), new ContentValues());
        }

        scoreText.setText(getString(R.string.score, NumberFormat.getInstance().format(currentGame.getSectionScore())));

        if (gameMode.equals("genius")) {
            scoreModeText.setText(getString(R.string.score, NumberFormat.getInstance().format(user.getScoreGenius())));
        } else {
            scoreModeText.setText(getString(R.string.score, NumberFormat.getInstance().format(user.getScoreRelax())));
        }

        // The score panel is hidden only for "normal" category packs.
        if (!packConfig.category.equals("normal")) {
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.INVISIBLE);
        }

        resetHud();

        if (packConfig.levelKey.equals("tuto")) {
            rippleView.setRippleAlpha(50);
        } else if (packConfig.category.equals("genius")) {
            rippleView.setRippleAlpha(30);
        } else {
            rippleView.setRippleAlpha(30);
        }

        // The tutorial info icon shows on tuto levels above 2 and on the first four levels of
        // g_essential1 and r_karma1. loadLevelBoard fades it in.
        showTutoIcon = "tuto".equals(packConfig.levelKey) && levelNumber > 2
                || "g_essential1".equals(packConfig.levelKey) && levelNumber <= 4
                || "r_karma1".equals(packConfig.levelKey) && levelNumber <= 4;

        tutoMode = false;

        if (0 != 0) {
            messageText.setTextSize(15.0F);
        }
        // On the first tuto level, a welcome message fades after 3.5 s and a fixed demo board is
        // shown. startLevel builds the real board only after 5 s; every other board starts at
        // once.
        if ("tuto".equals(packConfig.levelKey) && currentGame.getRealLevel() == 1) {
            showMessageDelayed(getString(R.string.tutoWelcome));
            AlphaAnimation textFadeout = new AlphaAnimation(1.0F, 0.0F);
            textFadeout.setStartOffset(3500L);
            textFadeout.setDuration(600L);
            textFadeout.setFillAfter(true);

            messageText.startAnimation(textFadeout);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                BitmapDrawable tutobg = (BitmapDrawable) ((LayerDrawable) getResources().getDrawable(R.drawable.fond_appli_tuto)).findDrawableByLayerId(R.id.bitmapId);
                tutobg.setAlpha(102);
            }

            // Each cell is a [type, rotation] pair in the layout that loadSolutionBoard reads as
            // [i][j][0] and [i][j][1].
            int[][][] sampleLevel = {
                    {
                            {6, 0},
                            {9, 2},
                            {9, 0},
                            {6, 1}
                    },
                    {
                            {9, 3},
                            {7, 0},
                            {8, 0},
                            {9, 3}
                    },
                    {
                            {9, 1},
                            {7, 3},
                            {8, 2},
                            {9, 1}
                    },
                    {
                            {6, 3},
                            {9, 2},
                            {9, 0},
                            {6, 2}
                    }
            };
            loadSolutionBoard(sampleLevel);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageText.setText("");
                    startLevel();
                }
            }, 5000L);
        } else {
            startLevel();
        }
    }

    /**
     * Puts the real level number where the next button sits. updateGoalViews calls it after every
     * goal refresh, so it also hides the next button each time.
     */
    private void showLevelNumber() {
        levelText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        levelText.setText(NumberFormat.getInstance().format(currentGame.getRealLevel()));
    }

    /**
     * Called at the end of loadLevelBoard to show per-level tutorial cues. The tuto branches touch
     * pieceGrid[1][1] and so need a board of at least 2x2.
     */
    private void showTutorialHint() {
        if (currentPack.equals("tuto")) {
            if (tutoMode) {
                // In tutorial presentation mode the first level shows arrows on the centre piece
                // and, after 2 s, starts its shake.
                if (currentGame.getRealLevel() == 1) {
                    pieceGrid[1][1].model.drawArrows = true;
                    pieceGrid[1][1].setNbPiecesEnabled(false);
                    pieceGrid[1][1].invalidate();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pieceGrid[1][1].model.startShake();
                        }
                    }, 2000L);
                    messageText.clearAnimation();
                } else if (currentGame.getRealLevel() == 2) {
                    showMessageDelayed(getString(R.string.tutoGoal2Tuto) + "\n\n" + getString(R.string.tutoTry));
                } else if (currentGame.getRealLevel() != 3 && currentGame.getRealLevel() != 4) {
                    if (currentGame.getRealLevel() == 5) {
                        showMessageDelayed(getString(R.string.tutoLast));
                    }
                } else {
                    showMessageDelayed(getString(R.string.tutoGoal2Tuto));
                }
            } else if (currentGame.getRealLevel() == 1) {
                // Outside tutorial presentation, the first level highlights the centre piece.
                // After 2 s it blinks eight more times in reverse at 500 ms per pass.
                pieceGrid[1][1].highlighted = true;
                pieceGrid[1][1].setNbPiecesEnabled(false);
                pieceGrid[1][1].invalidate();
                final Animation blinkTutoAnimation = new AlphaAnimation(1.0F, 0.0F);
                blinkTutoAnimation.setDuration(500L);
                blinkTutoAnimation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                blinkTutoAnimation.setRepeatCount(8);
                blinkTutoAnimation.setRepeatMode(Animation.REVERSE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pieceGrid[1][1].startAnimation(blinkTutoAnimation);
                    }
                }, 2000L);
                messageText.clearAnimation();
            } else if (currentGame.getRealLevel() == 2) {
                showMessageDelayed(getString(R.string.tutoTry));
            } else if (currentGame.getRealLevel() == 5) {
                showMessageDelayed(getString(R.string.tutoLast));
            }
        } else if (currentPack.equals("g_essential1") && levelNumber == 1) {
            showMessageDelayed(getString(R.string.tutoNbMovesLimited));
            showMovesLeftTooltip();
        } else if (currentPack.equals("g_link1") && levelNumber == 1) {
            showMessageDelayed(getString(R.string.tutoLinkExplanation));
        } else {
            // Every other board clears and hides the message line.
            messageText.setText("");
            messageText.setVisibility(View.INVISIBLE);
        }
    }

    private void updateMovesLeftText() {
        // Negative counts are shown as 0.
        if (movesLeft >= 0) {
            movesLeftText.setText(NumberFormat.getInstance().format(movesLeft));
        } else {
            movesLeftText.setText(NumberFormat.getInstance().format(0L));
        }
    }

    /**
     * The empty if lets r_karma1 levels 1-9 continue, and g_essential1 levels 2-9 continue; every
     * other board returns. Levels up to 4 get the hint tooltip and levels 5-6 the solution
     * tooltip, because 4 is taken by the first branch.
     */
    private void showTooltipHints() {
        if (currentPack.equals("tuto")) {
            // Tooltip 103 is cleared on every tuto board.
            it.sephiroth.android.library.tooltip.Tooltip.remove(this, 103);
        }

        // Main actions explanations on the first levels
        if (currentPack.equals("r_karma1") && levelNumber >= 1 && levelNumber <= 9) {

        } else if (!currentPack.equals("g_essential1") || levelNumber < 2 || levelNumber > 9) {
            return;
        }

        if (levelNumber >= 1 && levelNumber <= 4) {
            // Ids matter: disableHintButton removes 101 and disableSolutionButton removes 102 when
            // those buttons turn off.
            it.sephiroth.android.library.tooltip.Tooltip.Builder builder = new it.sephiroth.android.library.tooltip.Tooltip.Builder(101);
            builder.anchor(hintButton, it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP);
            builder.closePolicy(it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 0L);
            builder.activateDelay(800L);
            builder.showDelay(300L);
            builder.text(getString(R.string.tip_get_hint));
            builder.maxWidth(500);
            builder.withArrow(true);
            builder.withStyleId(R.style.ToolTipLayoutCustomStyleMainAction);
            builder.withOverlay(true);
            builder.build();
            it.sephiroth.android.library.tooltip.Tooltip.make(this, builder).show();
        } else if (levelNumber >= 4 && levelNumber <= 6) {
            it.sephiroth.android.library.tooltip.Tooltip.Builder builder = new it.sephiroth.android.library.tooltip.Tooltip.Builder(102);
            builder.anchor(solutionButton, it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP);
            builder.closePolicy(it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 0L);
            builder.activateDelay(800L);
            builder.showDelay(300L);
            builder.text(getString(R.string.tip_get_solution));
            builder.maxWidth(500);
            builder.withArrow(true);
            builder.withStyleId(R.style.ToolTipLayoutCustomStyleMainAction);
            builder.withOverlay(true);
            builder.build();
            it.sephiroth.android.library.tooltip.Tooltip.make(this, builder).show();
        }
    }

    /**
     * Clears leftovers of the previous board and recomputes the grade from the combined genius and
     * relax score.
     */
    private void resetBoardState() {
        settledCount = 0;
        if (pulseAnimator != null) {
            // The previous board's pulse is stopped. refreshSolutionShapes rebuilds it only on a
            // size change, and showNextButton restarts it.
            pulseAnimator.cancel();
        }
        lastLevel = false;
        scoreLayout.clearAnimation();
        messageText.clearAnimation();
        seeProfileButton.clearAnimation();
        movesLeftText.clearAnimation();
        shareButton.clearAnimation();
        // The style preference is read once per board. loadLevelBoard applies it to every new
        // piece.
        evolutionMode = PrefsHelper.getNeuralStyle(this);
        if (starView != null) {
            starView.stopAnimation();
        }
        // onToggled compares the grade after a section against this one to detect a grade-up, and
        // runPostLevelActions reads its bonusCoins.
        currentGrade = LevelTable.findLevel(user.getScoreGenius() + user.getScoreRelax());
        seeProfileButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
    }

    /**
     * Applies the hint first, then takes the 1-coin price. The balance is shown and saved, and the
     * spend plus the new balance go to analytics.
     */
    private void spendCoinsOnHint() {
        Bundle params = new Bundle();
        applyHint(true);
        user.setCoins(user.getCoins() - 1);
        coinsText.setText(NumberFormat.getInstance().format(user.getCoins()));
        saveCoins();
        params.putString("item_name", "coins_hint");
        params.putInt("value", 1);
        params.putString("virtual_currency_name", "coins");
        lifecycleTracker.logEvent("spend_virtual_currency", params);
        Bundle userParams = new Bundle();
        userParams.putString("diamants", String.valueOf(user.getCoins()));
        lifecycleTracker.setUserProperties(userParams);
    }

    /**
     * Same flow as the hint at a price of 3 coins. applyProSolution runs before the deduction.
     */
    private void spendCoinsOnSolution() {
        Bundle params = new Bundle();
        applyProSolution();
        user.setCoins(user.getCoins() - 3);
        coinsText.setText(NumberFormat.getInstance().format(user.getCoins()));
        saveCoins();
        params.putString("item_name", "coins_solution");
        params.putInt("value", 3);
        params.putString("virtual_currency_name", "coins");
        lifecycleTracker.logEvent("spend_virtual_currency", params);
        Bundle userParams = new Bundle();
        userParams.putString("diamants", String.valueOf(user.getCoins()));
        lifecycleTracker.setUserProperties(userParams);
    }

    private void updateProgressBar() {
        if (tutoMode) {
            // Integer arithmetic. For sublevel 3 of 4 the bar is set to 100*2/4 = 50, the share of
            // sublevels already done.
            tutoProgressBar.setProgress(100 * (sublevel - 1) / nbSublevel);
        } else {
            progressBar.setProgress(100 * (sublevel - 1) / nbSublevel);
        }
    }

    /**
     * Below Lollipop only, sets the alpha of the bitmap layer in the win background and in the
     * backgrounds used by this pack's category.
     */
    private void applyBackgroundAlpha() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BitmapDrawable bg = (BitmapDrawable) ((LayerDrawable) getResources().getDrawable(R.drawable.fond_win)).findDrawableByLayerId(R.id.bitmapId);
            bg.setAlpha(102);

            if ("genius".equals(packConfig.category)) {
                BitmapDrawable bg2 = (BitmapDrawable) ((LayerDrawable) getResources().getDrawable(R.drawable.fond_appli_game_over)).findDrawableByLayerId(R.id.bitmapId);
                bg2.setAlpha(102);
                BitmapDrawable bg3 = (BitmapDrawable) ((LayerDrawable) getResources().getDrawable(R.drawable.fond_appli)).findDrawableByLayerId(R.id.bitmapId);
                bg3.setAlpha(102);
            } else if ("normal".equals(packConfig.category)) {
                BitmapDrawable bg2 = (BitmapDrawable) ((LayerDrawable) getResources().getDrawable(R.drawable.fond_appli_tuto)).findDrawableByLayerId(R.id.bitmapId);
                bg2.setAlpha(102);
            } else if ("relax".equals(packConfig.category)) {
                BitmapDrawable bg2 = (BitmapDrawable) ((LayerDrawable) getResources().getDrawable(R.drawable.fond_appli_relax)).findDrawableByLayerId(R.id.bitmapId);
                bg2.setAlpha(102);
            }
        }
    }

    /**
     * Tooltip 106 is removed when the board is solved. Its close policy gets 9000 ms, unlike the 0
     * used by the other tooltips.
     */
    private void showMovesLeftTooltip() {
        it.sephiroth.android.library.tooltip.Tooltip.Builder builder = new it.sephiroth.android.library.tooltip.Tooltip.Builder(106);
        builder.anchor(movesLeftText, it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM);
        builder.closePolicy(it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 9000L);
        builder.activateDelay(800L);
        builder.showDelay(300L);
        builder.text(getString(R.string.tip_nb_moves_left));
        builder.withStyleId(R.style.ToolTipLayoutCustomStyle);
        builder.maxWidth(500);
        builder.withArrow(true);
        builder.withOverlay(true);
        builder.build();
        it.sephiroth.android.library.tooltip.Tooltip.make(this, builder).show();
    }

    /**
     * Interstitials are only initialised for users without the pro version, and only when
     * adsBlocked is off.
     */
    public void showAdIfNoPro() {
        if (!user.getPro_version() && !adsBlocked) {
            adManager.initInterstitialAd();
        }
    }

    /**
     * Relaunches this activity with fresh extras and finishes the current one. From the tutorial
     * it always goes to g_essential1 level 1 in genius mode, and a level of -1 becomes 1.
     */
    public void restartAsGenius() {
        Intent intent = new Intent(this, MainActivity.class);
        if (intentPack.equals("tuto")) {
            intentPack = "g_essential1";
            intentMode = "genius";
            intentLevel = 1;
        }
        if (intentLevel == -1) {
            intentLevel = 1;
        }
        intent.putExtra("mode", intentMode);
        intent.putExtra("pack", intentPack);
        intent.putExtra("realLevel", intentLevel);
        startActivity(intent);
        finish();
    }

    /**
     * Runs only on tuto level 1 in normal mode while tutoStepActive holds, and only once a region
     * of exactly two tiles exists. It then locks the centre piece, blinks the goals and later
     * unlocks the piece at (1,0).
     */
    public void playTutorialStep() {
        if (gameMode.equals("normal") && currentPack.equals("tuto") && levelNumber == 1 && tutoStepActive) {

            boolean bubbleExists = false;
            // bubbleExists becomes true if any labelled region has exactly two tiles.
            for (Map.Entry<Version, ArrayList> e : patternEntries) {
                if (e.getValue().size() == 2) {
                    bubbleExists = true;
                }
            }

            if (bubbleExists) {
                // Rotation of the centre piece stops at once. The delayed runnable below then
                // fully disables it.
                pieceGrid[1][1].canRotate = false;
                final Animation goalBlinkAnimation = new AlphaAnimation(1.0F, 0.0F);
                goalBlinkAnimation.setDuration(600L);
                goalBlinkAnimation.setInterpolator(new LinearInterpolator());
                if (tutoMode) {
                    goalBlinkAnimation.setRepeatCount(6);
                } else {
                    goalBlinkAnimation.setRepeatCount(8);
                }
                goalBlinkAnimation.setRepeatMode(Animation.REVERSE);

                final Animation goalBlinkLoopAnimation = new AlphaAnimation(1.0F, 0.0F);
                goalBlinkLoopAnimation.setDuration(600L);
                goalBlinkLoopAnimation.setInterpolator(new LinearInterpolator());
                if (tutoMode) {
                    goalBlinkLoopAnimation.setRepeatCount(10);
                } else {
                    goalBlinkLoopAnimation.setRepeatCount(20);
                }
                goalBlinkLoopAnimation.setRepeatMode(Animation.REVERSE);

                // When the first blink ends, the goal views start the longer blink and a timer
                // unlocks the piece at (1,0). The wait is 9000+500 = 9500 ms, or 5000+500 = 5500
                // ms in tutorial presentation mode.
                goalBlinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (tutoMode) {
                            messageText.setText(R.string.tutoGoal2Tuto);
                        } else {
                            messageText.setText(R.string.tutoGoal2);
                        }

                        goalLayout.getChildAt(0).startAnimation(goalBlinkLoopAnimation);
                        goalLayout.getChildAt(1).startAnimation(goalBlinkLoopAnimation);

                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                if (tutoMode) {
                                    goalLayout.getChildAt(0).clearAnimation();
                                    goalLayout.getChildAt(1).clearAnimation();
                                    pieceGrid[1][0].pendingCount = 2;
                                    pieceGrid[1][0].model.drawArrows = true;
                                    pieceGrid[1][0].pendingFlag = false;
                                    pieceGrid[1][0].model.pendingFlag = false;
                                    pieceGrid[1][0].model.startShake();
                                    pieceGrid[1][0].enableRotation();
                                    pieceGrid[1][0].invalidate();
                                } else {
                                    messageText.setText(R.string.tutoGoal3);
                                    goalLayout.getChildAt(0).clearAnimation();
                                    pieceGrid[1][0].pendingCount = 2;
                                    pieceGrid[1][0].highlighted = true;
                                    pieceGrid[1][0].pendingFlag = false;
                                    pieceGrid[1][0].model.pendingFlag = false;
                                    pieceGrid[1][0].enableRotation();
                                    pieceGrid[1][0].invalidate();
                                }
                            }
                        };
                        int delay = 9000;
                        if (tutoMode) {
                            delay = 5000;
                        }
                        delay += 500;
                        handler.postDelayed(r, delay);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageText.setText(R.string.tutoGoal);
                        // Cleared inside the runnable so that rotations during the delay cannot
                        // queue a second step.
                        tutoStepActive = false;
                        pieceGrid[1][1].disableRotation();
                        if (tutoMode) {
                            pieceGrid[1][1].pendingCount = 3;
                            pieceGrid[1][1].model.drawArrows = false;
                            pieceGrid[1][1].pendingFlag = true;
                            pieceGrid[1][1].model.pendingFlag = true;
                            pieceGrid[1][1].model.pendingShake = false;
                            pieceGrid[1][1].model.cancelShake();
                            pieceGrid[1][1].invalidate();
                            pieceGrid[0][1].model.startAnimation(goalBlinkAnimation);
                        } else {
                            pieceGrid[1][1].pendingCount = 3;
                            pieceGrid[1][1].highlighted = false;
                            pieceGrid[1][1].pendingFlag = true;
                            pieceGrid[1][1].model.pendingFlag = true;
                            pieceGrid[1][1].invalidate();
                            goalLayout.getChildAt(0).startAnimation(goalBlinkAnimation);
                            pieceGrid[1][1].model.startAnimation(goalBlinkAnimation);
                            pieceGrid[0][1].model.startAnimation(goalBlinkAnimation);
                        }
                    }
                }, 1000L);
            }
        }
        // Separate from the step above: on tuto level 2, once the board is solved and waiting, the
        // message line shows this text.
        if (currentPack.equals("tuto") && pendingNextLevel && levelNumber == 2) {
            messageText.setText(R.string.tutoLevel1Done);
        }
    }

    /**
     * Called at the start of animateProgress. The sound plays only on a section's last sublevel
     * that is not the pack's last level. The flag makes the next loadLevel fade in the moves
     * counter.
     */
    public void onSectionComplete() {
        if (sublevel == nbSublevel && !lastLevel) {
            SoundManager.getInstance().play("section_complete");
        }
        tutoRevealPending = true;
    }

    /**
     * Plural instruction text with the goal count when there is more than one goal. The list shows
     * one row per goal value.
     */
    public void showTutorialInfoDialog() {
        lifecycleTracker.logEvent("tutorial_info", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_tuto, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        TextView okButton = (TextView) dialogView.findViewById(R.id.buttonOk);
        TextView instruction = (TextView) dialogView.findViewById(R.id.instructionPrincipal);
        ListView explanations = (ListView) dialogView.findViewById(R.id.tutoExplicationsItems);
        if (goalValues.length > 1) {
            instruction.setText(getString(R.string.instructionPrincipalPluriel, Integer.valueOf(goalValues.length)));
        } else {
            instruction.setText(R.string.instructionPrincipal);
        }
        explanations.setAdapter(new TutoAdapter(this, goalValues));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showSkipTutorialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_skiptuto, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        TextView okButton = (TextView) dialogView.findViewById(R.id.buttonOk);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.buttonCancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lifecycleTracker.logEvent("tutorial_skip", null);
                // Stored so that initLevelState no longer routes a fresh install back to the
                // tutorial.
                PrefsHelper.setSkipTuto(getApplication(), true);
                dialog.dismiss();
                restartAsGenius();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called on a solve. It adds the mode's ad weight and counters, then queues at most one
     * prompt, and any queued prompt sets evaluationShown so requestNextLevel skips the
     * interstitial.
     */
    public void showRatePrompts() {
        if (!gameMode.equals("normal")) {
            if (gameMode.equals("genius")) {
                PrefsHelper.addAdCount(this, (float) remoteConfig.getDouble("ADS_GENIUS_COEFF"));
                PrefsHelper.incrementEvaGeniusGameCount(this);
                if (PrefsHelper.isNeurastyleTrial(this)) {
                    PrefsHelper.incrementNeuraGeniusGameCount(this);
                }
                if (PrefsHelper.isGetProTracking(this)) {
                    PrefsHelper.incrementGetProGeniusGameCount(this);
                }
            } else if (gameMode.equals("relax")) {
                PrefsHelper.addAdCount(this, (float) remoteConfig.getDouble("ADS_RELAX_COEFF"));
                PrefsHelper.incrementEvaRelaxGameCount(this);
                if (PrefsHelper.isNeurastyleTrial(this)) {
                    PrefsHelper.incrementNeuraRelaxGameCount(this);
                }
                if (PrefsHelper.isGetProTracking(this)) {
                    PrefsHelper.incrementGetProRelaxGameCount(this);
                }
            }
            // At the end of a section that is not the pack's last level, the score dialog is
            // queued for runPostLevelActions.
            if (sublevel == nbSublevel && levelNumber != packConfig.limit) {
                PrefsHelper.setPrintScore(this, true);
                evaluationShown = true;
            } else {
                // The rating prompt needs all of these: a middle sublevel, not already rated,
                // enough visits, not shown today, enough weighted games and proposals below the
                // maximum. For example, with coefficients 1 and 0.5, four genius and two relax
                // games weigh 5.
                if (sublevel != nbSublevel && sublevel != 1 && !PrefsHelper.isEvaAlreadyNoted(this)
                        && PrefsHelper.getVisitCount(this) >= remoteConfig.getLong("EVA_NB_VISITE_MIN")
                        && !PrefsHelper.isPrintTodayEvaluation(this)
                        && remoteConfig.getDouble("EVA_GENIUS_COEFF") * PrefsHelper.getEvaGeniusGameCount(this)
                        + remoteConfig.getDouble("EVA_RELAX_COEFF") * PrefsHelper.getEvaRelaxGameCount(this)
                        >= remoteConfig.getDouble("EVA_NB_GAMES_MIN")
                        && PrefsHelper.getEvaPropCount(this) < remoteConfig.getLong("EVA_NB_PROPOSITION_MAX")) {
                    PrefsHelper.setPrintEvaluation(this, true);
                    evaluationShown = true;
                } else if (!user.getPro_version() && sublevel != nbSublevel && !PrefsHelper.isPrintTodayGetPro(this)
                        && remoteConfig.getDouble("GETPRO_GENIUS_COEFF") * PrefsHelper.getGetProGeniusGameCount(this)
                        + remoteConfig.getDouble("GETPRO_RELAX_COEFF") * PrefsHelper.getGetProRelaxGameCount(this)
                        >= remoteConfig.getDouble("GETPRO_NB_GAMES_MIN")
                        && PrefsHelper.getGetProPropCount(this) < remoteConfig.getLong("GETPRO_NB_PROPOSITION_MAX")) {
                    PrefsHelper.setPrintGetPro(this, true);
                    evaluationShown = true;
                }
            }
        }
    }

    /**
     * Resets the board to initialPattern and recomputes goals, colours, HUD and moves.
     * clearBoardViews calls it after resetBoardToInitial.
     */
    public void reloadLevel() {
        animationsEnabled = true;
        currentPattern = LevelCodec.copy3d(initialPattern);
        // Must come before refreshPieceColors, which reads goalCounts and patternEntries.
        updateGoalCountsFromPattern();
        refreshPieceColors(null, false);
        resetHud();
        movesLeft = initialMoves;
        movesUsed = 0;
        updateMovesLeftText();
        // Pausing the shapes stops any running hint or solution animation from continuing on the
        // reset board.
        gridView.pauseShapes();
    }

    /**
     * Applies the pending choice, directly or after an ad. The priority is advance, then game-over
     * rebuild, then post-solve replay, then plain reset; requestNext is set again by each
     * requestNextLevel.
     */
    public void clearBoardViews() {
        if (goalLayout != null) {
            goalLayout.clearAnimation();
        }

        if (requestNext) {
            // Capped at packConfig.limit, so advancing from the last level reloads that same
            // level.
            levelNumber = Math.min(levelNumber + 1, packConfig.limit);
            loadLevel();
            // Cleared after loadLevel; resetHud inside it has already cleared the flag too.
            pendingNextLevel = false;
        } else if (rebuildPending) {
            resetBoardToInitial();
            // Puts back the play background in place of the game-over background set in onToggled.
            rootLayout.setBackground(backgroundLayer);
            reloadLevel();
            rebuildPending = false;
        } else if (replayPending) {
            // A replay after a solve also resets shape state, board state, progress and theme,
            // because the win state changed all of them.
            gridView.resetShapeStateFully();
            resetBoardState();
            updateProgressBar();
            applyThemeColors();
            resetBoardToInitial();
            if (packConfig.category.equals("genius")) {
                movesLeftText.setVisibility(View.VISIBLE);
            }
            reloadLevel();
            replayPending = false;
            rebuildPending = false;
        } else {
            resetBoardToInitial();
            reloadLevel();
        }
    }

    /**
     * Empties the grid, number and goal views and hides the profile and share buttons before the
     * next board is built.
     */
    public void proceedAfterAd() {
        gridView.removeAllViews();
        gridNumbersView.removeAllViews();
        goalLayout.removeAllViews();
        seeProfileButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
    }

    /**
     * With no interstitial loaded, the app's own interstitial shows; its result goes on to the next board.
     */
    public void showAdOrProceed() {
        if (adManager.isInterstitialLoaded()) {
            adManager.interstitialAd.show();
        } else {
            // Request code 4. Its result "interstitial_local" makes onActivityResult call
            // clearBoardViews.
            startActivityForResult(new Intent(this, InterstitialActivity.class), 4);
        }
    }

    public void restoreCoinBackground() {
        rootLayout.setBackground(winBackground);
    }

    public void disableHintButton() {
        hintEnabled = false;
        hintButton.setImageResource(R.drawable.ic_hint_inactif);
        // Tooltip 101 points at the hint button, so it goes away with the button.
        it.sephiroth.android.library.tooltip.Tooltip.remove(this, 101);
    }

    public void enableReplayButton() {
        replayEnabled = true;
        replayButton.setImageResource(R.drawable.ic_rejouer);
    }

    public void disableSolutionButton() {
        solutionEnabled = false;
        solutionButton.setImageResource(R.drawable.ic_solution_inactif);
        it.sephiroth.android.library.tooltip.Tooltip.remove(this, 102);
    }

    /**
     * Clears every tooltip first so only this one shows. resetBoardToInitial removes id 104 again.
     */
    public void showReplayTooltip() {
        it.sephiroth.android.library.tooltip.Tooltip.removeAll(this);
        it.sephiroth.android.library.tooltip.Tooltip.Builder builder = new it.sephiroth.android.library.tooltip.Tooltip.Builder(104);
        builder.anchor(replayButton, it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP);
        builder.closePolicy(it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 0L);
        builder.activateDelay(800L);
        builder.showDelay(300L);
        builder.text(getString(R.string.tip_replay_button));
        builder.withStyleId(R.style.ToolTipLayoutCustomStyle);
        builder.maxWidth(500);
        builder.withArrow(true);
        builder.withOverlay(true);
        builder.build();
        it.sephiroth.android.library.tooltip.Tooltip.make(this, builder).show();
    }

    /**
     * Called from finishAnimationsDelayed. It may queue the score dialog, then runs exactly one of
     * the grade screen, rating prompt, get-pro prompt or nothing; every path ends in
     * markNextReady.
     */
    public void runPostLevelActions() {
        playTutorialStep();

        // Captured now, because levelNumber changes if the player moves on before the delayed
        // dialog runs.
        final int currentLevel = levelNumber;

        if (PrefsHelper.isPrintScore(this)) {
            PrefsHelper.setPrintScore(this, false);

            int newDelay = 500;
            // With a grade bonus pending, the score dialog is deferred. onActivityResult shows it
            // after the "grade_bonus" result.
            final boolean gradeBonus = PrefsHelper.isGradeBonus(this);
            if (gradeBonus) {
                GradeInfo grade = currentGrade;
                // Grade 2 with no bonus coins gets a 3000 ms delay. The same condition below
                // starts the style trial and delays the grade screen to 3500 ms.
                if (grade.bonusCoins == 0 && grade.grade == 2) {
                    newDelay = 3000;
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!gradeBonus) {
                        showScoreDialog(currentLevel);
                        pendingScoreDialog = false;
                    } else {
                        pendingScoreDialog = true;
                        pendingScoreLevel = currentLevel;
                    }
                }
            }, newDelay);
        }

        if (PrefsHelper.isGradeBonus(this)) {
            PrefsHelper.setGradeBonus(this, false);

            int newDelay = 1500;
            GradeInfo grade = currentGrade;
            if (grade.bonusCoins == 0 && grade.grade == 2) {
                lifecycleTracker.logEvent("neurastyle_starttrial", null);
                switchToNeuraStyle();
                newDelay = 3500;
                PrefsHelper.setNeurastyleTrial(this, true);
                PrefsHelper.setNeurastyleTrialStartDate(this);
                PrefsHelper.setNeuraGeniusGameCount(this, 0);
                PrefsHelper.setNeuraRelaxGameCount(this, 0);
                refreshMenu();
            }

            final Intent gradeIntent = new Intent(this, GradeBonusActivity.class);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Request code 0. markNextReady runs right after launch, so the board is ready
                    // when the player returns.
                    startActivityForResult(gradeIntent, 0);
                    markNextReady();
                }
            }, newDelay);

        } else if (PrefsHelper.isPrintEvaluation(this)) {
            // The rating prompt resets its game counters and bumps its proposal count before
            // opening. It then logs that count and launches with request code 5 after 1.8 s.
            PrefsHelper.setPrintEvaluation(this, false);
            PrefsHelper.setPrintTodayEvaluation(this, true);
            PrefsHelper.setEvaGeniusGameCount(this, 0);
            PrefsHelper.setEvaRelaxGameCount(this, 0);
            PrefsHelper.incrementEvaPropCount(this);
            final int itemValue = PrefsHelper.getEvaPropCount(this);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent evaIntent = new Intent(MainActivity.this, EvaluerActivity.class);
                    evaIntent.putExtra("mode", "in_game");
                    Bundle paramsPrint = new Bundle();
                    paramsPrint.putInt("value", itemValue);
                    lifecycleTracker.logEvent("print_eva", paramsPrint);
                    startActivityForResult(evaIntent, 5);
                    markNextReady();
                }
            }, 1800L);
        } else if (PrefsHelper.isPrintGetPro(this)) {
            // Same bookkeeping for the get-pro prompt, which launches with request code 6.
            PrefsHelper.setPrintGetPro(this, false);
            PrefsHelper.setPrintTodayGetPro(this, true);
            PrefsHelper.setGetProGeniusGameCount(this, 0);
            PrefsHelper.setGetProRelaxGameCount(this, 0);
            PrefsHelper.incrementGetProPropCount(this);
            final int itemValue = PrefsHelper.getGetProPropCount(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent buyNoAdIntent = new Intent(MainActivity.this, BuyNoAdsActivity.class);
                    buyNoAdIntent.putExtra("mode", "in_game");
                    Bundle paramsPrint = new Bundle();
                    paramsPrint.putInt("value", itemValue);
                    lifecycleTracker.logEvent("print_getpro", paramsPrint);
                    startActivityForResult(buyNoAdIntent, 6);
                    markNextReady();
                }
            }, 1800L);
        } else {
            markNextReady();
        }
    }

    /**
     * On the pack's last level this enables the next-pack button; otherwise it lets grid or
     * next-button taps advance.
     */
    public void markNextReady() {
        if (lastLevel) {
            endPackReady = true;
        } else {
            pendingNextLevel = true;
        }
    }

    /**
     * pieceGrid is null until the first board is built, so only the preference is stored then.
     */
    public void switchToNeuraStyle() {
        SoundManager.getInstance().play("to_neura_style");
        if (pieceGrid != null) {
            for (int i = 0; i < pieceGrid.length; ++i) {
                for (int j = 0; j < pieceGrid[i].length; ++j) {
                    pieceGrid[i][j].playScaleOut(true);
                }
            }
        }
        PrefsHelper.setNeuralStyle(this, true);
    }

    public void switchToNormalStyle() {
        SoundManager.getInstance().play("to_normal_style");
        if (pieceGrid != null) {
            for (int i = 0; i < pieceGrid.length; ++i) {
                for (int j = 0; j < pieceGrid[i].length; ++j) {
                    pieceGrid[i][j].playScaleOut(false);
                }
            }
        }
        PrefsHelper.setNeuralStyle(this, false);
    }

    /**
     * The flag zeroes bonusStars when a later solve is scored.
     */
    protected void saveHintRequested() {
        ContentValues cv = new ContentValues();
        cv.put("HINT_REQUESTED", Boolean.valueOf(true));
        currentGame = gameDao.updateGame(currentGame.getId(), cv);
    }

    /**
     * Starts the result display after a solve. Outside tutorial presentation, a shown result runs
     * scoreFadeAnimation, scoreMoveAnimation, animateScoreCount, animateProgress and
     * finishAnimationsDelayed in turn; a hidden one jumps ahead.
     */
    public void animateScoreResult() {
        if (tutoMode) {
            if (showScoreResult) {
                if ("tuto".equals(packConfig.levelKey)) {
                    // The tutorial always grants 20 bonus stars, which shows all three thumbs.
                    bonusStars = 20;
                    if ("tuto".equals(currentPack)) {
                        animateTutoProgress();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishAnimationsDelayed(false);
                            }
                        }, 2800L);
                    }
                } else {
                    animatedScoreText.setText(getString(R.string.score_animation,
                            NumberFormat.getInstance().format(scoreGain)));
                    animatedScoreLayout.startAnimation(scoreFadeAnimation);
                }
                showBonusThumbs();
            } else {
                animatedScoreLayout.setVisibility(View.INVISIBLE);
                animatedScoreText.setText(getString(R.string.score_animation,
                        NumberFormat.getInstance().format(currentGame.getScore())));
                animateProgress(false);
            }
            if (packConfig.enabled) {
                movesLeftText.startAnimation(disappearMovesLeftAnimation);
            }
        } else {
            if (showScoreResult && !packConfig.category.equals("normal")) {
                animatedScoreText.setText(getString(R.string.score_animation,
                        NumberFormat.getInstance().format(scoreGain)));
                animatedScoreLayout.startAnimation(scoreFadeAnimation);
                showBonusThumbs();
            } else {
                animatedScoreLayout.setVisibility(View.INVISIBLE);
                animatedScoreText.setText(getString(R.string.score_animation,
                        NumberFormat.getInstance().format(currentGame.getScore())));
                // The tuto pack skips the progress bar and finishes after 2 s. Other packs still
                // animate progress.
                if ("tuto".equals(currentPack)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAnimationsDelayed(false);
                        }
                    }, 2000L);
                } else {
                    animateProgress(false);
                }
            }
            // Packs with a move limit fade out the moves counter while the result shows.
            if (packConfig.enabled) {
                movesLeftText.startAnimation(disappearMovesLeftAnimation);
            }
        }
    }

    // Number of thumbs shown depends on the bonus earned
    private void showBonusThumbs() {
        int stars = bonusStars;
        if (stars != 0) {
            // For example, 20 shows all three thumbs, 12 shows the outer two, and 5 shows only the
            // middle one.
            if (stars > 15) {
                firstThumb.setVisibility(View.VISIBLE);
                secondThumb.setVisibility(View.VISIBLE);
                thirdThumb.setVisibility(View.VISIBLE);
            } else if (stars > 10) {
                firstThumb.setVisibility(View.VISIBLE);
                secondThumb.setVisibility(View.GONE);
                thirdThumb.setVisibility(View.VISIBLE);
            } else {
                firstThumb.setVisibility(View.GONE);
                secondThumb.setVisibility(View.VISIBLE);
                thirdThumb.setVisibility(View.GONE);
            }
            animatedBonusLayout.startAnimation(bonusFadeAnimation);
        } else {
            animatedBonusLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void saveSolutionRequested() {
        ContentValues cv = new ContentValues();
        cv.put("SOLUTION_REQUESTED", Boolean.valueOf(true));
        currentGame = gameDao.updateGame(currentGame.getId(), cv);
    }

    protected void saveCoins() {
        // Negative balances are never written. The same count is mirrored into the sign-in
        // fragment's local save.
        if (user.getCoins() >= 0) {
            ContentValues cv = new ContentValues();
            cv.put("COINS", Integer.valueOf(user.getCoins()));
            userDao.updateUser(user.getId(), cv, false);
            signInFragment.localSave.setCoins(user.getCoins());
        }
    }

    /**
     * Same guard and writes as saveCoins. rewardCoins uses it.
     */
    protected void saveCoinsAfterEarn() {
        if (user.getCoins() >= 0) {
            ContentValues cv = new ContentValues();
            cv.put("COINS", Integer.valueOf(user.getCoins()));
            userDao.updateUser(user.getId(), cv, false);
            signInFragment.localSave.setCoins(user.getCoins());
        }
    }

    protected void saveTutorialDone() {
        lifecycleTracker.logEvent("tutorial_complete", null);
        ContentValues cv = new ContentValues();
        cv.put("TUTO_DONE", Boolean.valueOf(true));
        userDao.updateUser(user.getId(), cv, false);
    }

    protected void saveUser() {
        // No columns are passed. onCreate calls it right after the daily-date check.
        userDao.updateUser(user.getId(), new ContentValues(), false);
    }

    protected void saveNbMovesRelax(int nbMoves) {
        // Only a higher total is written. saveScoreRelax stores moves together with the score.
        if (nbMoves > user.getNbMovesRelax()) {
            ContentValues cv = new ContentValues();
            cv.put("NB_MOVES_RELAX", Integer.valueOf(nbMoves));
            user = userDao.updateUser(user.getId(), cv, false);
        }
    }

    public void goToNextLevel(boolean showRated) {
        // Clears the views first, so requestNextLevel rebuilds onto an empty grid.
        proceedAfterAd();
        requestNextLevel(true);
    }

    /**
     * Disables hint and solution but not replay, then either computes and stores a new hint
     * (consumeHint) or replays the stored hint series. Special packs work from solutionSeries; the
     * others work from keyPattern.
     */
    public void applyHint(boolean consumeHint) {
        resetHintAndSolutionButtons(false);
        if (consumeHint) {
            saveHintRequested();
        }
        // gridView needs the current piece views before any hint can be computed or replayed.
        gridView.setShapes(pieceGrid);

        if (packConfig.special) {
            List keySeries = Arrays.asList(solutionSeries);
            List hintSeries = LevelCodec.parseRowList(currentGame.getHintSeries());

            if (consumeHint) {
                // The next hint comes from the solution series and the hints already given. The
                // result is stored with the old series, and the returned row replaces currentGame.
                int[] newSeries = gridView.computeNextHint(keySeries, hintSeries);
                gridView.startHint(true);
                currentGame = gameDao.updateSerie(currentGame.getId(), newSeries, hintSeries);
            } else {
                // Replay path: onFinished calls this with false once every piece has settled, to
                // show the stored hints again.
                gridView.setReplayStack(keySeries, hintSeries);
                gridView.startHint(false);
            }
        } else {
            gridView.setIntermediateKeyPattern(keyPattern);
            if (consumeHint) {
                int[] newSeries = gridView.findFirstHint();
                gridView.startHint(true);
                currentGame = gameDao.updateSerie(currentGame.getId(), newSeries, LevelCodec.parseRowList(currentGame.getHintSeries()));
            } else {
                gridView.setHintSeries(LevelCodec.parseRowList(currentGame.getHintSeries()));
                gridView.startHint(false);
            }
        }
    }

    /**
     * advance true advances the level; false replays it (the replay button).
     */
    public void requestNextLevel(boolean advance) {
        requestNext = advance;
        double adCount = PrefsHelper.getAdCount(this);
        // The interstitial is attempted only outside the tutorial, with the weighted ad count at
        // the remote threshold, for non-pro users and when no prompt was queued for this solve.
        // The count then resets.
        if (!currentPack.equals("tuto") && adCount >= remoteConfig.getDouble("COUNT_FOR_AD_TRIGGER_MIN")
                && !user.getPro_version() && !evaluationShown) {
            tryShowAd();
            PrefsHelper.resetAdCount(this);
        } else {
            clearBoardViews();
        }
    }

    /**
     * Toggles the size numbers on every piece of the current board.
     */
    public void setPiecesEnabled(boolean shapeNumbers) {
        for (int i = 0; i < pieceGrid.length; ++i) {
            for (int j = 0; j < pieceGrid[i].length; ++j) {
                pieceGrid[i][j].setNbPiecesEnabled(shapeNumbers);
            }
        }
    }

    /**
     * Results are told apart by the "choix" extra, not by request code. Cases that end with break
     * handled skip the pending score dialog check; only "bonus" with zero coins and "neurastyle"
     * reach it. super always runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        handled:
        {
            if (data != null) {
                Bundle params = new Bundle();
                String result = data.getStringExtra("choix");
                if (result != null) {
                    switch (result) {
                        case "interstitial_local": {
                            // The app's own interstitial has closed, so the pending advance or
                            // replay runs and a new ad is requested.
                            clearBoardViews();
                            if (adManager != null) {
                                adManager.loadInterstitialAd();
                            }
                            break handled;
                        }
                        case "grade_bonus": {
                            user.setCoins(user.getCoins() + currentGrade.bonusCoins);
                            saveCoins();
                            signInFragment.uploadField("coins");
                            PrefsHelper.setGradeBonus(getApplication(), false);
                            // coinsText briefly shows the earned amount. When coinAnimation ends,
                            // its listener puts the total back through setCoinsText.
                            coinsText.setText(NumberFormat.getInstance().format(currentGrade.bonusCoins));
                            coinLayout.startAnimation(coinAnimation);
                            params.putString("item_name", result);
                            params.putInt("value", currentGrade.bonusCoins);
                            lifecycleTracker.logEvent("earn_virtual_currency", params);
                            Bundle userParams = new Bundle();
                            userParams.putString("diamants", String.valueOf(user.getCoins()));
                            lifecycleTracker.setUserProperties(userParams);
                            if (pendingScoreDialog) {
                                showScoreDialog(pendingScoreLevel);
                                pendingScoreDialog = false;
                            }
                            break handled;
                        }
                        case "bonus": {
                            int nbCoins = data.getIntExtra("INTENT_VALUE_BONUS_KEY", 0);
                            String type = data.getStringExtra("INTENT_TYPE_BONUS_KEY");
                            // A zero amount credits nothing and falls through to the pending score
                            // dialog check.
                            if (nbCoins != 0) {
                                user.setCoins(user.getCoins() + nbCoins);
                                saveCoins();
                                signInFragment.uploadField("coins");
                                String name = "cadeau_bonus";
                                String propertyKey = "";
                                String propertyValue;
                                // Each known type clears its pending flag and bumps its counter.
                                // Daily and retention bonuses use the type as both analytics name
                                // and property key, the gift keeps the name "cadeau_bonus" under
                                // that key, and unknown types log empty strings.
                                switch (type) {
                                    case "bonus_daily":
                                        PrefsHelper.setDailyBonus(getApplication(), false);
                                        PrefsHelper.incrementDailyBonusCount(getApplication());
                                        propertyValue = String.valueOf(PrefsHelper.getDailyBonusCount(getApplication()));
                                        name = "daily_bonus";
                                        propertyKey = name;
                                        break;
                                    case "bonus_retention":
                                        PrefsHelper.setHasRetentionBonus(getApplication(), false);
                                        PrefsHelper.setRetentionBonusValue(getApplication(), 0);
                                        PrefsHelper.incrementRetentionBonusCount(getApplication());
                                        propertyValue = String.valueOf(PrefsHelper.getRetentionBonusCount(getApplication()));
                                        name = "retention_bonus";
                                        propertyKey = name;
                                        break;
                                    case "bonus_cadeau":
                                        PrefsHelper.setHasCadeauBonus(getApplication(), false);
                                        PrefsHelper.setCadeauBonusValue(getApplication(), 0);
                                        PrefsHelper.incrementGiftBonusCount(getApplication());
                                        propertyValue = String.valueOf(PrefsHelper.getGiftBonusCount(getApplication()));
                                        propertyKey = name;
                                        break;
                                    default:
                                        name = "";
                                        propertyValue = "";
                                        break;
                                }
                                Bundle earnParams = new Bundle();
                                earnParams.putString("item_name", name);
                                earnParams.putInt("value", nbCoins);
                                lifecycleTracker.logEvent("earn_virtual_currency", earnParams);
                                Bundle userParams = new Bundle();
                                userParams.putString("diamants", String.valueOf(user.getCoins()));
                                userParams.putString(propertyKey, propertyValue);
                                lifecycleTracker.setUserProperties(userParams);
                                coinsText.setText(NumberFormat.getInstance().format(nbCoins));
                                coinLayout.startAnimation(coinAnimation);
                                break handled;
                            }
                            break;
                        }
                        case "neurastyle":
                            break;
                        case "endpack_bonus": {
                            // The amount is packConfig.currentMoves, set from remote config in
                            // initLevelState. The next-pack controls appear only after this
                            // reward; showEndPackScreen shows them directly when no bonus is due.
                            user.setCoins(user.getCoins() + packConfig.currentMoves);
                            saveCoins();
                            signInFragment.uploadField("coins");
                            PrefsHelper.setEndPackBonus(getApplication(), false);
                            coinsText.setText(String.valueOf(packConfig.currentMoves));
                            coinLayout.startAnimation(coinAnimation);
                            nextPackButton.setVisibility(View.VISIBLE);
                            endPackImage.setVisibility(View.VISIBLE);
                            params.putString("item_name", result);
                            params.putInt("value", packConfig.currentMoves);
                            lifecycleTracker.logEvent("earn_virtual_currency", params);
                            Bundle userParams = new Bundle();
                            userParams.putString("diamants", String.valueOf(user.getCoins()));
                            lifecycleTracker.setUserProperties(userParams);
                            break handled;
                        }
                        case "neurastyle_invite":
                            PremiumState.refresh();
                            switchToNeuraStyle();
                            break handled;
                        case "neurastyle_share_fb":
                            PremiumState.refresh();
                            switchToNeuraStyle();
                            break handled;
                        case "more_coins_solution":
                            // Request code 3, the same code used by the coin counter and the
                            // end-pack screen.
                            startActivityForResult(new Intent(this, ShopActivity.class), 3);
                            break handled;
                        case "buy_no_ads_real":
                            // The style is switched only if it is not already active.
                            if (!PrefsHelper.isNeurastyleActivated(getApplication())) {
                                PremiumState.refresh();
                                switchToNeuraStyle();
                            }
                            break handled;
                        case "more_coins_hint":
                            startActivity(new Intent(this, ShopActivity.class));
                            break handled;
                        case "pro_version_solution":
                            // Pro users get the hint or solution directly, without coins.
                            applyProSolution();
                            break handled;
                        case "pro_version_hint":
                            applyHint(true);
                            break handled;
                        case "ic_unlock_app":
                        default:
                            break handled;
                    }
                    if (pendingScoreDialog) {
                        showScoreDialog(pendingScoreLevel);
                        pendingScoreDialog = false;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the views, builds the animations and wires the buttons, then resolves the level
     * through initLevelState and builds the first board through loadLevel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Runs before super.onCreate so the application's auto sign-in is off before the base
        // activity starts.
        if (intent.getAction() != null && intent.getAction().equals("com.google.intent.action.TEST_LOOP") &&
                testEnabled) {
            ((CheckoutApplication) getApplication()).autoSignIn = false;
        }

        super.onCreate(savedInstanceState);
        super.setupNavigation();
        // The screen's own background shows until the level's theme is applied.
        setMainBackground();
        PremiumState.init(this);

        intentMode = intent.getStringExtra("mode");
        intentPack = intent.getStringExtra("pack");
        // A missing "realLevel" extra reads as 0, which later means "let the database choose".
        intentLevel = intent.getIntExtra("realLevel", 0);

        if (testEnabled && intent.getAction() != null && intent.getAction().equals("com.google.intent.action.TEST_LOOP")) {
            //Configure intent for test loop
            int testScenario = intent.getIntExtra("scenario", 0);

            // Scenarios map to consecutive ranges: 1-50 g_essential1, 51-100 g_essential2, 101-150
            // g_link1, then 80 each for r_karma1, r_karma2, r_evolution1 and r_evolution2 up to
            // 470. For example, 175 minus 150 gives r_karma1 level 25.
            if (testScenario == 0) {
                this.finish();
            }
            if (testScenario >= 1 && testScenario <= 50) {
                intentLevel = testScenario;
                intentMode = "genius";
                intentPack = "g_essential1";
            }
            testScenario = testScenario - 50;
            if (testScenario >= 1 && testScenario <= 50) {
                intentLevel = testScenario;
                intentMode = "genius";
                intentPack = "g_essential2";
            }
            testScenario = testScenario - 50;
            if (testScenario >= 1 && testScenario <= 50) {
                intentLevel = testScenario;
                intentMode = "genius";
                intentPack = "g_link1";
            }
            testScenario = testScenario - 50;
            if (testScenario >= 1 && testScenario <= 80) {
                intentLevel = testScenario;
                intentMode = "relax";
                intentPack = "r_karma1";
            }
            testScenario = testScenario - 80;
            if (testScenario >= 1 && testScenario <= 80) {
                intentLevel = testScenario;
                intentMode = "relax";
                intentPack = "r_karma2";
            }
            testScenario = testScenario - 80;
            if (testScenario >= 1 && testScenario <= 80) {
                intentLevel = testScenario;
                intentMode = "relax";
                intentPack = "r_evolution1";
            }
            testScenario = testScenario - 80;
            if (testScenario >= 1 && testScenario <= 80) {
                intentLevel = testScenario;
                intentMode = "relax";
                intentPack = "r_evolution2";
            }

            // Skips the tutorial, auto-applies the solution on each board and closes 10 s after
            // the animations.
            testLoopMode = true;
        }

        rootLayout = (LinearLayout) findViewById(R.id.layout_squelette);
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.content_main);
        // content_main must be inflated into the stub before any of the lookups below can find its
        // views.
        stub.inflate();

        showNavigation(false);

        new Random();

        gridView = (GridViewAnimations) findViewById(R.id.gridLayout);
        gridNumbersView = (GridLayout) findViewById(R.id.gridLayoutNumbers);
        principalLayout = (RelativeLayout) findViewById(R.id.layout_principal);
        actionsLayout = (RelativeLayout) findViewById(R.id.actionsLayout);
        levelText = (TextView) findViewById(R.id.textLevel);
        scoreLayout = (LinearLayout) findViewById(R.id.layoutScore);
        scoreText = (TextView) findViewById(R.id.textScore);
        scoreModeText = (TextView) findViewById(R.id.textScoreMode);
        // Both score texts use the bundled font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/playregular.ttf");
        scoreText.setTypeface(font);
        scoreModeText.setTypeface(font);

        animatedScoreText = (TextView) findViewById(R.id.textAnimatedScore);
        animatedScoreLayout = (RelativeLayout) findViewById(R.id.layoutAnimatedScore);
        animatedBonusLayout = (LinearLayout) findViewById(R.id.layoutAnimatedBonus);
        messageText = (TextView) findViewById(R.id.messageUser);

        endPackMessage = (TextView) findViewById(R.id.endPackMessage);
        endPackImage = (ImageView) findViewById(R.id.endPackImage);
        nextPackButton = (TextView) findViewById(R.id.nextPackButton);
        packNameText = (TextView) findViewById(R.id.textPackName);
        tutoProgressBar = (ProgressBar) findViewById(R.id.progressBarTuto);
        tutoProgressLayout = (LinearLayout) findViewById(R.id.layoutProgressbarTuto);
        skipTutoImage = (ImageView) findViewById(R.id.imageSkipTuto);
        coinsText = (TextView) findViewById(R.id.textNumberCoins);
        movesLeftText = (TextView) findViewById(R.id.nbMovesLeft);
        goalLayout = (LinearLayout) findViewById(R.id.goalLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        busyProgressBar = (ProgressBar) findViewById(R.id.busyProgressBar);
        homeButton = (ImageButton) findViewById(R.id.icon_home);
        hintButton = (ImageButton) findViewById(R.id.icon_hint);
        coinLayout = (LinearLayout) findViewById(R.id.coinLayout);
        solutionButton = (ImageButton) findViewById(R.id.icon_solution);
        coinImage = (ImageView) findViewById(R.id.imageview_coin);
        replayButton = (ImageButton) findViewById(R.id.rejouerButton);
        tutoIconButton = (ImageButton) findViewById(R.id.icon_tuto);
        seeProfileButton = (ImageButton) findViewById(R.id.seeProfileButton);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        movesLeftLayout = (LinearLayout) findViewById(R.id.layoutNbMovesLeft);
        goalFlashDrawable = ContextCompat.getDrawable(this, R.drawable.circle_goal_flash);
        goalFoundDrawable = ContextCompat.getDrawable(this, R.drawable.circle_goal_found);
        goalFinalDrawable = ContextCompat.getDrawable(this, R.drawable.circle_goal_final);
        goalAnimationDrawable = ContextCompat.getDrawable(this, R.drawable.circle_goal_animation);
        disappearScoreAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_score_animation);
        appearScoreReplayAnimation = AnimationUtils.loadAnimation(this, R.anim.appear_score_animation_replay);
        AnimationUtils.loadAnimation(this, R.anim.shape_neura_transform_animation);

        nextButton = (ImageView) findViewById(R.id.nextButton);
        firstThumb = (ImageView) findViewById(R.id.thumb0);
        secondThumb = (ImageView) findViewById(R.id.thumb1);
        thirdThumb = (ImageView) findViewById(R.id.thumb2);
        disappearMovesLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_movesleft_animation);
        appearMovesLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.appear_movesleft_animation);

        // Loaded once. applyThemeColors recolours its gradient on each board.
        winBackground = (LayerDrawable) getResources().getDrawable(R.drawable.fond_win);
        rippleView = (RippleView) findViewById(R.id.rippleView);
        rippleViewAllScreen = (RippleView) findViewById(R.id.rippleViewAllScreen);

        busyProgressBar.setVisibility(View.INVISIBLE);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeActivityIntent = new Intent(MainActivity.this, HomeActivity.class);
                startActivity(homeActivityIntent);
                // finishAffinity closes this task's activities, so back does not return to the
                // board.
                finishAffinity();
            }
        });

        scoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userActivityIntent = new Intent(MainActivity.this, UserActivity.class);
                // The profile screen gets the launch intent's pack and mode, not the live ones.
                userActivityIntent.putExtra("pack", intentPack);
                userActivityIntent.putExtra("mode", intentMode);
                startActivity(userActivityIntent);
            }
        });

        seeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                Intent userActivityIntent = new Intent(MainActivity.this, UserActivity.class);
                startActivity(userActivityIntent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                Intent userActivityIntent = new Intent(MainActivity.this, UserActivity.class);
                startActivity(userActivityIntent);
            }
        });

        tutoIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorialInfoDialog();
            }
        });

        skipTutoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkipTutorialDialog();
            }
        });

        appearScoreReplayAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scoreLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        disappearScoreAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the score panel after its fade. resetBoardToInitial brings it back with
                // appearScoreReplayAnimation.
                scoreLayout.setVisibility(View.INVISIBLE);
                if (animationsEnabled) {
                    currentPack.equals("tuto");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        appearMovesLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                movesLeftText.setVisibility(View.VISIBLE);
                // The share button is hidden whenever the moves counter reappears.
                shareButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        disappearMovesLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                movesLeftText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // RELATIVE_TO_SELF with -10 moves the layout up by ten times its own height. fillAfter
        // keeps it there.
        scoreMoveAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, // fromX
                Animation.RELATIVE_TO_SELF, 0.0f, // toX
                Animation.RELATIVE_TO_SELF, 0.0f, // fromY
                Animation.RELATIVE_TO_SELF, -10f); // toY
        scoreMoveAnimation.setStartOffset(300L);
        scoreMoveAnimation.setDuration(800L);
        scoreMoveAnimation.setFillAfter(true);

        // End of this move starts animateScoreCount, which is the next link of the result chain.
        scoreMoveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animateScoreCount();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        bonusMoveAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, // fromX
                Animation.RELATIVE_TO_SELF, 0.0f, // toX
                Animation.RELATIVE_TO_SELF, 0.0f, // fromY
                Animation.RELATIVE_TO_SELF, -10f); // toY
        bonusMoveAnimation.setDuration(800L);
        bonusMoveAnimation.setFillAfter(true);

        shareFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        shareFadeInAnimation.setDuration(300L);
        shareFadeInAnimation.setFillAfter(true);

        shareFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shareButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        coinAnimation = AnimationUtils.loadAnimation(this, R.anim.coin_animation);

        coinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the total after a reward briefly showed only the earned amount.
                setCoinsText(user.getCoins());
                SoundManager.getInstance().play("coins");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLevelImage();
            }
        });

        // Keeps the screen on while this board is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initLevelState must come first, because the matrix load and the label lookup below both
        // read packConfig.
        initLevelState();
        loadAdjacencyMatrix();

        packNameText.setVisibility(View.VISIBLE);
        // The pack label is found by resource name: levelKey followed by "_label".
        int resId = getResources().getIdentifier(packConfig.levelKey + "_label", "string", getPackageName());
        String packLabel = getResources().getString(resId);
        packNameText.setText(packLabel);
        if ("tuto".equals(packConfig.levelKey)) {
            packNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0F);
        } else {
            packNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        }

        // Timed packs set up their rule arrays before the first loadLevel reads them.
        if (timedMode) {
            LevelSpec spec = packConfig;
            if (spec.timed) {
                spec.setup();
            }
        }

        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A replay adds the mode's replay weight to the ad counter before
                // requestNextLevel(false), so replays can also trigger an interstitial. A disabled
                // button does nothing.
                if (replayEnabled) {
                    if (gameMode.equals("genius")) {
                        PrefsHelper.addAdCount(MainActivity.this, (float) remoteConfig.getDouble("ADS_GENIUS_REPLAY_COEFF"));
                    } else if (gameMode.equals("relax")) {
                        PrefsHelper.addAdCount(MainActivity.this, (float) remoteConfig.getDouble("ADS_RELAX_REPLAY_COEFF"));
                    }
                    requestNextLevel(false);
                }
            }
        });

        nextPackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only active after markNextReady on a pack's last level.
                if (endPackReady) {
                    if (currentPack.equals("tuto")) {
                        restartAsGenius();
                    } else {
                        // Every pack of both modes finished leads to the end game screen
                        boolean scoreSuccess = true;
                        for (String pck : PacksActivity.GENIUS_PACK_IDS) {
                            LevelSpec c = LevelSpec.fromKey(pck);
                            scoreSuccess = scoreSuccess && (gameDao.getLastFinishedGameLevel(c) == c.limit);
                        }

                        for (String pck : PacksActivity.RELAX_PACK_IDS) {
                            LevelSpec c = LevelSpec.fromKey(pck);
                            scoreSuccess = scoreSuccess && (gameDao.getLastFinishedGameLevel(c) == c.limit);
                        }

                        if (scoreSuccess) {
                            Intent endgameActivityIntent = new Intent(MainActivity.this, EndgameActivity.class);
                            startActivity(endgameActivityIntent);
                        } else {
                            Intent packsActivityIntent = new Intent(MainActivity.this, PacksActivity.class);
                            packsActivityIntent.putExtra("mode", intentMode);
                            startActivity(packsActivityIntent);
                        }
                    }
                }
            }
        });

        gridView.setActivity(this);

        nextButton.setVisibility(View.INVISIBLE);

        // Only the initial visibility; resetHud makes replay visible on each board.
        if (gameMode.equals("genius")) {
            replayButton.setVisibility(View.VISIBLE);
        } else {
            replayButton.setVisibility(View.INVISIBLE);
        }

        if (currentPack.equals("tuto")) {
            coinLayout.setVisibility(View.INVISIBLE);
        } else {
            coinLayout.setVisibility(View.VISIBLE);
        }

        final View container = (View) gridView.getParent();

        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a solved board reacts. A ripple starts at the grid and the next board loads
                // 100 ms later.
                if (pendingNextLevel) {
                    rippleViewAllScreen.animateRipple(v.getLeft() + container.getLeft() + v.getWidth() / 2,
                            v.getTop() + container.getTop() + v.getWidth() / 2, container.getHeight());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goToNextLevel(false);
                        }
                    }, 100L);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingNextLevel) {
                    goToNextLevel(false);
                }
            }
        });

        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh dialog on every tap. The ad option is greyed out when
                // checkRewardedAd reports 0 or -2.
                if (hintEnabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogInfo);
                    hintDialogView = getLayoutInflater().inflate(R.layout.activity_hint, null);
                    builder.setView(hintDialogView);

                    adProgressBar = (ProgressBar) hintDialogView.findViewById(R.id.hint_progress_bar_ad);

                    TextView text = (TextView) hintDialogView.findViewById(R.id.use_coins);
                    LinearLayout coins = (LinearLayout) hintDialogView.findViewById(R.id.layout_use_coins);
                    LinearLayout ads = (LinearLayout) hintDialogView.findViewById(R.id.layout_ad_hint);

                    // 1 means ready, -1 a reload was just started after a failure, 0 still
                    // loading, and -2 no rewarded ad object.
                    int ready = checkRewardedAd(adProgressBar, "hint");

                    if (ready == 0 || ready == -2) {
                        ads.setBackground(MainActivity.this.getDrawable(R.drawable.fond_button_disabled));
                    }

                    final AlertDialog dialog = builder.create();

                    // With fewer than 1 coin, the price line adds the not-enough-coins text;
                    // tapping it then opens the shop unless freeHints is set.
                    if (user.getCoins() < 1) {
                        text.setText(getString(R.string.hint_price, Integer.valueOf(1))
                                + " : " + getString(R.string.not_enough_coins));
                    } else {
                        text.setText(getString(R.string.hint_price, Integer.valueOf(1)));
                    }

                    coins.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (user.getCoins() < 1 && !freeHints) {
                                Intent intent = new Intent(MainActivity.this, ShopActivity.class);
                                startActivity(intent);
                                lifecycleTracker.logEvent("hint_click_morecoins", null);
                            } else {
                                spendCoinsOnHint();
                            }
                            dialog.dismiss();
                        }
                    });

                    ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle params = new Bundle();
                            // If no rewarded ad is loaded, the dialog stays open and a toast
                            // explains, using the network state to pick the text.
                            if (adManager.isRewardedLoaded()) {
                                adManager.showRewardedAd("hint");
                                params.putString("item_name", "free_hint");
                                lifecycleTracker.logEvent("launch_ad", params);
                                dialog.dismiss();
                            } else {
                                String errorLoadVideo = PrefsHelper.isNetworkConnected(MainActivity.this)
                                        ? getString(R.string.errorLoadVideo)
                                        : getString(R.string.errorLoadVideoNoInternet);
                                Toast.makeText(getApplicationContext(), errorLoadVideo, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // While animationsEnabled is false, that is after a game over, a disabled
                    // button stays silent.
                    if (animationsEnabled) {
                        String infoMessage;
                        if (packConfig.levelKey.equals("tuto")) {
                            infoMessage = getString(R.string.hint_info_tuto);
                        } else {
                            infoMessage = getString(R.string.hint_info);
                        }
                        Toast.makeText(MainActivity.this, infoMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        solutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (solutionEnabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogInfo);
                    solutionDialogView = getLayoutInflater().inflate(R.layout.activity_solution, null);
                    builder.setView(solutionDialogView);

                    adProgressBar = (ProgressBar) solutionDialogView.findViewById(R.id.solution_progress_bar_ad);

                    TextView text = (TextView) solutionDialogView.findViewById(R.id.use_coins);
                    LinearLayout coins = (LinearLayout) solutionDialogView.findViewById(R.id.layout_use_coins);
                    LinearLayout ads = (LinearLayout) solutionDialogView.findViewById(R.id.layout_ad_solution);

                    // Same ready codes as the hint dialog. The solution costs 3 coins.
                    int ready = checkRewardedAd(adProgressBar, "solution");

                    if (ready == 0 || ready == -2) {
                        ads.setBackground(MainActivity.this.getDrawable(R.drawable.fond_button_disabled));
                    }

                    final AlertDialog dialog = builder.create();

                    if (user.getCoins() < 3) {
                        text.setText(getString(R.string.hint_price, Integer.valueOf(3))
                                + " : " + getString(R.string.not_enough_coins));
                    } else {
                        text.setText(getString(R.string.hint_price, Integer.valueOf(3)));
                    }

                    coins.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (user.getCoins() < 3 && !freeHints) {
                                Intent intent = new Intent(MainActivity.this, ShopActivity.class);
                                startActivity(intent);
                                lifecycleTracker.logEvent("solution_click_morecoins", null);
                            } else {
                                spendCoinsOnSolution();
                            }
                            dialog.dismiss();
                        }
                    });
                    ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle params = new Bundle();
                            if (adManager.isRewardedLoaded()) {
                                params.putString("item_name", "free_solution");
                                lifecycleTracker.logEvent("launch_ad", params);
                                adManager.showRewardedAd("solution");
                                dialog.dismiss();
                            } else {
                                String errorLoadVideo = PrefsHelper.isNetworkConnected(MainActivity.this)
                                        ? getString(R.string.errorLoadVideo)
                                        : getString(R.string.errorLoadVideoNoInternet);
                                Toast.makeText(getApplicationContext(), errorLoadVideo, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    if (animationsEnabled) {
                        String infoMessage;
                        if (packConfig.levelKey.equals("tuto")) {
                            infoMessage = getString(R.string.solution_info_tuto);
                        } else {
                            infoMessage = getString(R.string.solution_info);
                        }
                        Toast.makeText(MainActivity.this, infoMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        coinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.shopLocked) {
                    Intent intent = new Intent(MainActivity.this, ShopActivity.class);
                    // Request code 3. Shop results come back through onActivityResult.
                    startActivityForResult(intent, 3);
                }
            }
        });

        coinsText.setText(NumberFormat.getInstance().format(user.getCoins()));

        // Blink and scale animations reused on later boards. Only blinkLoopAnimation, the next
        // button's endless blink, is used in this file.
        blinkAnimation = new AlphaAnimation(1.0F, 0.0F);
        blinkAnimation.setDuration(600L);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(5);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        blinkLoopAnimation = new AlphaAnimation(1.0F, 0.0F);
        blinkLoopAnimation.setDuration(800L);
        blinkLoopAnimation.setInterpolator(new LinearInterpolator());
        blinkLoopAnimation.setRepeatCount(Animation.INFINITE);
        blinkLoopAnimation.setRepeatMode(Animation.REVERSE);

        hintScaleAnimation = new ScaleAnimation(
                1.0F, 1.1F,
                1.0F, 1.1F,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        hintScaleAnimation.setStartOffset(0L);
        hintScaleAnimation.setDuration(500L);
        hintScaleAnimation.setFillAfter(true);
        hintScaleAnimation.setFillBefore(false);
        hintScaleAnimation.setRepeatCount(Animation.INFINITE);
        hintScaleAnimation.setInterpolator(new OvershootInterpolator(1.0F));
        hintScaleAnimation.setRepeatMode(Animation.REVERSE);

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateJour = new Date();
        try {
            // New day since the last user update
            if (!dayFormat.format(dateJour).equals(dayFormat.format(dateTimeFormat.parse(user.getDate_maj_user())))) {
                PrefsHelper.setDailyBonus(this, true);
                PrefsHelper.incrementVisitCount(this);
                PrefsHelper.setPrintTodayEvaluation(this, false);
            }
        } catch (ParseException ex) {
        }

        saveUser();

        loadLevel();

        RelativeLayout barreSupLayout = (RelativeLayout) findViewById(R.id.barreSupLayout);
        AlphaAnimation barreSupAnimation = new AlphaAnimation(0.0F, 1.0F);
        barreSupAnimation.setDuration(200L);
        barreSupAnimation.setFillAfter(true);
        barreSupLayout.startAnimation(barreSupAnimation);

        // Fade from 0.2 to full. Its end plays the points sound and starts scoreMoveAnimation.
        scoreFadeAnimation = new AlphaAnimation(0.2F, 1.0F);
        scoreFadeAnimation.setDuration(400L);
        scoreFadeAnimation.setFillAfter(true);

        scoreFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                SoundManager.getInstance().play("earn_points");
                animatedScoreLayout.startAnimation(scoreMoveAnimation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                animatedScoreLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bonusFadeAnimation = new AlphaAnimation(0.0F, 1.0F);
        // The start offset depends on tutoMode as it stands when onCreate reaches this line.
        if (tutoMode) {
            bonusFadeAnimation.setStartOffset(200L);
        } else {
            bonusFadeAnimation.setStartOffset(900L);
        }
        bonusFadeAnimation.setDuration(600L);
        bonusFadeAnimation.setFillAfter(true);

        bonusFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // After fading in, the bonus thumbs slide up with bonusMoveAnimation.
                animatedBonusLayout.startAnimation(bonusMoveAnimation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                animatedBonusLayout.setVisibility(View.VISIBLE);
                if (tutoMode) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoundManager.getInstance().play("earn_points");
                        }
                    }, 400L);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (starView != null) {
            starView.stopAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs every time the activity leaves the foreground.
        signInFragment.loadRemoteSave(true, true);
    }

    /**
     * Re-reads the user so coins or pro status changed elsewhere are adopted, then offers at most
     * one bonus outside the tutorial. A gift comes before retention, which comes before daily.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int bonusAmount = 1;
        resumed = true;
        User userReturn = userDao.getUser();
        // The local save is refreshed only when the database differs in coins or pro status.
        if (user.getCoins() != userReturn.getCoins() || user.getPro_version() != userReturn.getPro_version()) {
            user = userReturn;
            signInFragment.localSave.setCoins(user.getCoins());
            signInFragment.localSave.setPro_version(user.getPro_version());
            coinsText.setText(NumberFormat.getInstance().format(user.getCoins()));
        }
        seeProfileButton.setSelected(false);
        String pack = currentPack;
        if (pack != null && !pack.equals("tuto")) {
            String bonusType;
            // Each bonus flag is cleared before the screen opens, so the next resume does not
            // offer it again. A daily bonus keeps the initial amount of 1.
            if (PrefsHelper.hasCadeauBonus(this) && PrefsHelper.getCadeauBonusValue(this) > 0) {
                bonusAmount = PrefsHelper.getCadeauBonusValue(this);
                PrefsHelper.setHasCadeauBonus(this, false);
                bonusType = "bonus_cadeau";
            } else if (PrefsHelper.hasRetentionBonus(this) && PrefsHelper.getRetentionBonusValue(this) > 0) {
                bonusAmount = PrefsHelper.getRetentionBonusValue(this);
                PrefsHelper.setHasRetentionBonus(this, false);
                bonusType = "bonus_retention";
            } else if (PrefsHelper.isDailyBonus(this)) {
                PrefsHelper.setDailyBonus(this, false);
                bonusType = "bonus_daily";
            } else {
                bonusType = "";
                bonusAmount = 0;
            }

            if (!bonusType.isEmpty() && bonusAmount != 0) {
                final Intent intent = new Intent(this, BonusActivity.class);
                intent.putExtra("INTENT_TYPE_BONUS_KEY", bonusType);
                intent.putExtra("INTENT_VALUE_BONUS_KEY", bonusAmount);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Request code 7. The result comes back as "bonus" in onActivityResult,
                        // which credits the coins.
                        startActivityForResult(intent, 7);
                    }
                }, 2500);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so that delayed score dialogs and banner removals do nothing while stopped.
        resumed = false;
    }

    public void enableAllButtons() {
        Boolean enabled = hintEnabled = true;
        hintButton.setImageResource(R.drawable.ic_hint);
        solutionEnabled = enabled;
        solutionButton.setImageResource(R.drawable.ic_solution);
        enableReplayButton();
    }

    /**
     * Same formula as animateProgress on the tutorial bar. For example, sublevel 2 of 3 animates
     * from 100/3*1 = 33 to 2*100/3 = 66, and the last sublevel ends at 100.
     */
    public void animateTutoProgress() {
        Animation anim;
        if (nbSublevel == sublevel) {
            anim = new ProgressBarAnimation(tutoProgressBar, 100 / nbSublevel * (sublevel - 1), 100.0F);
        } else {
            anim = new ProgressBarAnimation(tutoProgressBar, 100 / nbSublevel * (sublevel - 1), sublevel * 100 / nbSublevel);
        }
        anim.setDuration(2000L);
        tutoProgressBar.startAnimation(anim);
    }

    /**
     * Reveals the solved state: share button outside the tutorial, board pulse, tutorial text and
     * a blinking next button in place of the level number.
     */
    public void showNextButton() {
        if (!"tuto".equals(currentPack)) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.startAnimation(shareFadeInAnimation);
        }
        pulseAnimator.start();
        if (currentPack.equals("tuto") && pendingNextLevel) {
            if (levelNumber == 1) {
                it.sephiroth.android.library.tooltip.Tooltip.remove(this, 110);
                if (tutoMode) {
                    messageText.setText(getString(R.string.tutoGoal2Tuto) + "\n\n" + getString(R.string.tutoNextLevel));
                } else {
                    messageText.setText(R.string.tutoNextLevel);
                }
            } else if (levelNumber == 2) {
                messageText.setText(R.string.tutoGood);
            }
        }
        // Replay is allowed again from the win screen.
        replayEnabled = true;
        levelText.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.startAnimation(blinkLoopAnimation);
    }

    /**
     * Region sizes are listed in labeller order. onToggled compares them with goalsFound in order
     * to decide a solve.
     */
    public void updateGoalCountsFromPattern() {
        patternEntries = RegionLabeler.labelRegions(currentPattern);
        goalCounts = new ArrayList<>();

        for (Map.Entry<Version, ArrayList> e : patternEntries) {
            int size = e.getValue().size();
            goalCounts.add(Integer.valueOf(size));
        }
    }

    /**
     * Without an ad manager, the pending action runs at once.
     */
    public void tryShowAd() {
        if (adManager != null) {
            showAdOrProceed();
        } else {
            clearBoardViews();
        }
    }

    public void resetBoardToInitial() {
        it.sephiroth.android.library.tooltip.Tooltip.remove(this, 104);

        // Only after a game over: the score panel that faded out comes back.
        if (!animationsEnabled) {
            scoreLayout.startAnimation(appearScoreReplayAnimation);
        }

        settledCount = 0;
        // gridView gets the current pieces and the start pattern, and animates them back.
        gridView.setShapes(pieceGrid);
        gridView.setInitialPattern(initialPattern);
        gridView.replay();
    }

    /**
     * Recording the request zeroes the bonus on a later solve. All three buttons are disabled
     * while the solution animates toward keyPattern.
     */
    public void applyProSolution() {
        saveSolutionRequested();
        resetHintAndSolutionButtons(true);
        gridView.setShapes(pieceGrid);
        gridView.setIntermediateKeyPattern(keyPattern);
        gridView.startSolutionAnimation();
    }

    /**
     * Hides the board and shows the end-of-pack message. Outside the tutorial, a pending end-pack
     * bonus plays stars and opens the bonus screen after 2.5 s.
     */
    public void showEndPackScreen() {
        gridView.setVisibility(View.INVISIBLE);
        gridNumbersView.setVisibility(View.INVISIBLE);
        goalLayout.setVisibility(View.INVISIBLE);
        movesLeftLayout.setVisibility(View.INVISIBLE);
        endPackMessage.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);

        if (currentPack.equals("tuto")) {
            endPackMessage.setText(R.string.finished_tuto_pack_message);
            nextPackButton.setVisibility(View.VISIBLE);
        } else {
            if (PrefsHelper.isEndPackBonus(this)) {
                (starView = (StarAnimationView) findViewById(R.id.animated_view)).startAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent endPackBonusIntent = new Intent(MainActivity.this, EndPackBonusActivity.class);
                        endPackBonusIntent.putExtra("pack", currentPack);
                        startActivityForResult(endPackBonusIntent, 3);
                    }
                }, 2500L);
            } else {
                endPackImage.setVisibility(View.VISIBLE);
                nextPackButton.setVisibility(View.VISIBLE);
                endPackImage.setVisibility(View.VISIBLE);
            }
            endPackMessage.setText(R.string.finished_pack_message);
        }
    }

    public void onFinishedAnimations() {
        // Called when a locked piece is toggled, and by other callers when an animation sequence
        // ends.
        gridView.resetShapeState();
        gridView.pauseShapes();
        busyProgressBar.setVisibility(View.INVISIBLE);
        gridView.clearAnimation();
        // Test-loop runs close themselves 10 s after the animations.
        if (testLoopMode) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.finish();
                }
            }, 10000L);
        }
    }

    /**
     * Captures the board as an image, writes it as a PNG to the app cache and opens a chooser with
     * the image and a share text.
     */
    public void shareLevelImage() {
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Drawing caches are turned on for every piece so the grid capture includes them,
                // and turned off again below.
                pieceGrid[i][j].setDrawingCacheEnabled(true);
            }
        }
        rootView.setDrawingCacheEnabled(true);
        gridView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(gridView.getDrawingCache());
        // An empty grid capture means the drawing cache failed
        if (bitmap.sameAs(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()))) {
            Bundle params = new Bundle();
            params.putString("content_type", "share_level");
            params.putString("item_id", currentPack + "_" + levelNumber);
            params.putBoolean("error", true);
            lifecycleTracker.logEvent("share", params);
        } else {
            Bundle params = new Bundle();
            params.putString("content_type", "share_level");
            params.putString("item_id", currentPack + "_" + levelNumber);
            lifecycleTracker.logEvent("share", params);
            // On success, the image shared is the whole content view, not just the grid.
            bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        }
        rootView.setDrawingCacheEnabled(false);
        gridView.setDrawingCacheEnabled(false);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                pieceGrid[i][j].setDrawingCacheEnabled(false);
            }
        }
        try {
            File cachePath = new File(getApplicationContext().getCacheDir(), "images");
            cachePath.mkdirs();
            // The file name is fixed, so each share overwrites the previous image.
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File imagePath = new File(getApplicationContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // The authority must match a FileProvider entry the app declares. The URI lets other apps
        // read the cached file.
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.zentavik.patterns.fileprovider", newFile);
        if (contentUri != null) {
            int identifier = getResources().getIdentifier(packConfig.levelKey + "_label", "string", getPackageName());
            String shareText = getString(R.string.share_text, getResources().getString(identifier),
                    Integer.valueOf(currentGame.getRealLevel())) + "\n" + getString(R.string.app_store_link);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            PackageManager packageManager = getPackageManager();
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_choose_app));
            // Activities that accept plain-text sends are checked against a fixed set of package
            // and activity name fragments. Matches become extra chooser entries with the image and
            // text, and a matching email package pins the main intent's package.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(textIntent, 0);
            List extraIntents = new ArrayList<>();
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo info = resolveInfos.get(i);
                ActivityInfo activityInfo = info.activityInfo;
                String packageName = activityInfo.packageName;
                String name = activityInfo.name;
                if (packageName.contains("android.email")) {
                    shareIntent.setPackage(packageName);
                } else if (packageName.contains("facebook") || packageName.contains("inbox")
                        || packageName.contains("whatsapp") || packageName.contains("instagram")
                        || packageName.contains("com.google.android.apps.plus")
                        || packageName.contains("com.google.android.talk")
                        || name.contains("com.twitter.composer.SelfThreadComposerActivity")
                        || packageName.contains("android.gm")) {
                    Intent appIntent = new Intent();
                    appIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    appIntent.setAction(Intent.ACTION_SEND);
                    appIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    appIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    appIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    appIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                    extraIntents.add(new LabeledIntent(appIntent, packageName, info.loadLabel(packageManager), info.icon));
                }
            }
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    (LabeledIntent[]) extraIntents.toArray(new LabeledIntent[extraIntents.size()]));
            startActivity(chooser);
        }
    }

    /**
     * Lists the scores of the section that ends at level section. It returns early while stopped
     * or finishing, because a dialog cannot be shown then.
     */
    public void showScoreDialog(int section) {
        if (!resumed || isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_score, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        TextView classementButton = (TextView) dialogView.findViewById(R.id.classementButton);
        ListView listScore = (ListView) dialogView.findViewById(R.id.scoreListview);
        TextView ok = (TextView) dialogView.findViewById(R.id.okButton);
        TextView modeScoreTitle = (TextView) dialogView.findViewById(R.id.mode_score_title);
        TextView modeScore = (TextView) dialogView.findViewById(R.id.mode_score);
        TextView message = (TextView) dialogView.findViewById(R.id.section_score);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        classementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode.equals("relax")) {
                    leaderboardRequested = true;
                    signInFragment.showRelaxLeaderboard();
                } else {
                    leaderboardRequested = true;
                    signInFragment.showGeniusLeaderboard();
                }
            }
        });

        int numberLevel = timedMode ? 4 : level.getNbSublevel();
        int itemIndex = numberLevel - 1;
        ScoreItem[] resultItems = new ScoreItem[numberLevel];
        int finalScore = 0;
        int finalSectionScore = 0;

        // Walks backwards from the given level and fills the item array from the end. With 4
        // sublevels and section 12, it covers levels 12, 11, 10 and 9; missing games are skipped
        // and leave null slots.
        for (int levelIndex = section; levelIndex > (section - numberLevel); --levelIndex) {
            Game levelGame = gameDao.getGame(gameMode, currentPack, levelIndex);
            if (levelGame == null) continue;

            if (levelIndex == section) {
                finalSectionScore = levelGame.getSectionScore();
            }

            // The bonus is the part of the stored score above threshold1. For example, with
            // threshold1 100 and a score of 115, the row shows 100 plus 15.
            int bonus = Math.max(0, levelGame.getScore() - packConfig.threshold1);
            resultItems[itemIndex] = new ScoreItem(levelIndex, packConfig.threshold1, bonus);
            finalScore += packConfig.threshold1 + bonus;
            itemIndex--;
        }

        // The breakdown list is shown only when the rebuilt total matches the stored section
        // score. The total line is shown in any case.
        if (finalScore == finalSectionScore) {
            listScore.setAdapter(new ScoreAdapter(this, resultItems));
        }
        message.setText(getString(R.string.score_win, NumberFormat.getInstance().format(finalSectionScore)));

        if (gameMode.equals("genius")) {
            modeScore.setText(NumberFormat.getInstance().format(user.getScoreGenius()));
            modeScoreTitle.setText(getString(R.string.mode_score_title, getString(R.string.score_skill_mode)));
        } else {
            modeScore.setText(NumberFormat.getInstance().format(user.getScoreRelax()));
            modeScoreTitle.setText(getString(R.string.mode_score_title, getString(R.string.score_relax_mode)));
        }
        dialog.show();
    }

    public void setCoinsText(int value) {
        coinsText.setText(NumberFormat.getInstance().format(value));
    }

    protected void saveNbMovesGenius(int nbMoves) {
        if (nbMoves > user.getNbMovesGenius()) {
            ContentValues cv = new ContentValues();
            cv.put("NB_MOVES_GENIUS", Integer.valueOf(nbMoves));
            user = userDao.updateUser(user.getId(), cv, false);
        }
    }

    /**
     * Checks the rewarded ad and reports its state: 1 loaded (spinner hidden), -1 a failed load
     * was just retried, 0 still loading (type recorded for when it arrives), -2 no ad object.
     */
    public int checkRewardedAd(ProgressBar busyProgress, String type) {
        AdFragment manager = adManager;
        RewardedAd rewardedAd = manager.rewardedAd;
        int ready = 0;
        if (rewardedAd != null) {
            if (manager.isRewardedLoaded()) {
                busyProgress.setVisibility(View.GONE);
                ready = 1;
            } else {
                if (manager.loadFailed) {
                    manager.loadFailed = false;
                    manager.loadRewardedAd(type);
                    ready = -1;
                } else {
                    manager.rewardType = type;
                }
            }
        } else {
            busyProgress.setVisibility(View.GONE);
            ready = -2;
        }
        return ready;
    }

    @Override
    public void onPremiumChanged(boolean customColors) {
        // Refreshes the premium state, then restyles the board to match.
        PremiumState.refresh();
        if (customColors) {
            switchToNeuraStyle();
        } else {
            switchToNormalStyle();
        }
    }

    /**
     * Hint and solution are always turned off here; replay is turned off only when asked.
     */
    public void resetHintAndSolutionButtons(boolean replay) {
        Boolean disabled = false;
        hintEnabled = disabled;
        hintButton.setImageResource(R.drawable.ic_hint_inactif);
        solutionEnabled = disabled;
        solutionButton.setImageResource(R.drawable.ic_solution_inactif);
        if (replay) {
            replayEnabled = disabled;
            replayButton.setImageResource(R.drawable.ic_rejouer_inactif);
        }
    }

    /**
     * Final step of the result chain. It restores the score panel style, then either plays the
     * pack-end animation or re-enables replay, and runs the post-level actions. evolution adds a
     * 3.2 s wait for the section count-down.
     */
    public void finishAnimationsDelayed(boolean evolution) {
        int delay = evolution ? 3200 : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showScoreResult) {
                    scoreLayout.setBackgroundResource(R.drawable.fond_score);
                    scoreText.setTextColor(getResources().getColor(R.color.colorScore));
                    scoreModeText.setTextColor(getResources().getColor(R.color.colorScore));
                    // On the last sublevel the section counter was already counted down to 0 by
                    // animateScoreCount, so its text is left alone.
                    if (sublevel != nbSublevel) {
                        scoreText.setText(getString(R.string.score, NumberFormat.getInstance().format(sectionScore)));
                    }
                }

                if (lastLevel) {
                    gridView.playEndPackAnimation();
                    resetHintAndSolutionButtons(true);
                } else {
                    enableReplayButton();
                }
                runPostLevelActions();
                showNextButton();
            }
        }, delay);
    }

    protected void saveScoreGenius(int score, int nbMoves) {
        // Score and moves are written together, and only when the score is higher.
        if (score > user.getScoreGenius()) {
            ContentValues cv = new ContentValues();
            cv.put("SCORE_GENIUS", Integer.valueOf(score));
            cv.put("NB_MOVES_GENIUS", Integer.valueOf(nbMoves));
            user = userDao.updateUser(user.getId(), cv, false);
        }
    }

    /**
     * Credits coins from any reward source. The counter briefly shows the earned amount until
     * coinAnimation ends.
     */
    public void rewardCoins(Bundle params, String item, int nbCoins) {
        user.setCoins(user.getCoins() + nbCoins);
        saveCoinsAfterEarn();
        signInFragment.uploadField("coins");
        setCoinsText(nbCoins);
        coinLayout.startAnimation(coinAnimation);
        params.putString("item_name", item);
        params.putInt("value", nbCoins);
        lifecycleTracker.logEvent("earn_virtual_currency", params);
        Bundle userParams = new Bundle();
        userParams.putString("diamants", String.valueOf(user.getCoins()));
        lifecycleTracker.setUserProperties(userParams);
    }

    /**
     * Runs the main progress bar from the previous sublevel to this one, or to 100 on the last
     * sublevel, then calls finishAnimationsDelayed. The argument is passed through to that call.
     */
    public void animateProgress(final boolean evolution) {
        onSectionComplete();
        Animation anim;
        if (nbSublevel == sublevel) {
            anim = new ProgressBarAnimation(progressBar, 100 / nbSublevel * (sublevel - 1), 100.0F);
        } else {
            anim = new ProgressBarAnimation(progressBar, 100 / nbSublevel * (sublevel - 1), sublevel * 100 / nbSublevel);
        }
        anim.setDuration(2000L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finishAnimationsDelayed(evolution);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        progressBar.startAnimation(anim);
    }

    /**
     * Shows the text after one second, which leaves time for the board to appear.
     */
    private void showMessageDelayed(final String text) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(text);
            }
        }, 1000L);
    }

    /**
     * Rebuilds the goal row from the goal list and the current region sizes. Found goals come
     * first in reverse creation order, then missing ones; sizes in flashedSizes flash briefly. It
     * also fills goalsFound.
     */
    public void updateGoalViews(int[] goals, ArrayList flashedSizes) {
        goalsFound = new ArrayList<>();
        for (int i = 0; i < goalLayout.getChildCount(); ++i) {
            goalLayout.getChildAt(i).clearAnimation();
        }
        goalLayout.removeAllViews();

        List<Integer> localGoalCounts = new ArrayList<>();
        for (Integer count : (List<Integer>) goalCounts) {
            localGoalCounts.add(Integer.valueOf(count.intValue()));
        }

        // For example, goals {3,3,5} give required {3:2, 5:1} in first-seen order [3,5]. With
        // region sizes [3,5,2], size 3 shows one found and one missing view, and size 5 one found
        // view.
        Map<Integer, Integer> goalsRequired = new HashMap<>();
        List<Integer> goalValuesRef = new ArrayList<>();
        for (int goal : goals) {
            Integer in = goalsRequired.get(goal);
            if (in != null) {
                goalsRequired.put(goal, in.intValue() + 1);
            } else {
                goalsRequired.put(goal, 1);
                goalValuesRef.add(Integer.valueOf(goal));
            }
        }

        Map<Integer, Integer> flashPending = new HashMap<>();
        for (Object c : flashedSizes) {
            Integer in = flashPending.get(c);
            if (in != null) {
                flashPending.put((Integer) c, in.intValue() + 1);
                continue;
            }
            flashPending.put((Integer) c, 1);
        }

        Map<Integer, Integer> goalsPlaced = new HashMap<>();
        for (Object c : goalCounts) {
            Integer in = goalsPlaced.get(c);
            if (in != null) {
                goalsPlaced.put((Integer) c, in.intValue() + 1);
                continue;
            }
            goalsPlaced.put((Integer) c, 1);
        }

        LinearLayout.LayoutParams viewGoalsLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        viewGoalsLayoutParams.setMargins(5, 10, 5, 10);

        for (Integer value : goalValuesRef) {
            final int goalValue = value;
            int total = goalsRequired.get(goalValue);

            int placed;
            if (goalsPlaced.containsKey(goalValue)) {
                // Extra regions of a size beyond the required count do not add views.
                placed = Math.min(goalsPlaced.get(Integer.valueOf(goalValue)).intValue(), total);
            } else {
                placed = 0;
            }

            List<TextView> placedViews = new ArrayList<>();
            List<TextView> missingViews = new ArrayList<>();

            for (int j = 1; j <= placed; j++) {
                goalsFound.add(Integer.valueOf(goalValue));

                final TextView tv = createGoalView(viewGoalsLayoutParams, goalValue);

                // After a game over, found goals keep the plain circle instead of the found
                // colour.
                if (animationsEnabled) {
                    if (flashPending.containsKey(goalValue)) {
                        int flash = flashPending.get(goalValue);

                        setGoalColor(goalValue, tv);
                        tv.setBackground(goalFlashDrawable);

                        Handler h = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.setGoalColor(goalValue, tv);
                                tv.setBackground(goalFoundDrawable);
                            }
                        };
                        // Each flash view returns to the found drawable after 400 ms, or 1 s in
                        // tutorial presentation mode. Each pending flash of a size is used up by
                        // one view.
                        h.postDelayed(r, tutoMode ? 1000 : 400);

                        if (flash == 1) {
                            flashPending.remove(Integer.valueOf(goalValue));
                        } else {
                            flashPending.put(goalValue, flash - 1);
                        }
                    } else {
                        setGoalColor(goalValue, tv);
                        tv.setBackground(goalFoundDrawable);
                    }
                } else {
                    tv.setBackgroundResource(R.drawable.circle_goal);
                }
                placedViews.add(tv);
            }

            for (; placed < total; placed++) {
                goalsFound.add(Integer.valueOf(goalValue));
                TextView tv = createGoalView(viewGoalsLayoutParams, goalValue);
                tv.setBackgroundResource(R.drawable.circle_goal);
                missingViews.add(tv);
            }

            Collections.reverse(placedViews);
            for (TextView tv : placedViews) {
                goalLayout.addView(tv);
            }
            for (TextView tv : missingViews) {
                goalLayout.addView(tv);
            }
        }

        // gridView keeps the goal row for its own animations. showLevelNumber hides the next
        // button again.
        gridView.setGoalLayout(goalLayout);
        showLevelNumber();
    }

    protected void saveScoreRelax(int score, int nbMoves) {
        if (score > user.getScoreRelax()) {
            ContentValues cv = new ContentValues();
            cv.put("SCORE_RELAX", Integer.valueOf(score));
            cv.put("NB_MOVES_RELAX", Integer.valueOf(nbMoves));
            user = userDao.updateUser(user.getId(), cv, false);
        }
    }

    /**
     * Always sets the theme's goal text colour. In tutorial presentation mode it also swaps the
     * label to the white icon version.
     */
    public void setGoalColor(int chemiseSize, TextView tv) {
        tv.setTextColor(Color.parseColor(themeColors.getColor(ThemeColors.ColorRole.GOAL_TEXT)));

        if (tutoMode) {
            setGoalText(chemiseSize, tv, true);
        }
    }

    /**
     * In tutorial presentation mode the label is the number followed by an icon; otherwise it is
     * just the number.
     */
    private TextView createGoalView(LinearLayout.LayoutParams params, int chemiseSize) {
        TextView tv = new TextView(this);

        if (tutoMode) {
            tv.setPadding(10, 0, 5, 0);
            setGoalText(chemiseSize, tv, false);
        } else {
            tv.setPadding(5, 0, 5, 0);
            tv.setText(NumberFormat.getInstance().format(chemiseSize));
        }
        tv.setTextSize(19.0F);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * A trailing space is appended and then covered by the icon span and a 1.2x size span. For
     * example, "5" becomes "5 ", with both spans over index 1 to 2.
     */
    private void setGoalText(int chemiseSize, TextView tv, boolean finding) {
        int tutoChemiseId;
        if (finding) {
            tutoChemiseId = R.drawable.ic_tuto_character_blanc;
        } else {
            tutoChemiseId = R.drawable.ic_tuto_character;
        }

        Drawable tutoChemiseIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tutoChemiseIcon = getDrawable(tutoChemiseId);
        } else {
            tutoChemiseIcon = ContextCompat.getDrawable(this, tutoChemiseId);
        }
        tutoChemiseIcon.setBounds(0, 0, tutoChemiseIcon.getIntrinsicWidth(), tutoChemiseIcon.getIntrinsicHeight());
        String s = NumberFormat.getInstance().format(chemiseSize);
        SpannableString spanStr = new SpannableString(s + " ");
        spanStr.setSpan(new RelativeSizeSpan(1.2f), s.length(), s.length() + 1, 0);
        spanStr.setSpan(new ImageSpan(tutoChemiseIcon, ImageSpan.ALIGN_BASELINE), s.length(), s.length() + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(spanStr);
    }

    /**
     * Builds the playable board. keyPattern is the target and initialPattern the start. Each cell
     * is a pair whose index 1 is the rotation count. goals are the required region sizes;
     * moves is the move budget.
     */
    private void loadLevelBoard(
            int[][][] keyPattern,
            int[][][] initialPattern,
            int[] goals,
            int moves,
            int[][][] links,
            int[][] solutionSeries
    ) {
        // The tutorial progress bar is only shown in tutorial presentation mode.
        if (tutoMode) {
            tutoProgressLayout.setVisibility(View.VISIBLE);
        }
        goalValues = goals;
        initialMoves = moves;
        movesLeft = moves;
        movesUsed = 0;
        nbStars = 0;
        updateMovesLeftText();

        // The first sublevel of a section gets its own appearance sound.
        if (sublevel == 1) {
            SoundManager.getInstance().play("apparitionLevel");
        } else {
            SoundManager.getInstance().play("apparitionGame");
        }

        // currentPattern comes from LevelCodec.copy3d, so rotations write there while replays use
        // initialPattern.
        this.keyPattern = keyPattern;
        int[][][] patternCopy = this.currentPattern = LevelCodec.copy3d(initialPattern);
        this.initialPattern = initialPattern;
        this.solutionSeries = solutionSeries;

        // Dimensions are taken from keyPattern. Every other array indexed below is expected to
        // share them.
        rowCount = this.keyPattern.length;
        columnCount = this.keyPattern[0].length;

        LevelCodec.toStringGrid(patternCopy);

        gridView.removeAllViews();
        gridView.setColumnCount(columnCount);
        gridView.setRowCount(rowCount);

        gridNumbersView.removeAllViews();
        gridNumbersView.setColumnCount(columnCount);
        gridNumbersView.setRowCount(rowCount);

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Size per cell is the screen dimension divided by colorCount + 1. For example, a 1080 px
        // width with colorCount 4 gives 216 per column, so 4 columns give 864.
        int width = getResources().getDisplayMetrics().widthPixels / (packConfig.colorCount + 1) * columnCount;
        params.height = getResources().getDisplayMetrics().heightPixels / (packConfig.colorCount + 1) * rowCount;
        params.width = width;

        // The params object is gridView's own, so the new width and height also apply to the grid
        // until layout finishes.
        gridNumbersView.setLayoutParams(params);

        pieceGrid = new PatternShapeView[rowCount][columnCount];
        cellGrid = new ShakeHintView[rowCount][columnCount];

        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < columnCount; ++j) {
                int leftRow;
                int leftColumn;
                // Link coordinates default to 0,0 when linkPositions is not set.
                if (linkPositions != null) {
                    leftRow = linkPositions[i][j][0];
                    leftColumn = linkPositions[i][j][1];
                } else {
                    leftRow = 0;
                    leftColumn = 0;
                }

                // Each cell gets two views at the same position: the number layer below and the
                // rotating piece above. The piece also holds a reference to its cell.
                ShakeHintView cell = new ShakeHintView(this, i, j,
                        this.currentPattern[i][j][0],
                        this.currentPattern[i][j][1], themeColors, tutoMode
                );

                cell.setClickable(false);

                PatternShapeView shape = new PatternShapeView(this, cell, i, j,
                        this.currentPattern[i][j][0],
                        this.currentPattern[i][j][1], leftRow, leftColumn,
                        themeColors, true
                );

                shape.setOnToggledListener(this);
                shape.setRotationFinishListener(this);
                // Only non-empty pieces are counted. onFinished waits for this many callbacks.
                if (shape.type != 0) {
                    nbStars++;
                }

                // All pieces share one ripple view for touch feedback.
                shape.ripple = rippleView;

                if (evolutionMode) {
                    shape.setEvolutionMode(true);
                } else {
                    shape.setEvolutionMode(false);
                }

                // The first normal-mode level locks three corner pieces so only the intended ones
                // rotate. Elsewhere, a game with a stored hint series locks every piece.
                if (gameMode.equals("normal") && levelNumber == 1) {
                    if (i == 0 && j == 0 || i == 0 && j == 1 || i == 1 && j == 0) {
                        shape.disableRotation();
                    }
                } else if (currentGame.getHintSeries() != null) {
                    shape.disableRotation();
                }

                pieceGrid[i][j] = shape;
                cellGrid[i][j] = cell;

                gridView.addView(shape);
                gridNumbersView.addView(cell);
            }
        }

        // Special packs link a piece to another piece given by links, and mark that other piece as
        // linked first.
        if (packConfig.special) {
            for (int i = 0; i < rowCount; ++i) {
                for (int j = 0; j < columnCount; ++j) {
                    if (links[i][j] != null) {
                        PatternShapeView leftPiece = pieceGrid[links[i][j][0]][links[i][j][1]];
                        pieceGrid[i][j].leftNeighbor = leftPiece;
                        leftPiece.linkedFirst = true;
                    }
                }
            }
        }

        setPiecesEnabled(PrefsHelper.isShapeNumbers(this).booleanValue());

        AlphaAnimation goalsFadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        goalsFadeInAnimation.setStartOffset(1500L);
        goalsFadeInAnimation.setDuration(600L);

        AlphaAnimation tutoButtonIconAnimation = new AlphaAnimation(0.0F, 1.0F);
        tutoButtonIconAnimation.setStartOffset(1500L);
        tutoButtonIconAnimation.setDuration(600L);

        tutoButtonIconAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tutoIconButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Goals fade in 1.5 s after the board appears, and the tutorial icon on the same timing
        // when enabled.
        goalLayout.startAnimation(goalsFadeInAnimation);

        if (showTutoIcon) {
            tutoIconButton.startAnimation(tutoButtonIconAnimation);
        }

        // Runs once after the first layout pass to make every cell square, at the smaller of the
        // cell width and height. It then re-centres both grids.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = gridView.getWidth();
                int height = gridView.getHeight();

                int nbColumns = gridView.getColumnCount();
                int nbRows = gridView.getRowCount();
                int cellWidth = width / nbColumns;
                int cellHeight = height / nbRows;
                for (int i = 0; i < nbColumns; ++i) {
                    for (int j = 0; j < nbRows; ++j) {
                        GridLayout.LayoutParams cellParams = (GridLayout.LayoutParams) pieceGrid[j][i].getLayoutParams();
                        cellParams.width = Math.min(cellWidth, cellHeight);
                        cellParams.height = Math.min(cellWidth, cellHeight);
                        pieceGrid[j][i].setLayoutParams(cellParams);
                        cellGrid[j][i].setLayoutParams(cellParams);
                    }
                }

                // Removed right away so later layout passes do not resize the cells again.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout.LayoutParams centeredParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // If a banner exists and the score panel ends up above the first goal view, the
                // banner fragment is removed while resumed. The listener removes itself after its
                // first call.
                if (bannerContainer != null) {
                    gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Remove the banner when it would cover the goals
                            if (PrefsHelper.isViewAboveOther(scoreLayout, goalLayout.getChildAt(0))
                                    && getSupportFragmentManager().findFragmentByTag("bannerFragment") != null) {
                                if (resumed && !isFinishing()) {
                                    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.remove(getSupportFragmentManager().findFragmentByTag("bannerFragment"));
                                    transaction.commit();
                                }
                            }
                            gridView.removeOnLayoutChangeListener(this);
                        }
                    });
                }

                gridView.setLayoutParams(centeredParams);
                gridNumbersView.setLayoutParams(centeredParams);
            }
        });

        // shapesByGroup still holds the previous solve's grouping, or null before the first solve.
        // refreshSolutionShapes sets the new solution groups.
        gridView.setShapesByGroup(shapesByGroup);
        gridView.setShapes(pieceGrid);

        refreshSolutionShapes();

        showTutorialHint();

        // Test-loop runs play the solution right away.
        if (testLoopMode) {
            applyProSolution();
        }
    }

    /**
     * Builds a display-only board straight from a target pattern, with final-animation colours and
     * section-2 theme. It plays two style sounds 3.5 s apart; the first tuto level uses it as a
     * demo.
     */
    private void loadSolutionBoard(int[][][] keyPattern) {
        SoundManager.getInstance().play("to_neura_style");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().play("to_normal_style");
            }
        }, 3500L);

        nbStars = 0;

        rowCount = keyPattern.length;
        columnCount = keyPattern[0].length;

        gridView.removeAllViews();
        gridView.setColumnCount(columnCount);
        gridView.setRowCount(rowCount);

        gridNumbersView.removeAllViews();
        gridNumbersView.setColumnCount(columnCount);
        gridNumbersView.setRowCount(rowCount);

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        int width = getResources().getDisplayMetrics().widthPixels / (packConfig.colorCount + 1) * columnCount;
        params.height = getResources().getDisplayMetrics().heightPixels / (packConfig.colorCount + 1) * rowCount;
        params.width = width;

        gridNumbersView.setLayoutParams(params);

        pieceGrid = new PatternShapeView[rowCount][columnCount];
        cellGrid = new ShakeHintView[rowCount][columnCount];

        ThemeColors solutionThemeColor = new ThemeColors(2, packConfig.category, getApplicationContext());

        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < columnCount; ++j) {
                int[][][] links = this.linkPositions;
                int leftRow;
                int leftColumn;
                if (links != null) {
                    leftRow = links[i][j][0];
                    leftColumn = links[i][j][1];
                } else {
                    leftRow = 0;
                    leftColumn = 0;
                }

                ShakeHintView cell = new ShakeHintView(this, i, j,
                        keyPattern[i][j][0],
                        keyPattern[i][j][1], solutionThemeColor, tutoMode
                );

                cell.setClickable(false);

                PatternShapeView shape = new PatternShapeView(this, cell, i, j,
                        keyPattern[i][j][0],
                        keyPattern[i][j][1],
                        leftRow, leftColumn, solutionThemeColor, false
                );
                // Pieces are built with false as the last flag and shown without separation in the
                // final colour role.
                shape.setSeparation(false);
                shape.pieceState = ThemeColors.ColorRole.FINAL_ANIMATION;
                if (shape.type != 0) {
                    nbStars++;
                }

                shape.setEvolutionMode(true);

                pieceGrid[i][j] = shape;
                cellGrid[i][j] = cell;

                gridView.addView(shape);
                gridNumbersView.addView(cell);
            }
        }
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = gridView.getWidth();
                int height = gridView.getHeight();

                int nbColumns = gridView.getColumnCount();
                int nbRows = gridView.getRowCount();
                int cellWidth = width / nbColumns;
                int cellHeight = height / nbRows;
                for (int i = 0; i < nbColumns; ++i) {
                    for (int j = 0; j < nbRows; ++j) {
                        GridLayout.LayoutParams cellParams = (GridLayout.LayoutParams) pieceGrid[j][i].getLayoutParams();
                        cellParams.width = Math.min(cellWidth, cellHeight);
                        cellParams.height = Math.min(cellWidth, cellHeight);
                        pieceGrid[j][i].setLayoutParams(cellParams);
                        cellGrid[j][i].setLayoutParams(cellParams);
                    }
                }
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout.LayoutParams centeredParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                gridView.setLayoutParams(centeredParams);
                gridNumbersView.setLayoutParams(centeredParams);
            }
        });

        gridView.setShapesByGroup(shapesByGroup);
        gridView.setShapes(pieceGrid);
    }

    /**
     * Called as each piece settles after a rotation animation.
     */
    @Override
    public void onFinished(PatternShapeView piece) {
        // Once every piece has settled, replay the hint or reset the shapes
        if (++settledCount >= nbStars) {
            settledCount = 0;
            if (currentGame.getHintSeries() != null) {
                applyHint(false);
            } else {
                gridView.resetShapeState();
            }
        }
    }

    /**
     * Handles every piece toggle. Only counted moves (burstMode, no rebuild pending) update moves,
     * goals and scoring; any other toggle just bumps idleToggleCount.
     */
    @Override
    public void onToggled(PatternShapeView piece, boolean burstMode) {
        pieceMoveCount++;

        if (currentPack.equals("tuto") && levelNumber == 1) {
            goalLayout.getChildAt(1).clearAnimation();
        }

        // Toggling a locked piece ends the current animation sequence.
        if (piece.locked) {
            onFinishedAnimations();
        }

        // The new rotation is written into currentPattern before relabelling, so the regions
        // reflect this move.
        currentPattern[piece.getIdX()][piece.getIdY()][1] = piece.getRotationCount();
        if (burstMode && !rebuildPending) {
            // nothing can be found with a single cell shape
            if (TileType.portCounts[piece.type] == 1) {
                return;
            }

            tryCount++;

            // Only reverse moves count toward movesUsed and the stored NB_MOVES.
            if (piece.reverse) {
                movesUsed++;
                ContentValues cv = new ContentValues();
                cv.put("NB_MOVES", Integer.valueOf(currentGame.getNb_moves() + 1));
                currentGame = gameDao.updateGame(currentGame.getId(), cv);
            }

            // NB_TRY rises once per attempt, because resetHud sets tryCount back to 0.
            if (tryCount == 1) {
                ContentValues cv = new ContentValues();
                cv.put("NB_TRY", Integer.valueOf(currentGame.getNb_try() + 1));
                currentGame = gameDao.updateGame(currentGame.getId(), cv);
            }

            // On genius packs, hint and solution go away once a counted reverse move was used.
            if ("genius".equals(packConfig.category) && tryCount >= 1 && movesUsed != 0) {
                disableHintButton();
                disableSolutionButton();
            }

            if (packConfig.enabled) {
                movesLeft--;
                updateMovesLeftText();
            }

            ArrayList<Tile> foundGoals = new ArrayList<>();
            // Collects the rotated tile and those neighbours in its region that connect to it. The
            // connection table is indexed [piece type][back rotation][tile type][variant][side],
            // with side 0 up, 1 right, 2 down and 3 left.
            if (!packConfig.special) {
                // Collect the toggled tile and its connected neighbours in its region
                boolean connected = false;
                for (Map.Entry<Version, ArrayList> e : patternEntries) {
                    for (Iterator iterator = e.getValue().iterator(); iterator.hasNext(); ) {
                        Tile tile = (Tile) iterator.next();
                        if (tile.row == piece.getIdX() && tile.column == piece.getIdY()) {
                            foundGoals.add(tile);
                            connected = true;
                            break;
                        }
                    }
                    if (connected) {
                        for (Iterator iterator = e.getValue().iterator(); iterator.hasNext(); ) {
                            Tile tile = (Tile) iterator.next();
                            // Tiles with variant 0 are not checked as neighbours.
                            if (tile.variant != 0) {
                                if (tile.row == piece.getIdX() && tile.column == piece.getIdY() - 1) {
                                    ConnectionTable.getInstance();
                                    if (ConnectionTable.table[piece.getType()][piece.getBackRotationCount()][tile.type][tile.variant][3] == 1) {
                                        foundGoals.add(tile);
                                    }
                                }
                                if (tile.row == piece.getIdX() - 1 && tile.column == piece.getIdY()) {
                                    ConnectionTable.getInstance();
                                    if (ConnectionTable.table[piece.getType()][piece.getBackRotationCount()][tile.type][tile.variant][0] == 1) {
                                        foundGoals.add(tile);
                                    }
                                }
                                if (tile.row == piece.getIdX() + 1 && tile.column == piece.getIdY()) {
                                    ConnectionTable.getInstance();
                                    if (ConnectionTable.table[piece.getType()][piece.getBackRotationCount()][tile.type][tile.variant][2] == 1) {
                                        foundGoals.add(tile);
                                    }
                                }
                                if (tile.row == piece.getIdX() && tile.column == piece.getIdY() + 1) {
                                    ConnectionTable.getInstance();
                                    if (ConnectionTable.table[piece.getType()][piece.getBackRotationCount()][tile.type][tile.variant][1] == 1) {
                                        foundGoals.add(tile);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // Regions are relabelled after the move, so patternEntries and goalCounts describe the
            // new board.
            updateGoalCountsFromPattern();

            if (gameMode.equals("normal") && currentPack.equals("tuto") && currentGame.getRealLevel() == 1
                    && piece.getIdX() == 1 && piece.getIdY() == 1) {
                // Tutorial level 1: after the centre piece moves, its pending count is set to 2
                // and it is redrawn.
                pieceGrid[1][1].pendingCount = 2;
                pieceGrid[1][1].invalidate();
            }

            // A game over needs: no moves left, goals not matched, and a pack with a move limit.
            if (movesLeft <= 0 && !goalCounts.equals(goalsFound) && packConfig.enabled) {
                // Out of moves: game over
                animationsEnabled = false;
                idleToggleCount = 0;

                if (movesUsed == 0) {
                    // A game over with no reverse move used clears the stored hint series.
                    gameDao.resetHintSeries(currentGame.getId());
                }

                refreshPieceColors(null, false);

                // The game-over visuals (tooltip, sound, backgrounds) run when the count is
                // exactly 0. rebuildPending is set either way, so replay resets the board.
                if (movesLeft == 0) {
                    it.sephiroth.android.library.tooltip.Tooltip.removeAll(this);
                    showReplayTooltip();
                    scoreLayout.startAnimation(disappearScoreAnimation);
                    SoundManager.getInstance().play("game_over");
                    gridView.setShapes(pieceGrid);
                    gridView.showGameOver();
                    if (packConfig.enabled) {
                        rootLayout.setBackgroundResource(R.drawable.fond_appli_game_over);
                        coinImage.setBackgroundResource(R.drawable.ic_coin_inactif);
                    }
                }
                rebuildPending = true;
            } else {
                // Any non-losing counted move clears the prompt flag, which lets the interstitial
                // trigger again.
                evaluationShown = false;

                if (tutoMode && levelNumber == 1) {
                    pieceGrid[1][0].model.pendingShake = false;
                    pieceGrid[1][0].model.cancelShake();
                }

                if (goalCounts.equals(goalsFound) && movesLeft >= 0) {
                    // Level solved
                    gameDao.resetHintSeries(currentGame.getId());
                    refreshPieceColors(foundGoals, false);

                    it.sephiroth.android.library.tooltip.Tooltip.remove(this, 106);

                    showRatePrompts();
                    flagAnimating = true;
                    replayEnabled = false;
                    replayPending = true;
                    lastLevel = false;

                    // At the pack's limit, markNextReady will offer the next pack instead of a
                    // replay. The end-pack bonus is flagged only the first time, and never for the
                    // tutorial.
                    if (levelNumber == packConfig.limit) {
                        lastLevel = true;
                        replayPending = false;
                        if (!currentGame.getFinished() && !gameMode.equals("normal")) {
                            PrefsHelper.setEndPackBonus(this, true);
                        }
                    }

                    if (currentPack.equals("tuto") && lastLevel) {
                        saveTutorialDone();
                    }

                    disableHintButton();
                    disableSolutionButton();
                    ContentValues cv = new ContentValues();

                    // Progress check on the pack
                    if (!currentGame.getFinished() && currentGame.getRealLevel() > signInFragment.localSave.getLevelOfPack(currentPack)) {
                        user = userDao.getUser();

                        Bundle paramsUp = new Bundle();
                        paramsUp.putInt("level", currentGame.getRealLevel());
                        paramsUp.putString("character", currentPack);
                        lifecycleTracker.logEvent("level_up", paramsUp);

                        Bundle tracker = new Bundle();
                        tracker.putString(currentPack, String.valueOf(currentGame.getRealLevel()));
                        showScoreResult = true;
                        int logicBonus;
                        int goalScore;

                        // The last sublevel scores with moveLimit and threshold2; other sublevels
                        // use boardWidth and threshold1.
                        if (sublevel == nbSublevel) {
                            LevelSpec spec = packConfig;
                            logicBonus = spec.moveLimit;
                            goalScore = spec.threshold2;
                        } else {
                            LevelSpec spec = packConfig;
                            logicBonus = spec.boardWidth;
                            goalScore = spec.threshold1;
                        }

                        int diff;
                        // With a move limit, each try after the first costs 2 bonus. Otherwise
                        // tries beyond initialMoves cost 1 each, never below 0. For example,
                        // boardWidth 10 and 2 tries give a bonus of 8; with threshold1 100 that is
                        // a gain of 108.
                        if (packConfig.enabled) {
                            diff = (currentGame.getNb_try() - 1) * 2;
                        } else {
                            diff = tryCount - initialMoves;
                            if (diff < 0) {
                                diff = 0;
                            }
                        }

                        bonusStars = Math.max(0, logicBonus - diff);

                        if (currentGame.getHintRequested() > 0 || currentGame.getSolutionRequested()) {
                            bonusStars = 0;
                        }

                        scoreGain = goalScore + bonusStars;

                        previousSectionScore = currentGame.getSectionScore();
                        if (gameMode.equals("genius")) {
                            previousModeScore = user.getScoreGenius();
                        } else {
                            previousModeScore = user.getScoreRelax();
                        }

                        // For example, a previous section score of 216 plus a gain of 108 gives
                        // 324, which animateScoreCount counts up to.
                        sectionScore = scoreGain + currentGame.getSectionScore();

                        cv.put("SCORE", Integer.valueOf(scoreGain));
                        cv.put("SECTION_SCORE", Integer.valueOf(sectionScore));

                        // Per-pack move totals are kept only for these two first packs. The
                        // tracked-level properties below read them.
                        if ("g_essential1".equals(packConfig.levelKey)) {
                            PrefsHelper.addEssential1Moves(this, currentGame.getNb_moves());
                            PrefsHelper.incrementEssential1LevelCount(this);
                        } else if ("r_karma1".equals(packConfig.levelKey)) {
                            PrefsHelper.addRelax1Moves(this, currentGame.getNb_moves());
                            PrefsHelper.incrementRelax1LevelCount(this);
                        }

                        if (!packConfig.levelKey.equals("tuto") && sublevel == nbSublevel) {
                            // End of section
                            int oldScore = user.getScoreRelax() + user.getScoreGenius();

                            if (packConfig.category.equals("genius")) {
                                int newMoves = user.getNbMovesGenius() + currentGame.getNb_moves();
                                saveScoreGenius(sectionScore + user.getScoreGenius(), newMoves);
                                signInFragment.localSave.setScore_genius(user.getScoreGenius());
                                signInFragment.localSave.setNb_moves_genius(user.getNbMovesGenius());
                                signInFragment.submitGeniusScore(user.getScoreGenius());

                                if (!timedMode) {
                                    // Levels listed in TrackedLevels add a user property with that
                                    // pack's move total, suffixed per level.
                                    int p = Arrays.asList(TrackedLevels.GENIUS_LEVEL_IDS).indexOf(String.valueOf(level.getId()));
                                    if (p >= 0) {
                                        tracker.putString("nb_moves_genius" + TrackedLevels.GENIUS_SUFFIXES[p],
                                                String.valueOf(PrefsHelper.getEssential1MoveCount(this)));
                                    }
                                }
                            } else if (packConfig.category.equals("relax")) {
                                int newMoves = user.getNbMovesRelax() + currentGame.getNb_moves();
                                saveScoreRelax(sectionScore + user.getScoreRelax(), newMoves);
                                signInFragment.localSave.setScore_relax(user.getScoreRelax());
                                signInFragment.localSave.setNb_moves_relax(user.getNbMovesRelax());
                                signInFragment.submitRelaxScore(user.getScoreRelax());

                                if (!timedMode) {
                                    int p = Arrays.asList(TrackedLevels.RELAX_LEVEL_IDS).indexOf(String.valueOf(level.getId()));
                                    if (p >= 0) {
                                        tracker.putString("nb_moves_relax" + TrackedLevels.RELAX_SUFFIXES[p],
                                                String.valueOf(PrefsHelper.getRelax1MoveCount(this)));
                                    }
                                }
                            }
                            int score = user.getScoreRelax() + user.getScoreGenius();
                            GradeInfo oldGrade = LevelTable.findLevel(oldScore);

                            // currentGrade is replaced by the grade for the new total. If it
                            // differs from the grade before this section, the grade-bonus screen
                            // is queued.
                            if (!(currentGrade = LevelTable.findLevel(score)).equals(oldGrade)) {
                                PrefsHelper.setGradeBonus(this, true);
                                evaluationShown = true;

                                Bundle paramsGrade = new Bundle();
                                paramsGrade.putInt("value", currentGrade.grade);
                                lifecycleTracker.logEvent("grade_up", paramsGrade);
                            }
                        } else if (!packConfig.levelKey.equals("tuto") && sublevel != nbSublevel) {
                            // Mid-section solves only add the game's moves to the mode total.
                            if (packConfig.category.equals("genius")) {
                                saveNbMovesGenius(user.getNbMovesGenius() + currentGame.getNb_moves());
                                signInFragment.localSave.setNb_moves_genius(user.getNbMovesGenius());
                            } else if (packConfig.category.equals("relax")) {
                                saveNbMovesRelax(user.getNbMovesRelax() + currentGame.getNb_moves());
                                signInFragment.localSave.setNb_moves_relax(user.getNbMovesRelax());
                            }
                        }

                        lifecycleTracker.setUserProperties(tracker);

                    } else if (!tutoMode) {
                        // Replaying a level already finished
                        showScoreResult = false;
                    } else if (!"tuto".equals(currentPack)) {
                        // In tutorial presentation mode, only non-tutorial packs hide the result
                        // for a level already counted.
                        showScoreResult = false;
                    }

                    cv.put("FINISHED", Integer.valueOf(1));

                    currentGame = gameDao.updateGame(currentGame.getId(), cv);

                    // Mirrors the reached level and section score into the sign-in fragment's
                    // local save. The level check above reads it back as the player's progress in
                    // the pack.
                    signInFragment.localSave.setLevelOfPack(currentPack, levelNumber);
                    signInFragment.localSave.setScoreEncoursOfPack(currentPack, currentGame.getSectionScore());

                    // Pieces grouped by solved region drive gridView's solution animation.
                    shapesByGroup = groupsToPieces(patternEntries);
                    gridView.setShapes(pieceGrid);
                    gridView.setShapesByGroup(shapesByGroup);
                    gridView.playSolution(tutoMode);
                } else {
                    // Not solved yet: recolour, with newly found regions flashing on non-special
                    // packs.
                    refreshPieceColors(foundGoals, !packConfig.special);
                    // While a hint is pending, its next step runs after the grid's short hint
                    // delay. A hint that is already running undoes a move after 2.3 s.
                    if (gridView.hintPending) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gridView.hintStep();
                            }
                        }, gridView.hintDelayShort);
                    } else if (gridView.hintRunning) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gridView.undoMove();
                            }
                        }, 2300L);
                    }
                }
                playTutorialStep();
            }
            return;
        }
        idleToggleCount++;
    }

    /**
     * Turns each labelled region into an array of its piece views, in the same order as the
     * entries. pieceGrid must match the board the regions came from.
     */
    public PatternShapeView[][] groupsToPieces(List<Map.Entry<Version, ArrayList>> patternsBySection) {
        PatternShapeView[][] pieces = new PatternShapeView[patternsBySection.size()][];
        int i = 0;

        for (Map.Entry<Version, ArrayList> e : patternsBySection) {
            ArrayList regionPieces = new ArrayList<>();
            for (Iterator iterator = e.getValue().iterator(); iterator.hasNext(); ) {
                Tile t = (Tile) iterator.next();
                regionPieces.add(pieceGrid[t.row][t.column]);
            }
            pieces[i] = (PatternShapeView[]) regionPieces.toArray(new PatternShapeView[regionPieces.size()]);
            i++;
        }
        return pieces;
    }

    /**
     * Matches each region size against the remaining goals: matched regions get the selected
     * colour (or a flash when newly found), unmatched ones the ordinary colour. It then puts the
     * size number on each region's first tile and rebuilds the goal row.
     */
    private void refreshPieceColors(ArrayList<Tile> foundChemise, boolean flashEnabled) {
        List goalNumbersMissing = new ArrayList<>();
        Map<Integer, Integer> goalNumbersFound = new HashMap<>();

        // Count the regions found by size
        for (Object c : goalCounts) {
            Integer in = goalNumbersFound.get(c);
            if (in != null) {
                goalNumbersFound.put((Integer) c, in.intValue() + 1);
                continue;
            }
            goalNumbersFound.put((Integer) c, 1);
        }

        // Goals are used up one by one. With goals [3,3] and regions of sizes 3, 3 and 3, the
        // third region is not matched.
        for (int goal : goalValues) {
            goalNumbersMissing.add(Integer.valueOf(goal));
        }

        ArrayList flashedSizes = new ArrayList<>();

        // Tutorial presentation mode stops the four corner pieces' animations before recolouring.
        if (tutoMode) {
            pieceGrid[0][0].model.clearAnimation();
            pieceGrid[1][0].model.clearAnimation();
            pieceGrid[0][1].model.clearAnimation();
            pieceGrid[1][1].model.clearAnimation();
        }

        for (Map.Entry<Version, ArrayList> e : patternEntries) {
            int chemiseSize = e.getValue().size();
            boolean scored;
            if (goalNumbersMissing.contains(chemiseSize)) {
                goalNumbersMissing.remove(Integer.valueOf(chemiseSize));
                scored = true;
            } else {
                scored = false;
            }

            boolean flash = false;
            // A flash needs four things: flashes enabled, the size still missing on the previous
            // pass, more regions of that size than before (or none before), and the region
            // containing a tile moved by this toggle.
            if (flashEnabled && previousGoals.contains(Integer.valueOf(chemiseSize))
                    && (!previousGoalCounts.containsKey(Integer.valueOf(chemiseSize))
                    || goalNumbersFound.containsKey(Integer.valueOf(chemiseSize))
                    && goalNumbersFound.get(Integer.valueOf(chemiseSize)).intValue() > previousGoalCounts.get(Integer.valueOf(chemiseSize)).intValue())) {
                // Flash only a newly found region that contains the moved tiles
                for (Iterator iterator = e.getValue().iterator(); iterator.hasNext(); ) {
                    Tile t = (Tile) iterator.next();
                    for (Tile foundTile : foundChemise) {
                        if (t.row == foundTile.row && t.column == foundTile.column) {
                            flash = true;
                            break;
                        }
                    }
                }
            }

            boolean firstTile = true;
            for (Iterator iterator = e.getValue().iterator(); iterator.hasNext(); ) {
                final Tile tile = (Tile) iterator.next();
                if (animationsEnabled) {
                    if (scored) {
                        if (flash) {
                            if (firstTile) {
                                flashedSizes.add(Integer.valueOf(e.getValue().size()));
                            }

                            pieceGrid[tile.row][tile.column].setFlash(true);
                            // Each timer captures the move count, so only the latest move clears
                            // its flash. After a game over the timer restores separation instead.
                            final int moveCount = pieceMoveCount;
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    if (animationsEnabled && moveCount >= pieceMoveCount) {
                                        pieceGrid[tile.row][tile.column].setFlash(false);
                                    }
                                    if (!animationsEnabled) {
                                        pieceGrid[tile.row][tile.column].setSeparation(true);
                                    }
                                }
                            };
                            int delay = 400;
                            if (tutoMode) {
                                delay = 1000;
                            }
                            handler.postDelayed(r, delay);
                            firstTile = false;
                        } else {
                            pieceGrid[tile.row][tile.column].setTypeColorWithSeparation(ThemeColors.ColorRole.SELECTIONNE);
                        }
                    } else {
                        pieceGrid[tile.row][tile.column].setTypeColorWithSeparation(ThemeColors.ColorRole.ORDINAIRE);
                    }
                }

                // Every tile's number is cleared first, then the region's first tile gets the
                // size.
                pieceGrid[tile.row][tile.column].setNbPieces(-1);
            }

            Tile firstTileOfRegion = (Tile) e.getValue().get(0);
            pieceGrid[firstTileOfRegion.row][firstTileOfRegion.column].setNbPieces(chemiseSize);

            if (animationsEnabled && flash && scored) {
                pieceGrid[firstTileOfRegion.row][firstTileOfRegion.column].model.playScaleAnimation();
            }
        }

        updateGoalViews(goalValues, flashedSizes);

        // Keeps the goals still missing and a size count of the regions, so the next call can tell
        // which regions are new.
        previousGoals = new ArrayList<>();
        for (Object c : goalNumbersMissing) {
            previousGoals.add(c);
        }
        previousGoalCounts.clear();
        for (Object c : goalCounts) {
            Integer in = previousGoalCounts.get(c);
            if (in != null) {
                previousGoalCounts.put((Integer) c, in.intValue() + 1);
                continue;
            }
            previousGoalCounts.put((Integer) c, 1);
        }
    }
}

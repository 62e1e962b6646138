/*
 * Drives the board's timed effects, working on shape grids, pattern arrays and the MainActivity
 * handed in through setters. Replays and hints share the pendingShapes stack: one of several
 * builders fills it, then undoMove or hintStep reads it by index from the top down, rotating one
 * entry per call. playSolution walks the groups through Handler delays on the calling thread's
 * Looper, the last group's fusion starts playScaleAnimation, and finishAnimation ends the
 * sequence. setActivity and the setters must run before the other methods, most of which
 * dereference those references directly.
 */
package com.zentavik.patterns;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavik.patterns.prefs.ThemeColors.ColorRole;
import com.zentavik.patterns.prefs.SoundManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Animationen und kleine Helfer-Operationen für das Spielfeld.
 *
 * Zuständigkeiten (Aufgaben):
 *  - Skalier-Animation bei Levelabschluss (playScaleAnimation)
 *  - Gruppenweise Final-Aufhellung (finishAnimation, markGroupFinal, animateFusion)
 *  - Lösungs-Replay / Sofortlösung (playSolution, Handler-Zeitplanung)
 *  - Hilfestellungs-Abspielen (startHint)
 *  - Hintergrund-Resets der Formen
 */
public class GridViewAnimations extends GridLayout { // Animations-Helfer für das Spielfeld
    /**
     * Set by setActivity and read for flags, views, drawables and callbacks throughout.
     */
    public MainActivity mainActivity;
    /**
     * Rebuilt on each playScaleAnimation call; the field only keeps the latest instance.
     */
    ScaleAnimation scaleAnimation;
    /**
     * Built once in setActivity and started on both goalLayout and levelText, so the two views
     * move together.
     */
    TranslateAnimation translateAnimation;
    /**
     * Delay in ms before the first hintStep, chosen by startHint: 1500 for repeated hints, 500
     * otherwise.
     */
    int scaleDelay;
    /**
     * Eight entries, one per board dimension from 1 to 8, with larger boards zooming less: a
     * dimension of 1 or 2 gives 1.5f, 7 or 8 gives 1.2f.
     */
    private static final float[] scaleFactors = new float[]{1.5f, 1.5f, 1.4f, 1.4f, 1.3f, 1.3f, 1.2f, 1.2f};
    /**
     * Child i of this layout is treated as the goal box of group i by animateFusion and
     * finishAnimation.
     */
    LinearLayout goalLayout;
    /**
     * Shapes are read with get(index) rather than popped, so the stack stays intact while an index
     * walks down from its top.
     */
    Stack<PatternShapeView> pendingShapes;
    // Hinweis-Index-Felder (letzter Index zuerst anzuzeigen)
    int hintIndex;
    /**
     * Delay in ms, set by startHint, before hintStep outlines the next shape: 600 for repeated
     * hints, 300 otherwise.
     */
    int hintDelayShort;
    int hintDelayLong;
    /**
     * Interval in ms between group phases in playSolution: 1000 when fast, 600 otherwise.
     */
    int stepDelay = 600;
    /**
     * Set by startSolutionAnimation and cleared when undoMove reaches index 0 or aborts.
     */
    boolean hintRunning = false;
    boolean hintPending = false; // Hinweisschleifenzustand: läuft/steht an
    int hintStepIndex; // Index der Hinweisschleife
    boolean hintRepeatFlag; // True -> längere Intervalle zwischen den Hinweisschritten

    // Solution animation state
    PatternShapeView[][] solutionShapes;
    /**
     * Group currently being fused by playSolution; the scheduled Runnables read and advance it
     * when they run, not when they are posted.
     */
    int currentGroup;

    /**
     * Full board indexed [row][column]; findFirstHint and setHintSeries index
     * intermediateKeyPattern with the same pair.
     */
    PatternShapeView[][] shapes;
    /**
     * Per cell, element [1] holds the value replay turns each piece back to.
     */
    int[][][] initialPattern;
    /**
     * Per cell, element [1] is the target passed to getRotatedIndex, whose result sets how many
     * times a shape is pushed.
     */
    int[][][] intermediateKeyPattern;
    /**
     * One row per group; its length is the group count that playSolution and the goal-box loops
     * iterate over.
     */
    PatternShapeView[][] shapesByGroup;

    /**
     * Code-only constructor; setActivity and the setters must be called before use.
     */
    public GridViewAnimations(Context context) {
        super(context);
    }

    /**
     * Stores the activity and builds the shared translate animation: after 500 ms the view slides
     * up by its own height over 800 ms with an overshoot interpolator, then reverses once back
     * down, and fillAfter keeps the last frame.
     */
    public void setActivity(MainActivity activity) {
        this.mainActivity = activity;
        translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f
        );
        translateAnimation.setStartOffset(500);
        translateAnimation.setDuration(800);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setInterpolator(new OvershootInterpolator(1.0f));
    }

    /**
     * Plays the stack entry at hintIndex with a SOLUTION-mode rotation. When the activity is not
     * animating, it outlines the next entry after 600 ms, locks the shape only on the final entry
     * and moves hintIndex down; when it is animating, the replay stops, the activity is told the
     * animations are over and all backgrounds are cleared. The stack read comes before the flag
     * check, so hintIndex must be valid even on the abort path.
     */
    public void undoMove() {
        PatternShapeView undoShape = pendingShapes.get(hintIndex);
        int tempIdX   = undoShape.getIdX();
        int tempIdY   = undoShape.getIdY();
        if (!mainActivity.flagAnimating) {
            boolean keepBackground = false;
            if (hintIndex != 0) {
                final PatternShapeView previousShape = pendingShapes.get(hintIndex - 1);
                // True when the next entry is the same cell: stack [A, A, B] at index 1 gives
                // current A and previous A, so A keeps its background between its two steps.
                keepBackground = previousShape.getIdX() == tempIdX && previousShape.getIdY() == tempIdY;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previousShape.showDottedBorder();
                    }
                }, 600);
            }

            boolean lastToRevert = (hintIndex == 0);
            // Only the bottom entry locks the shape; every earlier step sets locked to false.
            undoShape.locked = lastToRevert;
            undoShape.keepBackground = keepBackground;
            undoShape.requestRotation(false, PatternShapeView.HintMode.SOLUTION);

            if (lastToRevert) {
                hintRunning = false;
            } else {
                hintIndex--;
            }
        } else {
            hintRunning = false;
            mainActivity.onFinishedAnimations();
            resetHintState();
        }
    }

    /**
     * Calls disableRotation on every shape; does nothing before setShapes.
     */
    public void stopShapes(){
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                for (int j = 0; j < shapes[i].length; j++) {
                    shapes[i][j].disableRotation();
                }
            }
        }
    }

    /**
     * Scans the board row by row for the first non-empty shape whose rotated index toward
     * intermediateKeyPattern is non-zero, pushes it that many times onto a fresh stack and returns
     * its {row, column}. For example a shape at (1, 2) with rotated index 3 fills the stack with
     * three copies and returns {1, 2}; when no shape qualifies the stack stays empty and null is
     * returned.
     */
    public int[] findFirstHint() {
        pendingShapes = new Stack<PatternShapeView>();
        int[] ret = null;
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                if (shapes[i][j].type != 0 && shapes[i][j].getRotatedIndex(intermediateKeyPattern[i][j][1]) != 0) {
                    for (int k = 0; k < shapes[i][j].getRotatedIndex(intermediateKeyPattern[i][j][1]); k++) {
                        pendingShapes.push(shapes[i][j]);
                        if (k == 0) {
                            ret = new int[]{i, j};
                        }
                    }
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * Fills a fresh stack with the full solution for startSolutionAnimation: special packs push
     * each solutionSeries move once, other packs push every non-empty shape of solutionShapes once
     * per rotation step.
     */
    public void buildHintStack() {
        pendingShapes = new Stack<>();

        if (mainActivity.packConfig.special) {
            // Entries of solutionSeries are {row, column} moves; the last one pushed ends on top
            // and is replayed first.
            for (int oo = 0; oo < mainActivity.solutionSeries.length; oo++) {
                int ii = mainActivity.solutionSeries[oo][0];
                int jj = mainActivity.solutionSeries[oo][1];

                // Züge aus der Hinweisserie nicht zurücknehmen
                boolean inHintSeries = false;
                // inHintSeries is set when the move occurs in the hint series, and such moves are
                // not pushed. Each remaining player move is pushed once, in play order.
                if (mainActivity.currentGame.getHintSeries() != null && !"".equals(mainActivity.currentGame.getHintSeries())) {
                    // The hint series string is parsed with LevelCodec.parseRowList into {row,
                    // column} pairs and every pair is checked, so one match is enough to skip the
                    // move.
                    for (int[] hint : com.zentavik.level.LevelCodec.parseRowList(mainActivity.currentGame.getHintSeries())) {
                        if (hint[0] == ii && hint[1] == jj) {
                            inHintSeries = true;
                        }
                    }
                }

                if (!inHintSeries) {
                    pendingShapes.push(shapes[ii][jj]);
                }
            }
        } else {
            // Rows run from last to first and columns left to right, so the top of the stack is
            // the last shape of solutionShapes[0] and replay starts there.
            for (int ii = solutionShapes.length - 1; ii >= 0; ii--) {
                for (int jj = 0; jj < solutionShapes[ii].length; jj++) {
                    PatternShapeView s = solutionShapes[ii][jj];
                    if (s.type != 0) {
                        // The lookup uses the shape's own idX and idY rather than ii and jj, so
                        // solutionShapes may order shapes differently from the board.
                        for (int k = 0; k < s.getRotatedIndex(intermediateKeyPattern[s.getIdX()][s.getIdY()][1]) ; k++) {
                            pendingShapes.push(s);
                        }
                    }
                }
            }
        }
    }

    /** 停用所有拼图的提示链接状态并清除背景。 */
    public void resetShapeState() {
        // Leaves hintEnabled untouched; resetShapeStateFully also clears it.
        for (int i = 0 ; i < shapes.length ; i++) {
            for (int j = 0 ; j < shapes[i].length ; j++) {
                shapes[i][j].hintLinkActive = false;
                shapes[i][j].clearBackground();
            }
        }
    }

    /** 同时重置提示链接与提示状态，并清除所有拼图背景。 */
    public void resetShapeStateFully() {
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                shapes[i][j].hintLinkActive = false;
                shapes[i][j].hintEnabled = false;
                shapes[i][j].clearBackground();
            }
        }
    }

    public int[][][] getInitialPattern() {
        return initialPattern;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public PatternShapeView[][] getSolutionShapesToAnimate() {
        return solutionShapes;
    }

    /** 显示整包结束时的淡出转场。 */
    public void playEndPackAnimation() {
        // One fade instance is shared by every view it fades: it waits 1000 ms, fades over 600 ms,
        // and fillAfter keeps the views hidden afterwards.
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(600);
        fadeOut.setFillAfter(true);

        // The grid itself plays R.anim.end_pack_animation; its start callback launches the fades
        // and its end callback opens the end-of-pack screen.
        Animation animation = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(), R.anim.end_pack_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mainActivity.principalLayout.startAnimation(fadeOut);
                if (mainActivity.showTutoIcon) {
                    mainActivity.tutoIconButton.startAnimation(fadeOut);
                    mainActivity.skipTutoImage.startAnimation(fadeOut);
                }
                mainActivity.actionsLayout.setVisibility(INVISIBLE);
                // Outside the tutorial pack the end-of-pack sound plays; in the tutorial pack the
                // level text fades instead.
                if (!mainActivity.currentPack.equals("tuto")) SoundManager.getInstance().play("endpack");
                else mainActivity.levelText.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainActivity.showEndPackScreen();
            }
        });
        this.startAnimation(animation);

    }

    /**
     * Freezes the board: each non-empty shape gets hasLeftLink, loses rotation, switches to the
     * game-over colour and drops its hint background, while empty cells (type 0) are left as they
     * are.
     */
    public void showGameOver() {
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                if (shapes[i][j].type != 0) {
                    shapes[i][j].hasLeftLink = true;
                    shapes[i][j].disableRotation();
                    shapes[i][j].setTypeColor(ColorRole.SHAPE_GAME_OVER);
                    shapes[i][j].clearHintBackground();
                }
            }
        }
    }

    /**
     * Zooms the grid about its centre to a size-dependent factor and back, then slides the goal
     * boxes and level text up and back; the zoom starts after 500 ms, grows over 500 ms and
     * reverses once, and ScaleEndListener reacts to it.
     */
    public void playScaleAnimation() {
        int idx = Math.max(mainActivity.columnCount, mainActivity.rowCount);
        // E.g. a 4x6 board gives idx 6 and scaleFactors[5] = 1.3f; idx must lie between 1 and 8 or
        // the array access throws.
        float scaleRatio = scaleFactors[idx - 1];
        scaleAnimation = new ScaleAnimation(1.0f, scaleRatio,
                1.0f, scaleRatio,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setStartOffset(500);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(false);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setInterpolator(new OvershootInterpolator(1.0f));
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        scaleAnimation.setAnimationListener(new ScaleEndListener());
        this.startAnimation(scaleAnimation);

        if (mainActivity.showTutoIcon) {
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(600);
            fadeOut.setFillAfter(true);
            mainActivity.tutoIconButton.startAnimation(fadeOut);
        }

        // The slide is skipped only outside tutoMode on level 1 or below of the tutorial pack;
        // with the literal first in the comparison, a null currentPack still gets the slide.
        if (mainActivity.tutoMode)
            {
                goalLayout.startAnimation(translateAnimation);
                mainActivity.levelText.startAnimation(translateAnimation);}
        else if (!"tuto".equals(mainActivity.currentPack) || mainActivity.levelNumber > 1) {
            goalLayout.startAnimation(translateAnimation);
            mainActivity.levelText.startAnimation(translateAnimation);
        }
    }


    /** 用之前保存的初始图案把拼图旋转回开局状态。 */
    public void replay() {
        stopShapes();

        // Replay sound
        SoundManager.getInstance().play("replay");

        // Rows run from last to first; each non-empty piece is unlocked and turned by the tick
        // count LevelCodec.wrappedDistance derives from its type, its initialPattern value at
        // [idX][idY][1] and its current rotation count.
        for (int i = mainActivity.pieceGrid.length - 1; i >= 0; i--)
            for (int j = 0; j < mainActivity.pieceGrid[i].length; j++) {
                if (mainActivity.pieceGrid[i][j].type != 0) {
                    int val = this.initialPattern[mainActivity.pieceGrid[i][j].getIdX()][mainActivity.pieceGrid[i][j].getIdY()][1];
                    int mod = mainActivity.pieceGrid[i][j].getRotationCount();

                    int nbticks = com.zentavik.level.LevelCodec.wrappedDistance(mainActivity.pieceGrid[i][j].type, val, mod);

                    mainActivity.pieceGrid[i][j].locked = false;
                    mainActivity.pieceGrid[i][j].rotateBy(nbticks);
                }
            }
    }

    /** Startet eine Showcase-Animation der vollständigen Lösung. */
    public void startSolutionAnimation() {
        // 确保所有拼图停止旋转，并重置背景状态
        stopShapes();
        resetShapeState();
        mainActivity.busyProgressBar.setVisibility(VISIBLE);

        // Builds the full solution stack, outlines its top shape and schedules the first undoMove
        // 1500 ms later at the top index; with an empty stack nothing is scheduled.
        buildHintStack();
        if (!pendingShapes.empty()) {
            pendingShapes.lastElement().showDottedBorder();
            hintIndex = pendingShapes.size() - 1;
            this.hintRunning = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    undoMove();
                }
            }, 1500);
        }
    }

    /** 结束按组动画：标记当前组、重置目标框并启动得分动画。 */
    public void finishAnimation() {
        markGroupFinal(currentGroup);
        // Boxen zurücksetzen
        for (int i = 0; i < shapesByGroup.length; i++) {
            TextView tv = (TextView) goalLayout.getChildAt(i);
            if (tv != null) {
                tv.clearAnimation();
                tv.setBackground(mainActivity.goalFinalDrawable);
            }
        }
        mainActivity.busyProgressBar.setVisibility(INVISIBLE);
        // Score-Animation starten
        mainActivity.animateScoreResult();
    }

    /**
     * Calls enableRotation on every shape; does nothing before setShapes.
     */
    public void pauseShapes() {
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                for (int j = 0; j < shapes[i].length; j++) {
                    shapes[i][j].enableRotation();
                }
            }
        }
    }

    /** 清除所有拼图的背景。 */
    public void resetHintState() {
        // Used by the abort paths of undoMove and hintStep; unlike resetShapeState it leaves
        // hintLinkActive as it is.
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                shapes[i][j].clearBackground();
            }
        }
    }

    public void setGoalLayout(LinearLayout goalLayout) {
        this.goalLayout = goalLayout;
    }

    /** 根据给定路径构建提示栈。 */
    public void setHintSeries(List<int[]> pointsList) {
        pendingShapes = new Stack<PatternShapeView>();

        // Walking the path backward puts the first point's pushes on top, so it plays first; each
        // point is pushed once per rotation step. E.g. points (0,1) and (2,2) with counts 2 and 1
        // give [S22, S01, S01] with S01 on top.
        for (int o = pointsList.size() - 1; o >= 0; o--) {
            int i = pointsList.get(o)[0];
            int j = pointsList.get(o)[1];

            for (int k = 0; k < (shapes[i][j].getRotatedIndex(intermediateKeyPattern[i][j][1])); k++) {
                pendingShapes.push(shapes[i][j]);
            }
        }
    }

    /**
     * Sets hasRightLink and the final-animation colour on every shape of one group, empty ones
     * included; playSolution calls it for the group before the one being fused, finishAnimation
     * for the current one.
     */
    public void markGroupFinal(int groupIndex) {
        for (int k = 0; k < shapesByGroup[groupIndex].length; k++) {
            shapesByGroup[groupIndex][k].hasRightLink = true;
            shapesByGroup[groupIndex][k].setTypeColor(ColorRole.FINAL_ANIMATION);
        }
    }

    /**
     * Highlights goal box groupIndex, marks earlier boxes final, leaves later boxes' backgrounds
     * alone, puts the group's shapes into animation mode and plays the fusion sound. Only the last
     * group starts playScaleAnimation, 500 ms later when fast and at once otherwise.
     */
    public void animateFusion(int groupIndex, boolean fast) {
        for (int i = 0; i < shapesByGroup.length; i++) {
            TextView tv = (TextView) goalLayout.getChildAt(i);
            if (tv != null) {
                // Every box's running animation is cleared, including later ones whose background
                // stays.
                tv.clearAnimation();
                if (i == groupIndex) {
                    tv.setBackground(mainActivity.goalAnimationDrawable);
                } else if (i < groupIndex) {
                    tv.setBackground(mainActivity.goalFinalDrawable);
                }
            }
        }
        for (int k = 0; k < shapesByGroup[groupIndex].length; k++) {
            shapesByGroup[groupIndex][k].enterAnimationMode();
        }
        SoundManager.getInstance().play("fusion");
        if (groupIndex == shapesByGroup.length - 1) {
            if (fast) {
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playScaleAnimation();
                    }
                }, 500);
            } else {
                playScaleAnimation();
            }
        }
    }

    /** Baut den Stapel aus den Zügen von undoPoints (in umgekehrter Reihenfolge), die auch im Pfad vorkommen. */
    public void setReplayStack(List<int[]> pointsList, List<int[]> undoPoints) {
        // A null undoPoints list counts as empty and yields an empty stack.
        if (undoPoints == null)
            undoPoints = new ArrayList<>();
        pendingShapes = new Stack<PatternShapeView>();
        // Reverses the caller's list in place, so its order has changed after this call; the first
        // undo point is pushed last and ends on top. E.g. undo points (0,0) then (1,1), both on
        // the path, give [S11, S00] with S00 on top.
        Collections.reverse(undoPoints);
        for (int[] up : undoPoints) {
            // A cell listed several times on the path is pushed once per listing.
            for (int[] sp : pointsList) {
                if (sp[0] == up[0] && sp[1] == up[1]) {
                    pendingShapes.push(shapes[sp[0]][sp[1]]);
                }
            }
        }
    }


    /** Spielt die Lösung gruppenweise ab. */
    public void playSolution(boolean fast) {
        stopShapes();
        resetShapeState();
        currentGroup = 0;
        animateFusion(0, fast);
        stepDelay = fast ? 1000 : 600;
        Handler phaseHandler = new Handler();
        // Group 0 is fused at once and N Runnables follow at stepDelay, 2*stepDelay up to
        // N*stepDelay; each of the first N-1 marks the previous group final and fuses the next,
        // and the last calls finishAnimation. E.g. three groups, fast: fuse 0 at 0 ms, 1 at 1000,
        // 2 at 2000 (zoom at 2500), finish at 3000.
        for (int k = 1; k <= shapesByGroup.length; k++) {
            phaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentGroup == shapesByGroup.length - 1) {
                        finishAnimation();
                    } else {
                        currentGroup++;
                        markGroupFinal(currentGroup - 1);
                        animateFusion(currentGroup, fast);
                    }
                }
            }, stepDelay * k);
        }
    }

    /**
     * Startet das Abspielen der Hinweise aus dem vorbereiteten Stapel.
     */
    public void startHint(boolean repeatHint) {
        // Outlines and flags the top shape, picks the timings from repeatHint and schedules the
        // first hintStep after scaleDelay at the top index; with an empty stack no step runs.
        hintRepeatFlag = repeatHint;
        stopShapes();
        mainActivity.busyProgressBar.setVisibility(VISIBLE);
        if (!pendingShapes.empty()) {
            pendingShapes.lastElement().showDottedBorder();
            pendingShapes.lastElement().setHint(true);
        }

        if (hintRepeatFlag) {
            hintDelayLong = 1200;
            hintDelayShort = 600;
            scaleDelay = 1500;
        } else {
            hintDelayLong = 500;
            hintDelayShort = 300;
            scaleDelay = 500;
        }
        if (pendingShapes.size() > 0) {
            hintPending = true; // Hinweisschleife starten
            hintStepIndex = pendingShapes.size() - 1;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hintStep();
                }
            }, scaleDelay);
        }
    }

    /** Ermittelt den nächsten noch nicht gezeigten Hinweis und füllt den Stapel damit. */
    public int[] computeNextHint(List<int[]> hintPath, List<int[]> previousHints) {
        if (previousHints == null) {
            previousHints = new ArrayList<>();
        }
        // Keeps the path cells not in previousHints (null counts as none), reverses them and takes
        // the first, i.e. the last remaining path cell, then pushes one copy of its shape per
        // leading entry equal to it. E.g. path (0,0), (1,2), (1,2) with (0,0) already shown gives
        // (1,2) and two copies. At least one path cell must remain, or get(0) throws.
        List<int[]> copy = new ArrayList<int[]>();
        for (int[] sp : hintPath) {
            boolean match = false;
            for (int[] up : previousHints) {
                if (sp[0] == up[0] && sp[1] == up[1]) {
                    match = true;
                }
            }
            if (!match) {
                copy.add(sp);
            }
        }
        Collections.reverse(copy);
        int[] result = copy.get(0);
        // Stack mit allen Elementen identisch zum ersten befüllen
        pendingShapes = new Stack<PatternShapeView>();
        for (int ll = 0; ll < copy.size() && result[0] == copy.get(ll)[0] && result[1] == copy.get(ll)[1]; ll++) {
            pendingShapes.push(shapes[result[0]][result[1]]);
        }
        return result;
    }


    public void setInitialPattern(int[][][] initialPattern) {
        this.initialPattern = initialPattern;
    }

    public void setIntermediateKeyPattern(int[][][] intermediateKeyPattern) {
        this.intermediateKeyPattern = intermediateKeyPattern;
    }

    /**
     * Needed before nearly every method: only stopShapes and pauseShapes check shapes for null.
     */
    public void setShapes(PatternShapeView[][] shapes) {
        this.shapes = shapes;
    }

    public void setShapesByGroup(PatternShapeView[][] shapesByGroup) {
        this.shapesByGroup = shapesByGroup;
    }

    public void setSolutionShapesToAnimate(PatternShapeView[][] solutionShapes) {
        this.solutionShapes = solutionShapes;
    }

    /**
     * Constructor used when the view is inflated from XML; the same setup calls are required.
     */
    public GridViewAnimations(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ===== Hint-Schleife =====
    public void hintStep() {
        // Same stepping scheme as undoMove, but it uses hintStepIndex, hintDelayShort and the hint
        // rotation modes.
        PatternShapeView currentShape = pendingShapes.get(hintStepIndex);
        int tempIdX   = currentShape.getIdX();
        int tempIdY   = currentShape.getIdY();

        if (!mainActivity.flagAnimating) {
            boolean keepBackground = false;
            if (hintStepIndex != 0) {
                final PatternShapeView previousShape = pendingShapes.get(hintStepIndex - 1);
                keepBackground = previousShape.getIdX() == tempIdX && previousShape.getIdY() == tempIdY;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previousShape.showDottedBorder();
                    }
                }, hintDelayShort);
            }

            boolean lastToRevert = (hintStepIndex == 0);
            currentShape.locked = lastToRevert;
            currentShape.keepBackground = keepBackground;
            // Unlike undoMove, each step flags the shape as a hint and rotates it through
            // animateHintShape.
            currentShape.setHint(true);
            animateHintShape(currentShape, hintRepeatFlag);

            if (lastToRevert) {
                // The bottom entry re-enables the activity's buttons as well as ending the loop.
                mainActivity.enableAllButtons();
                hintPending = false; // Schleife beendet
            } else {
                hintStepIndex--;
            }
        } else {
            hintPending = false; // Schleife beendet (animating)
            mainActivity.onFinishedAnimations();
            resetHintState();
        }
    }

    /** Dreht die Form im Hinweismodus (HINT oder HINT_AUTO). */
    public void animateHintShape(PatternShapeView shapeToAnimate, boolean repeatHint) {
        // Receives hintRepeatFlag, the same value that chose the slower timings in startHint.
        if (repeatHint) {
            shapeToAnimate.requestRotation(false, PatternShapeView.HintMode.HINT);
        } else {
            shapeToAnimate.requestRotation(false, PatternShapeView.HintMode.HINT_AUTO);
        }
    }

    /**
     * Listens to the end-of-level zoom: 500 ms after its start the end-level sound plays and every
     * non-empty group shape gets setNbPiecesEnabled(false); once the zoom and its reverse end,
     * they are re-enabled and the activity restores the coin background.
     */
    public class ScaleEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoundManager.getInstance().play("endlevel");

                    for (int t = 0; t < shapesByGroup.length; t++) {
                        for (int i = 0; i < shapesByGroup[t].length; i++) {
                            if (shapesByGroup[t][i].type != 0)
                                shapesByGroup[t][i].setNbPiecesEnabled(false);
                        }
                    }
                }
            }, 500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            for (int t = 0; t < shapesByGroup.length; t++) {
                for (int i = 0; i < shapesByGroup[t].length; i++) {
                    if (shapesByGroup[t][i].type != 0)
                        shapesByGroup[t][i].setNbPiecesEnabled(true);
                }
            }
            mainActivity.restoreCoinBackground();
        }
    }

}

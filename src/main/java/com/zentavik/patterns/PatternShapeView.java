/*
 * Draws one rotatable puzzle tile as a custom View, using per-type tables of line segments and arc
 * boxes, and animates its intro, quarter-turn rotations, backward rotations and scale-out/scale-in
 * swaps. A tap or requestRotation starts a 90-degree animation. The shared RotateEndListener then
 * advances rotationCount modulo TileType.portCounts[type], tells the ToggleListener whether a
 * linked pair has finished, and re-enables the view. A left and a right neighbour link two views
 * so that both turn together. Orientation, colour role and activity are copied onto the companion
 * ShakeHintView (model), and invalidate redraws both views.
 */
package com.zentavik.patterns;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.zentavik.level.TileType;
import com.zentavik.patterns.prefs.ThemeColors;

import java.util.Random;

@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class PatternShapeView extends View {

    // ----------- Inner classes -----------------

    public interface RotationFinishListener {
        /**
         * Called by completeRotation after a backward rotation or a zero-step rotateBy, and by
         * IntroListener when the intro of an interactive view ends.
         */
        void onFinished(PatternShapeView caller);

    }

    // Chooses which rotation animation playAnimationFor starts. SOLUTION, HINT and HINT_AUTO also
    // make RotateEndListener clear the background instead of redrawing the link border.
    public enum HintMode {
        HINT_AUTO, HINT, SOLUTION, ORDINAIRE, WELCOMETUTO, LINKED, LINKER, BACKWARDS
    }

    public interface ToggleListener {
        /**
         * linked is true for a lone view and for the second view of a linked pair to finish; the
         * first view of the pair gets false.
         */
        void onToggled(PatternShapeView caller, boolean linked);

    }

    // Listens to introSet. It hides the companion model and blocks arrows and evolution while the
    // intro plays, then restores all three when it ends.
    public class IntroListener implements Animation.AnimationListener {

        PatternShapeView view;

        public void setView(PatternShapeView target) {
            view = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view's own alpha was set near zero in the constructor and already raised in
            // onAnimationStart; setting it again here keeps view and model fully opaque once the
            // set's alpha animation stops.
            view.setAlpha(1.0f);
            view.model.setAlpha(1.0f);
            view.model.arrowsEnabled = true;
            view.evolutionEnabled = true;

            view.setDisplayed(true);
            // Redraws the dotted link border, which only appears for a linked view with an active
            // hint link; see updateBorder.
            updateBorder();
            // Only interactive views report the intro end, so a non-interactive view finishes its
            // intro without notifying anyone.
            if (rotationFinishListener != null && interactive) rotationFinishListener.onFinished(view);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Until the intro ends the model is inactive and arrows and evolution are off, so
            // nothing reacts while the view spins in.
            view.setDisplayed(false);
            view.model.arrowsEnabled = false;
            view.evolutionEnabled = false;
            // Alpha jumps from the near-zero constructor value to 1, so from here the alpha
            // animation inside the set decides how visible the view is.
            view.setAlpha(1.0f);
            view.model.setAlpha(1.0f);
        }
    }

    // Shared by the default, solution, hint-auto and hint rotations. Unqualified fields here
    // belong to the enclosing view, which initialize also passes as view, so both name the same
    // object.
    public class RotateEndListener implements Animation.AnimationListener {
        PatternShapeView view;

        public void setView(PatternShapeView target) {
            view = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // After a solution or hint turn the dotted background is removed unless keepBackground
            // is set; after any other turn the link border is redrawn instead.
            if (lastAction == HintMode.SOLUTION || HintMode.HINT == lastAction || HintMode.HINT_AUTO == lastAction) {
                if (!keepBackground) view.clearBackground();
            } else view.updateBorder();
            int ncount;
            // Type 10 has a single orientation, so its count stays as it is. Other types step one
            // quarter-turn and wrap: count 3 with 4 ports becomes 0, count 1 with 2 ports becomes
            // 0.
            if (type == 10) {
                ncount = view.getRotationCount();
            } else {
                ncount = (view.getRotationCount() + 1) % TileType.portCounts[type];
            }
            view.setRotationCount(ncount);
            // The first of a linked pair to finish reports false and the second reports true. For
            // example, A rotates with its left neighbour L; if A ends first, L is still waiting
            // and A reports false. L then finds A (its rightNeighbor) no longer waiting and not
            // notified, and reports true.
            if (toggleListener != null) {
                // With no neighbours this is a lone turn, so it reports linked straight away and
                // marks itself notified.
                if (leftNeighbor == null && rightNeighbor == null) {
                    toggleListener.onToggled(view, true);
                    view.notified = true;
                } else {
                    if (leftNeighbor != null && !leftNeighbor.linkWaiting && !leftNeighbor.notified) {
                        toggleListener.onToggled(view, true);
                        view.notified = true;
                    } else {
                        if (rightNeighbor != null && !rightNeighbor.linkWaiting && !rightNeighbor.notified) {
                            toggleListener.onToggled(view, true);
                            view.notified = true;
                        } else {
                            // Both neighbours are absent, still waiting, or already notified, so
                            // this view is the first of its pair to finish.
                            toggleListener.onToggled(view, false);
                        }

                    }
                }
            }

            // Clearing linkWaiting here is what lets the partner's check above succeed when its
            // own animation ends later.
            view.setIsRotating(false);

            view.linkWaiting = false;
            view.settled = true;
            model.active = true;
            view.model.arrowsEnabled = true;
            view.evolutionEnabled = true;
            // rightNeighbor is dropped after each turn because requestRotation on the right-hand
            // view sets it again for each linked turn; lastAction is reset for the next
            // playAnimationFor.
            lastAction = null;
            rightNeighbor = null;
            invalidate();

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // While turning, onTouchEvent ignores taps because rotating is true, and the model
            // shows no arrows.
            rotating = true;
            settled = false;
            model.active = false;
            model.arrowsEnabled = false;
            evolutionEnabled = false;
            // Removes the background only if a hint link is active; see clearHintBackground.
            clearHintBackground();
            invalidate();
        }
    }

    // Listens to scaleInAnim, which ScaleOutListener starts. Because evolution mode switches at
    // the start of the scale-in, the new drawing style appears as the view grows back from zero
    // size.
    public class EvolutionListener implements Animation.AnimationListener {
        PatternShapeView view;
        boolean mode;

        public void setView(PatternShapeView target) {
            view = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            settled = true;
            model.active = true;
            // Rotation comes back only for separated views; joined views keep the lock that
            // ScaleOutListener set.
            if (view.separated) enableRotation();
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // mode is the flag given to playScaleOut, so true turns on the arc drawing and the
            // model's alternate display.
            setEvolutionMode(mode);
            invalidate();
        }

        public void setMode(boolean mode) {
            this.mode = mode;
        }
    }

    // Listens to scaleOutAnim. While the view shrinks it is unsettled, inactive and cannot rotate;
    // when the shrink ends it chains into scaleInAnim.
    public class ScaleOutListener implements Animation.AnimationListener {
        PatternShapeView view;

        public void setView(PatternShapeView target) {
            view = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // scaleInAnim belongs to the enclosing view and was built by the same playScaleOut
            // call that built this listener.
            view.startAnimation(scaleInAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        public void setFlag(boolean flag) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            settled = false;
            model.active = false;
            disableRotation();
            invalidate();
        }
    }

    // -------------- Fields ------------------------------

    private Paint piecePaint;
    // Stroke paint for the arcs drawn in evolution mode. onDraw copies piecePaint's colour into it
    // each frame.
    private Paint linePaint;

    // Light grey stroke at one sixth of strokeWidth; it is set up in initialize but no drawing
    // call in this class uses it.
    private Paint borderPaint;

    // Side length in pixels. onSizeChanged sets it from the height, and onDraw refreshes it from
    // the canvas height each frame. All shape tables are fractions of it.
    float viewSize;

    private Paint textPaint;

    // Default 200 ms quarter-turn used for ordinary taps; the other rotate fields differ only in
    // duration and listener.
    RotateAnimation defaultRotateAnim;

    RotateAnimation solutionRotateAnim;

    RotateAnimation hintAutoRotateAnim;
    RotateAnimation welcomeRotateAnim;
    RotateAnimation hintRotateAnim;
    AnimationSet introSet;
    RotateAnimation spinAnim;
    // Fraction of viewSize trimmed from each tile edge while separated. It is static, so the
    // legacy override in the constructor changes it for every instance.
    static public float separationInset = 0.008f;
    static public float  legacyInset = 0.009f;
    // When true, line ends at 0 or 1 are pulled in by separationInset and arcs are clipped to the
    // inset square, leaving a gap between tiles.
    boolean separated = true;
    private ToggleListener toggleListener;
    public RippleView ripple;
    // Gates ordinary turns in playAnimationFor; the welcome, solution, hint and hint-auto turns
    // run even when it is false.
    boolean canRotate = true;
    // When false, onDraw skips the highlight even if highlighted is set.
    boolean evolutionEnabled = true;
    // Selects arcs instead of straight segments in onDraw, but only for types whose tables set
    // useArcs.
    private boolean evolutionMode = false;

    float strokeWidth;

    private RotationFinishListener rotationFinishListener;

    // Set by buildShapes for types that have arc tables; onDraw draws arcs only when this and
    // evolutionMode are both true.
    boolean useArcs = false;
    boolean locked = false;
    // Mode of the turn in progress; RotateEndListener reads it to choose between clearing the
    // background and redrawing the border, then resets it to null.
    HintMode lastAction;
    boolean hasLeftLink = false;
    boolean hasRightLink = false;
    // Active hint link: clearHintBackground removes the background only when it is true, and
    // updateBorder draws a link border only when it is true.
    boolean hintLinkActive = false;
    boolean hintEnabled = false;
    boolean highlighted = false;
    // Current orientation, used as the index into segments and arcRects. setRotationCount and
    // RotationListener keep model.orientation equal to it.
    private int rotationCount;
    boolean rotating = false;
    // True from requestRotation until this view's rotation ends; a neighbour still waiting means
    // the pair has not both finished.
    boolean linkWaiting = false;
    // Set once this view has reported linked=true to the ToggleListener, so its partner does not
    // report true again.
    boolean notified = false;
    boolean reverse = false;
    RotateAnimation backRotateAnim;
    // The first matching draw clears it and starts introSet, so the intro plays once per view.
    boolean startPending = true;
    boolean pendingFlag;
    // Rotates together with this view in requestRotation and is checked by RotateEndListener when
    // pairing the toggle reports.
    public PatternShapeView leftNeighbor = null;
    // Set only by requestRotation on the right-hand partner, and cleared at the end of each turn
    // by RotateEndListener.
    public PatternShapeView rightNeighbor = null;
    int pendingCount;
    public int type;
    public boolean linkedFirst = false;
    public boolean keepBackground = false;
    // Indexed [rotation][segment][x1, y1, x2, y2], each value a fraction of viewSize.
    public float[][][] segments;
    public float[][][] arcSpecs;
    int idX = 0;
    int idY = 0;
    ShakeHintView model;
    // Pixel boxes built from arcSpecs in buildShapes, indexed [rotation][arc].
    private RectF[][] arcRects;
    boolean interactive;
    // False while a rotate, scale or backward animation runs; the listeners set it back to true
    // when the animation ends.
    boolean settled;
    public ThemeColors colorScheme;
    // Colour role looked up in colorScheme on every draw and copied to model.mode by the setters.
    ThemeColors.ColorRole pieceState;
    // Both scale animations are rebuilt by each playScaleOut call with fresh random timing.
    ScaleAnimation scaleOutAnim;
    ScaleAnimation scaleInAnim;

    // x and y are the tile's grid position. orientationCount is reduced modulo the type's port
    // count, so 5 with 4 ports starts at orientation 1.
    public PatternShapeView(Context context, ShakeHintView model, int x, int y, int type, int orientationCount, int code, int idInGroup, ThemeColors scheme, boolean interactive) {
        super(context);
        idX = x;
        idY = y;
        this.model = model;
        this.type = type;
        this.colorScheme = scheme;
        pieceState = ThemeColors.ColorRole.ORDINAIRE;
        setRotationCount(orientationCount % TileType.portCounts[type]);
        // The view starts almost fully transparent; IntroListener raises alpha to 1 when the intro
        // starts.
        setAlpha(0.00001f);
        this.interactive = interactive;
        // On API 18 and below drawing goes to a software layer, and the larger legacy inset
        // replaces the static separationInset for all views.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            separationInset = legacyInset;
        }
        // Here viewSize is still 0, so stroke width, pivots and shape pixels are all zero until
        // onSizeChanged runs initialize again with the real height.
        initialize();

    }

    private void initialize() {

        piecePaint = new Paint();
        piecePaint.setColor(Color.parseColor(colorScheme.getColor(pieceState)));
        // textPaint refers to the same Paint object as piecePaint, so the text size and alignment
        // set next also apply to piecePaint.
        textPaint = piecePaint;
        textPaint.setTextSize(viewSize / 4);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Stroke is one sixth of the side, e.g. 20 px at a viewSize of 120.
        strokeWidth = viewSize / 6f;
        piecePaint.setStrokeWidth(strokeWidth);
        // buildShapes reads strokeWidth and viewSize, so it has to run after both are set.
        buildShapes();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(piecePaint.getColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth / 6f);
        // Each rotate animation turns from 0 to 90 degrees about the centre. fillBefore applies
        // the start angle before the first frame. The listener then advances rotationCount, so the
        // drawn shape jumps to the next orientation as the transform is released.
        defaultRotateAnim = new RotateAnimation(0, 90, viewSize / 2, viewSize / 2);
        defaultRotateAnim.setStartOffset(0);
        defaultRotateAnim.setDuration(200);
        defaultRotateAnim.setFillEnabled(true);
        defaultRotateAnim.setFillBefore(true);
        RotateEndListener rotateListener = new RotateEndListener();
        rotateListener.setView(this);
        defaultRotateAnim.setAnimationListener(rotateListener);
        solutionRotateAnim = new RotateAnimation(0, 90, viewSize / 2, viewSize / 2);
        solutionRotateAnim.setStartOffset(0);
        solutionRotateAnim.setDuration(600);
        solutionRotateAnim.setFillEnabled(true);
        solutionRotateAnim.setFillBefore(true);
        solutionRotateAnim.setAnimationListener(rotateListener);
        hintAutoRotateAnim = new RotateAnimation(0, 90, viewSize / 2, viewSize / 2);
        hintAutoRotateAnim.setStartOffset(0);
        hintAutoRotateAnim.setDuration(300);
        hintAutoRotateAnim.setFillEnabled(true);
        hintAutoRotateAnim.setFillBefore(true);
        hintAutoRotateAnim.setAnimationListener(rotateListener);
        // welcomeRotateAnim gets no listener, so a WELCOMETUTO turn changes neither rotationCount
        // nor the rotating and link flags.
        welcomeRotateAnim = new RotateAnimation(0, 90, viewSize / 2, viewSize / 2);
        welcomeRotateAnim.setStartOffset(0);
        welcomeRotateAnim.setDuration(100);
        welcomeRotateAnim.setFillEnabled(true);
        welcomeRotateAnim.setFillBefore(true);
        hintRotateAnim = new RotateAnimation(0, 90, viewSize / 2, viewSize / 2);
        hintRotateAnim.setStartOffset(0);
        hintRotateAnim.setDuration(600);
        hintRotateAnim.setFillEnabled(true);
        hintRotateAnim.setFillBefore(true);
        hintRotateAnim.setAnimationListener(rotateListener);
        // true makes the child animations share the set's interpolator.
        introSet = new AnimationSet(true);
        IntroListener introListener;
        if (interactive) {
            Random r = new Random();
            // Interactive views spin in from 90 to 360 degrees while fading in over 800 ms.
            spinAnim = new RotateAnimation(90, 360, viewSize / 2, viewSize / 2);
            spinAnim.setStartOffset(0);
            // Duration lands in 500..1799 ms: values below 500 get 500 added, so 120 becomes 620.
            int duration = (r.nextInt(1800));
            if (duration < 500) duration += 500;
            spinAnim.setDuration(duration);
            introSet.addAnimation(spinAnim);
            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
            alphaAnim.setDuration(800);
            introListener = new IntroListener();
            introListener.setView(this);
            introSet.addAnimation(alphaAnim);
            introSet.setAnimationListener(introListener);
        } else {
            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
            alphaAnim.setDuration(800);
            introListener = new IntroListener();
            introListener.setView(this);
            introSet.addAnimation(alphaAnim);
            introSet.setAnimationListener(introListener);
            int duration;
            Random rand = new Random();
            // The four centre cells (1,1), (1,2), (2,1) and (2,2) spin further, 90 to 720 degrees,
            // with 500..1799 ms; other cells spin 90 to 360 with 200..599 ms.
            if ((idX == 1 && idY == 2) || (idY == 1 && idX == 2) || (idX == 1 && idY == 1) || (idX == 2 && idY == 2)) {
                spinAnim = new RotateAnimation(90, 720, viewSize / 2, viewSize / 2);
                duration = (rand.nextInt(1800));
                if (duration < 500) duration += 500;
            } else {
                spinAnim = new RotateAnimation(90, 360, viewSize / 2, viewSize / 2);
                duration = (rand.nextInt(600));
                if (duration < 200) duration += 200;
            }
            spinAnim.setStartOffset(0);
            // The spin runs for twice the drawn value, e.g. 620 becomes 1240 ms.
            spinAnim.setDuration(duration * 2);
            introSet.addAnimation(spinAnim);
            int pairDuration = (rand.nextInt(1000));
            if (pairDuration < 500) pairDuration += 500;
            int startDelay = (rand.nextInt(1300));
            if (startDelay < 500) startDelay += 500;
            ScaleAnimation scaleOut = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The scale-out starts 3000..3799 ms into the set (2500 plus 500..1299). It lasts
            // pairDuration / 2, which is 250..499 ms.
            scaleOut.setStartOffset(2500 + startDelay);
            scaleOut.setDuration(pairDuration / 2);
            scaleOut.setFillAfter(false);
            // HideListener sets the view INVISIBLE when the animation it is attached to ends.
            HideListener hideListener = new HideListener();
            hideListener.setView(this);
            scaleOut.setAnimationListener(hideListener);
            ScaleAnimation scaleIn = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleIn.setStartOffset(4000);
            scaleIn.setDuration(pairDuration / 2);
            hideListener = new HideListener();
            hideListener.setView(this);
            scaleIn.setAnimationListener(hideListener);
            // Only scaleOut joins the intro set; the set was given its listener earlier, so
            // IntroListener still sees the whole set start and end.
            introSet.addAnimation(scaleOut);
        }
    }

    // Shared end of backward rotations: it clears both link flags, redraws the border and tells
    // the RotationFinishListener.
    private void completeRotation() {

        hasLeftLink = false;
        hasRightLink = false;
        updateBorder();
        invalidate();
        if (rotationFinishListener != null) rotationFinishListener.onFinished(this);

    }

    // Joins the tile to its neighbours and switches both view and model to the ANIMATION colour
    // role. The model is then reinitialised and replays its scale animation.
    public void enterAnimationMode() {

        separated = false;
        pieceState = ThemeColors.ColorRole.ANIMATION;
        model.mode = pieceState;
        model.initialize(false);
        model.replayScaleAnimation();
        invalidate();
    }

    // Type 0 is left as it is, so this call never turns rotation on for a type 0 tile.
    public void enableRotation() {
        if (type == 0) return;
        canRotate = true;
    }

    public void clearBackground() {
        setBackgroundResource(0);
    }

    // Orientation one step back, wrapping below zero: count 0 with 4 ports gives 3.
    public int getBackRotationCount() {
        int nc = rotationCount - 1;
        if (nc < 0) {
            nc += TileType.portCounts[type];
        }
        return nc;
    }

    public int getIdX() {
        return idX;
    }

    public int getIdY() {
        return idY;
    }

    public int getRotationCount() {
        return rotationCount;
    }

    public int getType() {
        return this.type;
    }

    // Leaves the background untouched unless a hint link is active.
    public void clearHintBackground() {
        if (hintLinkActive) setBackgroundResource(0);
    }

    // Every redraw of this view also redraws the companion model, so the setters here only need
    // one invalidate call.
    @Override
    public void invalidate() {
        super.invalidate();
        model.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The highlight is drawn first, under the tile's lines.
        if (highlighted && evolutionEnabled) drawHighlight(canvas);

        // Colour is read from the scheme on every draw, so a change to pieceState shows on the
        // next redraw without rebuilding paints.
        piecePaint.setColor(Color.parseColor(colorScheme.getColor(pieceState)));
        linePaint.setColor(piecePaint.getColor());
        float inset = separated ? separationInset : 0;
        // The assignment refreshes viewSize from the canvas. The tile is drawn, and the intro
        // started, only when the canvas height equals the requested layout height.
        if ((viewSize = canvas.getHeight()) == getLayoutParams().height) {
            // Type 0 has no shape tables, so nothing is drawn for it.
            if (type != 0) {
                if (evolutionMode && useArcs) {
                    // The clip cuts arcs whose boxes reach past the tile, so a circle centred on a
                    // corner shows only the quarter inside the inset square.
                    canvas.clipRect(viewSize * (inset), viewSize * (inset), viewSize * (1 - inset), viewSize * (1 - inset));
                    for (RectF rectF : arcRects[rotationCount]) {
                        if (rectF != null) canvas.drawArc(rectF, 0, 360, true, linePaint);
                    }
                } else {
                    // Each entry is one line, with its ends clamped so that tile edges at 0 or 1
                    // respect the separation inset.
                    for (float[] coords : segments[rotationCount]) {
                        if (coords != null) {
                            float x1 = clampCoordinate(coords[0]);
                            float y1 = clampCoordinate(coords[1]);
                            float x2 = clampCoordinate(coords[2]);
                            float y2 = clampCoordinate(coords[3]);
                            canvas.drawLine(viewSize * x1, viewSize * y1,
                                    viewSize * x2, viewSize * y2, piecePaint);
                        }
                    }
                }
            }
            // The intro waits for the first draw at full size, because the animations are built
            // with viewSize-based pivots.
            if (startPending) {
                startPending = false;
                startAnimation(introSet);
            }
        }
    }


    // A new height rebuilds paints, shape tables and every animation, including introSet with new
    // random timing. Any animation object held from before is replaced.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewSize = h;
        initialize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Non-interactive views consume the touch and never rotate.
        if (!interactive) return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Type 0 tiles and tiles already turning ignore the tap.
            if (type != 0 && !rotating) {
                // In hint mode a tap shows the dotted border for 600 ms and does not rotate.
                if (hintEnabled) {
                    showDottedBorder();
                    final PatternShapeView view = this;
                    // Handler() binds to the current thread's looper, which is the UI thread for
                    // touch events, so the delayed background clear runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.clearBackground();
                        }
                    }, 600);
                } else requestRotation(true, HintMode.ORDINAIRE);

            }
        }
        // Returning false from ACTION_DOWN means the rest of the gesture is not delivered to this
        // view; a single down event is enough to start a turn.
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setBigNumber(boolean bigNumber) {
        model.large = bigNumber;
        model.initialize(true);
        invalidate();
    }

    // Only stores the mode; the next draw switches between segments and arcs.
    public void setEvolutionMode(boolean mode) {
        evolutionMode = mode;
        model.alternate = mode;
    }


    // Flash joins the tile (no inset) in the RELIEE_TEMPORAIRE role; turning flash off separates
    // it again in the SELECTIONNE role.
    public void setFlash(boolean flash) {
        separated = !flash;
        pieceState = flash ? ThemeColors.ColorRole.RELIEE_TEMPORAIRE : ThemeColors.ColorRole.SELECTIONNE;
        model.mode = pieceState;
        invalidate();
    }

    public void setHint(boolean hintEnabled) {

        this.hintEnabled = hintEnabled;
    }

    public void setHintLinkActivated(boolean isActivated) {
        hintLinkActive = isActivated;
        invalidate();
    }

    public void setIsRotating(boolean isRotating) {
        rotating = isRotating;
    }

    public void setNbPieces(int count) {
        model.count = count;
        invalidate();
    }

    public void setNbPiecesEnabled(boolean enabled) {
        model.visible = enabled;
        invalidate();
    }

    public void setOnToggledListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    // Keeps the model's orientation in step; it does not wrap, so callers pass a count already
    // below the port count.
    public void setRotationCount(int count) {
        rotationCount = count;
        model.orientation = count;
    }

    public void setRotationFinishListener(RotationFinishListener l) {
        this.rotationFinishListener = l;
    }

    public void setSeparation(boolean separation) {
        separated = separation;
        invalidate();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeColor(ThemeColors.ColorRole pieceState) {
        this.pieceState = pieceState;
        model.mode = pieceState;
        invalidate();
    }

    // Same as setTypeColor but also restores the separation inset.
    public void setTypeColorWithSeparation(ThemeColors.ColorRole pieceState) {
        this.pieceState = pieceState;
        model.mode = pieceState;
        separated = true;
        invalidate();
    }

    public void showDottedBorder() {

        setBackgroundResource(R.drawable.dotted_border_shapeview);

    }

    // Draws a link border only for a tile with a left neighbour or marked linkedFirst, with no
    // link on either side, and with an active hint link. In every other case the background is
    // left as it is.
    public void updateBorder() {
        if (leftNeighbor != null || linkedFirst) {
            if (!hasLeftLink && !hasRightLink && hintLinkActive) {
                if (linkedFirst)
                    setBackgroundResource(R.drawable.dotted_linked_border_shapeview);
                else
                    setBackgroundResource(R.drawable.dotted_link_border_shapeview);
            }

        }
    }

    // Segment coordinates are fractions of the view size, one set per rotation.
    // Arc specs are either {centerX, centerY, radius} or, for types 7, 8, 11, 12, 13 and 19,
    // {left, top, right, bottom}.
    public void buildShapes() {
        // Arrays have room for four rotations. Entries a type does not use stay null, and onDraw
        // and the arcRects loop only index within the type's rotation count.
        segments = new float[4][][];
        arcSpecs = new float[4][][];
        arcRects = new RectF[4][];

        switch (type) {

            // Types 1 and 2 are straight bars that need only two orientations, vertical and
            // horizontal.
            case 1: {
                segments[0] = new float[][]{{0.5f, 0, 0.5f, 1}};
                segments[1] = new float[][]{{0, 0.5f, 1, 0.5f}};
                break;
            }
            case 2: {
                segments[0] = new float[][]{
                        {0.333f, 0, 0.333f, 1},
                        {0.666f, 0, 0.666f, 1}};
                segments[1] = new float[][]{
                        {0, 0.333f, 1, 0.333f},
                        {0, 0.666f, 1, 0.666f}
                };
                break;
            }
            // Corner pieces extend one leg by half the stroke width so the two legs overlap at the
            // bend. At viewSize 120 and stroke 20 the leg starts at 0.5 − 10/120 ≈ 0.417.
            case 6: {
                segments[0] = new float[][]{
                        {0.5f - strokeWidth / 2 / viewSize, 0.5f, 1, 0.5f},
                        {0.5f, 0.5f, 0.5f, 1}};
                segments[1] = new float[][]{
                        {0.5f, 0.5f, 0.5f, 1},
                        {0.5f + strokeWidth / 2 / viewSize, 0.5f, 0, 0.5f}};
                segments[2] = new float[][]{
                        {0.5f + strokeWidth / 2 / viewSize, 0.5f, 0, 0.5f},
                        {0.5f, 0.5f, 0.5f, 0}};
                segments[3] = new float[][]{
                        {0.5f, 0.5f + strokeWidth / 2 / viewSize, 0.5f, 0},
                        {0.5f, 0.5f, 1, 0.5f}};
                useArcs = true;
                // Each arc spec is a centre on a tile corner with radius 0.5, so only the quarter
                // circle inside the tile shows after clipping.
                arcSpecs[0] = new float[][]{{1, 1, 0.5f}};
                arcSpecs[1] = new float[][]{{0, 1, 0.5f}};
                arcSpecs[2] = new float[][]{{0, 0, 0.5f}};
                arcSpecs[3] = new float[][]{{1, 0, 0.5f}};
                break;
            }
            case 7: {
                segments[0] = new float[][]{
                        {0.5f, 0.333f, 1, 0.333f},
                        {0.5f, 0.666f, 1, 0.666f},
                        {0.5f, 0.333f - strokeWidth / 2 / viewSize, 0.5f, 1}};
                segments[1] = new float[][]{
                        {0.666f, 0.5f, 0.666f, 1},
                        {0.333f, 0.5f, 0.333f, 1},
                        {0, 0.5f, 0.666f + strokeWidth / 2 / viewSize, 0.5f}};
                segments[2] = new float[][]{
                        {0.5f, 0, 0.5f, 0.666f + strokeWidth / 2 / viewSize},
                        {0, 0.333f, 0.5f, 0.333f},
                        {0, 0.666f, 0.5f, 0.666f}};
                segments[3] = new float[][]{
                        {0.333f, 0, 0.333f, 0.5f},
                        {0.666f, 0, 0.666f, 0.5f},
                        {0.333f - strokeWidth / 2 / viewSize, 0.5f, 1, 0.5f}};
                useArcs = true;
                arcSpecs[0] = new float[][]{{0.5f, 0.333f, 1.5f, 1.5f},
                        {0.5f, 0.666f, 1.5f, 1.35f}};
                arcSpecs[1] = new float[][]{{-0.5f, 0.5f, 0.666f, 1.5f},
                        {-0.35f, 0.5f, 0.333f, 1.5f}};
                arcSpecs[2] = new float[][]{{-0.5f, -0.5f, 0.5f, 0.666f},
                        {-0.5f, -0.35f, 0.5f, 0.333f}};
                arcSpecs[3] = new float[][]{{0.333f, -0.5f, 1.5f, 0.5f},
                        {0.666f, -0.5f, 1.35f, 0.5f}};
                break;
            }
            case 8: {
                segments[0] = new float[][]{
                        {0.5f, 0.333f, 1, 0.333f},
                        {0.5f, 0.666f, 1, 0.666f},
                        {0.5f, 0, 0.5f, 0.666f + strokeWidth / 2 / viewSize}};
                segments[1] = new float[][]{
                        {0.666f, 0.5f, 0.666f, 1},
                        {0.333f, 0.5f, 0.333f, 1},
                        {0.333f - strokeWidth / 2 / viewSize, 0.5f, 1, 0.5f}};
                segments[2] = new float[][]{
                        {0.5f, 0.333f - strokeWidth / 2 / viewSize, 0.5f, 1},
                        {0, 0.333f, 0.5f, 0.333f},
                        {0, 0.666f, 0.5f, 0.666f}};
                segments[3] = new float[][]{
                        {0.333f, 0, 0.333f, 0.5f},
                        {0.666f, 0, 0.666f, 0.5f},
                        {0, 0.5f, 0.666f + strokeWidth / 2 / viewSize, 0.5f}};
                useArcs = true;
                arcSpecs[0] = new float[][]{{0.5f, -0.5f, 1.5f, 0.666f},
                        {0.5f, -0.35f, 1.5f, 0.333f}};
                arcSpecs[1] = new float[][]{{0.333f, 0.5f, 1.5f, 1.5f},
                        {0.666f, 0.5f, 1.35f, 1.5f}};
                arcSpecs[2] = new float[][]{{-0.5f, 0.333f, 0.5f, 1.5f},
                        {-0.5f, 0.666f, 0.5f, 1.35f}};
                arcSpecs[3] = new float[][]{{-0.5f, -0.5f, 0.666f, 0.5f},
                        {-0.35f, -0.5f, 0.333f, 0.5f}};
                break;
            }
            case 9: {
                segments[0] = new float[][]{{0.5f, 0, 0.5f, 1},
                        {0.5f, 0.5f, 1, 0.5f}};
                segments[1] = new float[][]{{0, 0.5f, 1, 0.5f},
                        {0.5f, 0.5f, 0.5f, 1}};
                segments[2] = new float[][]{{0.5f, 0, 0.5f, 1},
                        {0.5f, 0.5f, 0, 0.5f}};
                segments[3] = new float[][]{{0, 0.5f, 1, 0.5f},
                        {0.5f, 0.5f, 0.5f, 0}};
                useArcs = true;
                arcSpecs[0] = new float[][]{{1, 0, 0.5f}, {1, 1, 0.5f}};
                arcSpecs[1] = new float[][]{{1, 1, 0.5f}, {0, 1, 0.5f}};
                arcSpecs[2] = new float[][]{{0, 1, 0.5f}, {0, 0, 0.5f}};
                arcSpecs[3] = new float[][]{{0, 0, 0.5f}, {1, 0, 0.5f}};
                break;
            }
            // Type 10 defines only orientation 0; RotateEndListener keeps its count unchanged so
            // this single table stays in use.
            case 10: {
                segments[0] = new float[][]{{0.5f, 0, 0.5f, 1},
                        {0, 0.5f, 1, 0.5f}};
                useArcs = true;
                arcSpecs[0] = new float[][]{{1, 0, 0.5f}, {1, 1, 0.5f}, {0, 1, 0.5f},
                        {0, 0, 0.5f}};
                break;
            }
            case 11: {
                segments[2] = new float[][]{
                        {0, 0.333f, 1, 0.333f},
                        {0, 0.666f, 1, 0.666f},
                        {0.5f, 0, 0.5f, 0.666f + strokeWidth / 2 / viewSize}};
                segments[3] = new float[][]{
                        {0.666f, 0, 0.666f, 1},
                        {0.333f, 0, 0.333f, 1},
                        {0.333f - strokeWidth / 2 / viewSize, 0.5f, 1, 0.5f}};
                segments[0] = new float[][]{
                        {0.5f, 0.333f - strokeWidth / 2 / viewSize, 0.5f, 1},
                        {0, 0.333f, 1, 0.333f},
                        {0, 0.666f, 1, 0.666f}};
                segments[1] = new float[][]{
                        {0.333f, 0, 0.333f, 1},
                        {0.666f, 0, 0.666f, 1},
                        {0, 0.5f, 0.666f + strokeWidth / 2 / viewSize, 0.5f}};
                useArcs = true;
                arcSpecs[0] = new float[][]{{0.5f, 0.333f, 1.5f, 1.5f},
                        {0.5f, 0.666f, 1.5f, 1.35f},
                        {-0.5f, 0.333f, 0.5f, 1.5f},
                        {-0.5f, 0.666f, 0.5f, 1.35f}
                };
                arcSpecs[1] = new float[][]{{-0.5f, 0.5f, 0.666f, 1.5f},
                        {-0.35f, 0.5f, 0.333f, 1.5f},
                        {-0.5f, -0.5f, 0.666f, 0.5f},
                        {-0.35f, -0.5f, 0.333f, 0.5f}
                };
                arcSpecs[2] = new float[][]{{-0.5f, -0.5f, 0.5f, 0.666f},
                        {-0.5f, -0.35f, 0.5f, 0.333f},
                        {0.5f, -0.5f, 1.5f, 0.666f},
                        {0.5f, -0.35f, 1.5f, 0.333f}
                };
                arcSpecs[3] = new float[][]{{0.333f, -0.5f, 1.5f, 0.5f},
                        {0.666f, -0.5f, 1.35f, 0.5f},
                        {0.333f, 0.5f, 1.5f, 1.5f},
                        {0.666f, 0.5f, 1.35f, 1.5f}
                };
                break;
            }
            case 12: {
                segments[0] = new float[][]{
                        {0.5f, 0.333f, 1, 0.333f},
                        {0.5f, 0.666f, 1, 0.666f},
                        {0.0f, 0.5f, 0.5f, 0.5f},
                        {0.5f, 0.333f - strokeWidth / 2 / viewSize, 0.5f, 1}
                };
                segments[1] = new float[][]{
                        {0.666f, 0.5f, 0.666f, 1},
                        {0.333f, 0.5f, 0.333f, 1},
                        {0.5f, 0.5f, 0.5f, 0},
                        {0, 0.5f, 0.666f + strokeWidth / 2 / viewSize, 0.5f}
                };
                segments[2] = new float[][]{
                        {0.5f, 0, 0.5f, 0.666f + strokeWidth / 2 / viewSize},
                        {0, 0.333f, 0.5f, 0.333f},
                        {0, 0.666f, 0.5f, 0.666f},
                        {0.5f, 0.5f, 1, 0.5f}
                };
                segments[3] = new float[][]{
                        {0.333f, 0, 0.333f, 0.5f},
                        {0.666f, 0, 0.666f, 0.5f},
                        {0.5f, 0.5f, 0.5f, 1},
                        {0.333f - strokeWidth / 2 / viewSize, 0.5f, 1, 0.5f}
                };
                useArcs = true;
                arcSpecs[0] = new float[][]{{0.5f, 0.333f, 1.5f, 1.5f},
                        {0.5f, 0.666f, 1.5f, 1.35f},
                        {-0.5f, 0.5f, 0.5f, 1.5f}};
                arcSpecs[1] = new float[][]{{-0.5f, 0.5f, 0.666f, 1.5f},
                        {-0.35f, 0.5f, 0.333f, 1.5f},
                        {-0.5f, -0.5f, 0.5f, 0.5f}};
                arcSpecs[2] = new float[][]{{-0.5f, -0.5f, 0.5f, 0.666f},
                        {-0.5f, -0.35f, 0.5f, 0.333f},
                        {0.5f, -0.5f, 1.5f, 0.5f}};
                arcSpecs[3] = new float[][]{{0.333f, -0.5f, 1.5f, 0.5f},
                        {0.666f, -0.5f, 1.35f, 0.5f},
                        {0.5f, 0.5f, 1.5f, 1.5f}};
                break;
            }
            case 13: {
                segments[0] = new float[][]{
                        {0.5f, 0.333f - strokeWidth / 2 / viewSize, 0.5f, 1},
                        {0, 0.333f, 0.5f, 0.333f},
                        {0, 0.666f, 0.5f, 0.666f},
                        {0.5f, 0.5f, 1, 0.5f}
                };
                segments[1] = new float[][]{
                        {0.333f, 0, 0.333f, 0.5f},
                        {0.666f, 0, 0.666f, 0.5f},
                        {0.5f, 0.5f, 0.5f, 1},
                        {0, 0.5f, 0.666f + strokeWidth / 2 / viewSize, 0.5f}
                };
                segments[2] = new float[][]{
                        {0.5f, 0.333f, 1, 0.333f},
                        {0.5f, 0.666f, 1, 0.666f},
                        {0, 0.5f, 0.5f, 0.5f},
                        {0.5f, 0, 0.5f, 0.666f + strokeWidth / 2 / viewSize}
                };
                segments[3] = new float[][]{
                        {0.666f, 0.5f, 0.666f, 1},
                        {0.333f, 0.5f, 0.333f, 1},
                        {0.5f, 0.5f, 0.5f, 0},
                        {0.333f - strokeWidth / 2 / viewSize, 0.5f, 1, 0.5f}
                };
                useArcs = true;
                arcSpecs[0] = new float[][]{{-0.5f, 0.333f, 0.5f, 1.5f},
                        {-0.5f, 0.666f, 0.5f, 1.35f},
                        {0.5f, 0.5f, 1.5f, 1.5f}};
                arcSpecs[1] = new float[][]{{-0.5f, -0.5f, 0.666f, 0.5f},
                        {-0.35f, -0.5f, 0.333f, 0.5f},
                        {-0.5f, 0.5f, 0.5f, 1.5f}};
                arcSpecs[2] = new float[][]{{0.5f, -0.5f, 1.5f, 0.666f},
                        {0.5f, -0.35f, 1.5f, 0.333f},
                        {-0.5f, -0.5f, 0.5f, 0.5f}};
                arcSpecs[3] = new float[][]{{0.333f, 0.5f, 1.5f, 1.5f},
                        {0.666f, 0.5f, 1.35f, 1.5f},
                        {0.5f, -0.5f, 1.5f, 0.5f}};
                break;
            }
            case 14: {
                segments[0] = new float[][]{
                        {0.666f, 0.333f + strokeWidth / 2 / viewSize, 0.666f, 0},
                        {0.666f, 0.333f, 1, 0.333f},
                        {0.333f, 0.666f + strokeWidth / 2 / viewSize, 0.333f, 0},
                        {0.333f, 0.666f, 1, 0.666f}
                };
                segments[1] = new float[][]{
                        {0.666f - strokeWidth / 2 / viewSize, 0.666f, 1, 0.666f},
                        {0.666f, 0.666f, 0.666f, 1},
                        {0.333f - strokeWidth / 2 / viewSize, 0.333f, 1, 0.333f},
                        {0.333f, 0.333f, 0.333f, 1}
                };
                segments[2] = new float[][]{
                        {0.666f, 0.333f, 0.666f, 1},
                        {0.666f + strokeWidth / 2 / viewSize, 0.333f, 0, 0.333f},
                        {0.333f, 0.666f, 0.333f, 1},
                        {0.333f + strokeWidth / 2 / viewSize, 0.666f, 0, 0.666f}
                };
                segments[3] = new float[][]{
                        {0.333f + strokeWidth / 2 / viewSize, 0.333f, 0, 0.333f},
                        {0.333f, 0.333f, 0.333f, 0},
                        {0.666f + strokeWidth / 2 / viewSize, 0.666f, 0, 0.666f},
                        {0.666f, 0.666f, 0.666f, 0}
                };
                useArcs = true;
                // Two concentric arcs of radius 1/3 and 2/3 around the same corner, matching the
                // two bent lines in the segment tables.
                arcSpecs[0] = new float[][]{{1, 0, 0.333f}, {1, 0, 0.666f}};
                arcSpecs[1] = new float[][]{{1, 1, 0.333f}, {1, 1, 0.666f}};
                arcSpecs[2] = new float[][]{{0, 1, 0.333f}, {0, 1, 0.666f}};
                arcSpecs[3] = new float[][]{{0, 0, 0.333f}, {0, 0, 0.666f}};
                break;
            }
            case 19: {
                segments[0] = new float[][]{
                        {0.5f, 0.333f, 1, 0.333f},
                        {0.5f, 0.666f, 1, 0.666f},
                        {0.5f, 0.333f - strokeWidth / 2 / viewSize, 0.5f, 1}
                };
                segments[1] = new float[][]{
                        {0.666f, 0.5f, 0.666f, 1},
                        {0.333f, 0.5f, 0.333f, 1},
                        {0, 0.5f, 0.666f + strokeWidth / 2 / viewSize, 0.5f}
                };
                segments[2] = new float[][]{
                        {0.5f, 0, 0.5f, 0.666f + strokeWidth / 2 / viewSize},
                        {0, 0.333f, 0.5f, 0.333f},
                        {0, 0.666f, 0.5f, 0.666f}
                };
                segments[3] = new float[][]{
                        {0.333f, 0, 0.333f, 0.5f},
                        {0.666f, 0, 0.666f, 0.5f},
                        {0.333f - strokeWidth / 2 / viewSize, 0.5f, 1, 0.5f}
                };
                useArcs = true;
                arcSpecs[0] = new float[][]{{0.5f, 0.333f, 1.5f, 1.5f},
                        {0.5f, 0.666f, 1.5f, 1.35f}};
                arcSpecs[0] = new float[][]{{0.5f, 0.333f, 1.5f, 1.5f},
                        {0.5f, 0.666f, 1.5f, 1.35f},
                        {-0.5f, 0.333f, 0.5f, 1.5f}};
                arcSpecs[1] = new float[][]{{-0.5f, 0.5f, 0.666f, 1.5f},
                        {-0.35f, 0.5f, 0.333f, 1.5f}};
                arcSpecs[2] = new float[][]{{-0.5f, -0.5f, 0.5f, 0.666f},
                        {-0.5f, -0.35f, 0.5f, 0.333f}};
                arcSpecs[3] = new float[][]{{0.333f, -0.5f, 1.5f, 0.5f},
                        {0.666f, -0.5f, 1.35f, 0.5f}};
                break;
            }
            default:
                break;
        }

        // Converts each spec into a pixel box for drawArc; this depends on viewSize, so the boxes
        // are rebuilt whenever initialize runs.
        if (useArcs) {
            // arcSpecs[rot] must be set for every rotation below the type's port count, or
            // arcSpecs[rot].length fails.
            for (int rot = 0; rot < TileType.portCounts[type]; rot++) {
                arcRects[rot] = new RectF[arcSpecs[rot].length];
                int count = 0;
                for (float[] spec : arcSpecs[rot]) {

                    // Types 7, 8, 11, 12, 13 and 19 give a bounding box as fractions {left, top,
                    // right, bottom}. All other types give {centerX, centerY, radius}, turned into
                    // a square around the centre. For example, {1, 1, 0.5} at viewSize 120 becomes
                    // the box 60,60 to 180,180.
                    if (type != 7 && type != 8 && type != 11 && type != 12 && type != 13 && type != 19) {
                        float left = spec[0];
                        float top = spec[1];
                        arcRects[rot][count] = new RectF((left - spec[2]) * viewSize, (top - spec[2]) * viewSize,
                                (left + spec[2]) * viewSize, (top + spec[2]) * viewSize);
                        count++;
                    } else {
                        float left = spec[0];
                        float top = spec[1];
                        float right = spec[2];
                        float bottom = spec[3];
                        arcRects[rot][count] = new RectF(left * viewSize, top * viewSize, right * viewSize, bottom * viewSize);
                        count++;
                    }

                }
            }
        }
    }

    // Delegates to TileType with this tile's type and current orientation.
    public int getRotatedIndex(int index) {
        return TileType.rotationDistance(type, rotationCount, index);
    }

    // Turns the tile back by quarterTurns; RotationListener subtracts the steps when the animation
    // ends. Zero steps skips the animation and completes at once.
    public void rotateBy(int quarterTurns) {
        if (quarterTurns != 0) {
            // The negative angle turns counterclockwise: 2 steps gives −180 degrees over 400 ms.
            // fillBefore is false, so the start transform is not applied before the first frame.
            backRotateAnim = new RotateAnimation(0, -quarterTurns * 90, viewSize / 2, viewSize / 2);
            backRotateAnim.setStartOffset(0);
            backRotateAnim.setDuration(400);
            backRotateAnim.setFillEnabled(true);
            backRotateAnim.setFillBefore(false);
            RotationListener rotateListener = new RotationListener();
            rotateListener.setView(this);
            rotateListener.setSteps(quarterTurns);
            backRotateAnim.setAnimationListener(rotateListener);
            startAnimation(backRotateAnim);
        } else {
            completeRotation();
        }

    }

    // Shows or hides the companion model by switching its active flag.
    public void setDisplayed(boolean displayed) {
        model.active = displayed;
        invalidate();

    }

    // lastAction is stored before the gate, so it is set even when the turn does not start.
    public void playAnimationFor(HintMode mode) {
        lastAction = mode;
        // Welcome, solution, hint and hint-auto turns bypass canRotate; ordinary turns need it.
        if (canRotate || mode == HintMode.WELCOMETUTO || mode == HintMode.SOLUTION || mode == HintMode.HINT_AUTO || mode == HintMode.HINT) {
            if (mode == HintMode.SOLUTION) startAnimation(solutionRotateAnim);
            else if (mode == HintMode.HINT) {
                startAnimation(hintRotateAnim);
            } else if (mode == HintMode.WELCOMETUTO) {
                startAnimation(welcomeRotateAnim);
            } else if (mode == HintMode.HINT_AUTO) {
                startAnimation(hintAutoRotateAnim);
            } else {
                // The ripple is centred on this tile in the grandparent's coordinates, by adding
                // the parent's offset. The vertical centre uses getWidth, so it assumes a square
                // tile. The radius is twice the width, and ripple must be set before an ordinary
                // turn.
                View parent = (View) getParent();
                ripple.startRipple(getLeft() + parent.getLeft() + getWidth() / 2, getTop() + parent.getTop() + getWidth() / 2, 2 * getWidth());
                startAnimation(defaultRotateAnim);
            }
        }
    }

    // Shrinks the tile to nothing, then EvolutionListener grows it back and switches evolution
    // mode to flag. Rotation is locked until the scale-in ends.
    public void playScaleOut(boolean flag) {
        Random rand = new Random();
        // Both random values fall in 500..1299 ms. The scale-out waits startDelay, and each half of
        // the out/in pair lasts pairDuration / 2, which is 250..649 ms.
        int pairDuration = (rand.nextInt(1300));
        if (pairDuration < 500) pairDuration += 500;
        int startDelay = (rand.nextInt(1300));
        if (startDelay < 500) startDelay += 500;
        scaleOutAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOutAnim.setStartOffset(startDelay);
        scaleOutAnim.setDuration(pairDuration / 2);
        // fillAfter keeps the tile at zero size after the shrink, so it stays hidden until
        // ScaleOutListener starts scaleInAnim.
        scaleOutAnim.setFillAfter(true);
        scaleOutAnim.setFillBefore(false);
        scaleInAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnim.setStartOffset(0);
        scaleInAnim.setDuration(pairDuration / 2);
        // fillBefore applies the zero scale before the first frame of the growth.
        scaleInAnim.setFillBefore(true);
        ScaleOutListener sl = new ScaleOutListener();
        sl.setView(this);
        sl.setFlag(flag);
        scaleOutAnim.setAnimationListener(sl);
        EvolutionListener el = new EvolutionListener();
        el.setView(this);
        el.setMode(flag);
        scaleInAnim.setAnimationListener(el);
        startAnimation(scaleOutAnim);

    }

    public void disableRotation() {

        canRotate = false;
    }

    // Draws a red dashed arc with a small red arrowhead; the arc's position and the arrow's corner
    // depend on the current orientation.
    public void drawHighlight(Canvas canvas) {
        Paint pencil = new Paint();
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        Paint arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setColor(Color.RED);
        arrowPaint.setStrokeWidth(strokeWidth / 5);
        pencil.setStyle(Paint.Style.STROKE);
        pencil.setColor(Color.RED);
        pencil.setStrokeWidth(strokeWidth / 5);
        Path path = new Path();
        Path arrow = new Path();
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20, 10}, 0);
        pencil.setPathEffect(dashPathEffect);
        RectF rectF = new RectF();
        // The oval is inset by a tenth of the width on each side: at 120 px it runs from 12,12 to
        // 108,108.
        rectF.set(width / 10, width / 10, canvas.getWidth() - width / 10, canvas.getHeight() - height / 10);

        switch (rotationCount) {

            case 0:
                // The arc starts at 310 degrees and sweeps 193 degrees backwards. At 120 px the
                // arrow tip sits at 98,30, with strokes to 98,6 and 74,30.
                path.addArc(rectF, 310, -193);
                arrow.moveTo(3 * width / 4 + width / 15, width / 4);
                arrow.lineTo(3 * width / 4 + width / 15, width / 4 - width / 5);
                arrow.moveTo(3 * width / 4 + width / 15, width / 4);
                arrow.lineTo(3 * width / 4 + width / 15 - width / 5, width / 4);
                canvas.drawPath(path, pencil);
                canvas.drawPath(arrow, arrowPaint);
                break;
            case 1:
                // A start angle of 400 is the same as 40 degrees, so this is the orientation 0 arc
                // turned by 90 degrees.
                path.addArc(rectF, 400, -193);
                arrow.moveTo(3 * width / 4, width / 15 + 3 * width / 4);
                arrow.lineTo(3 * width / 4, width / 15 + 3 * width / 4 - width / 5);
                arrow.moveTo(3 * width / 4, width / 15 + 3 * width / 4);
                arrow.lineTo(3 * width / 4 + width / 5, width / 15 + 3 * width / 4);
                canvas.drawPath(path, pencil);
                canvas.drawPath(arrow, arrowPaint);
                break;
            case 2:
                break;

        }
        // Draws the paths again after the switch; for orientations other than 0 and 1 both paths
        // are empty, so nothing shows.
        canvas.drawPath(path, pencil);
        canvas.drawPath(arrow, arrowPaint);


    }

    // Only exact 0 or 1 ends are moved. With separationInset 0.008, a 1 becomes 0.992, which is
    // 119.04 px at viewSize 120. Inner coordinates such as 0.5 stay as they are.
    public float clampCoordinate(float coord) {
        float inset = separated ?  separationInset : 0;
        if (coord == 1) return (1 - inset);
        else if (coord == 0) return (inset);
        else return coord;
    }

    // Marks this view and its left neighbour as waiting and not yet notified, then starts both
    // animations so RotateEndListener can pair their reports.
    public void requestRotation(boolean reverse, HintMode hintMode) {
        linkWaiting = true;
        notified = false;
        this.reverse = reverse;
        if (rightNeighbor != null) rightNeighbor.notified = false;
        if (leftNeighbor != null) {
            // Registers this view as the neighbour's right partner, so the neighbour's end-of-turn
            // check can see whether this view has finished.
            leftNeighbor.rightNeighbor = this;
            leftNeighbor.linkWaiting = true;
            leftNeighbor.notified = false;
            // Both views start with the same mode, but the neighbour's own canRotate can still
            // stop its ordinary turn.
            this.playAnimationFor(hintMode);
            leftNeighbor.playAnimationFor(hintMode);
        } else
            this.playAnimationFor(hintMode);
    }

    // Hides the view when the animation it is attached to ends; the intro attaches it to the
    // scale-out.
    public class HideListener implements Animation.AnimationListener {
        PatternShapeView view;

        public void setView(PatternShapeView target) {
            view = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    // End listener for rotateBy: it subtracts steps from rotationCount, wraps it, copies it to the
    // model and finishes through completeRotation.
    public class RotationListener implements Animation.AnimationListener {

        PatternShapeView view;
        int steps;

        public void setView(PatternShapeView target) {
            view = target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            settled = true;
            model.active = true;
            // Subtract and wrap once: count 1 with 3 steps and 4 ports gives −2, then 2.
            rotationCount = rotationCount - steps;
            if (rotationCount < 0) rotationCount = rotationCount + TileType.portCounts[type];
            model.orientation = rotationCount;
            completeRotation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            settled = false;
            model.active = false;
            // The dotted background is removed as soon as the backward turn starts.
            view.clearBackground();
            view.invalidate();
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }
    }

}

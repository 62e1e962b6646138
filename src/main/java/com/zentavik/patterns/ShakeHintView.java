/*
 * Draws a locale-formatted count at a spot taken from per-type, per-orientation tables of
 * fractions of the view's height, and can add a red dashed arc with a two-stroke arrowhead beneath
 * it. startShake plays a shake animation from a resource; each time it ends, the handler calls
 * reshake 2500 ms later, so the shake and its sound repeat while pendingShake is set, until
 * cancelShake drops the queued call. Text size and stroke widths come from height, which
 * onSizeChanged sets before it re-runs initialize. The handler and its runnable are made once and
 * survive every re-initialization.
 */
package com.zentavik.patterns;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.zentavik.patterns.prefs.SoundManager;
import com.zentavik.patterns.prefs.ThemeColors;

import java.text.NumberFormat;

public class ShakeHintView extends View {
    /**
     * alternate picks altTextOffsets over textOffsets in onDraw, but only when wide is also true.
     */
    boolean active, alternate, wide, visible, large, dashed, pendingShake, drawArrows, arrowsEnabled; //for choosing different position
    boolean pendingFlag; // the tutorial marks its waiting cell here, as on the PatternShapeView
    /**
     * count is the number drawn, and only values above zero are shown; orientation is the row read
     * from the offset tables and also selects the arrow layout.
     */
    int count, digitShift, type, orientation;
    /**
     * height is the layout height in pixels; text size, strokeBase and every text offset scale
     * with it.
     */
    float strokeBase, height, numberSpacing, textSizeDivisor;
    Handler handler;
    Runnable shakeRunnable;
    MainActivity activity;
    Animation hintAnimation;
    ThemeColors.ColorRole mode;
    public ThemeColors theme;
    private Paint paint;
    private Paint textPaint;
    private Paint arrowPaint, dashedPaint;
    ScaleAnimation scaleAnimation;
    ShakeRestartListener restartListener;
    /**
     * Each row belongs to one orientation and holds {x, y} as fractions of height, where y is the
     * text baseline.
     */
    public float[][] textOffsets, altTextOffsets;

    /**
     * The context must be a MainActivity, because it is cast to one. height is still 0 here, so
     * text size and stroke widths stay 0 until onSizeChanged runs initialize again. A count of -1
     * keeps the number hidden.
     */
    public ShakeHintView(Context context, int mwidth, int mheight, int mType, int mOrientation, ThemeColors mtheme, boolean mDashed){
        super(context);
        count = -1;
        active = true;
        alternate = false;
        wide = false;
        visible = true;
        large = true;
        dashed = false;
        pendingShake = false;
        drawArrows = false;
        arrowsEnabled = true;
        type = mType;
        theme = mtheme;
        mode = ThemeColors.ColorRole.ORDINAIRE;
        orientation = mOrientation;
        dashed = mDashed;
        activity = (MainActivity)context;
        // The view starts almost fully transparent, and nothing in this class raises the alpha.
        setAlpha((float)0.00001);
        initialize(true);
    }

    //re-initiate for sizeChanged
    public void initialize(boolean reinitialize){
        int scaleDuration;
        float factor = 1.5f;
        // The arrow paints are made only on this branch, so drawArrows works only for dashed
        // views.
        if (dashed){
            initArrowPaints();
            scaleDuration = 600;
            factor = (float)1.7;
        }
        else scaleDuration = 200;
        // The pivot is RELATIVE_TO_SELF, so it scales about the centre. With one reversed
        // repeat it grows and shrinks back: 1200 ms in all when dashed, 400 ms otherwise.
        scaleAnimation = new ScaleAnimation((float)1.0, factor, (float)1.0, factor, Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setDuration(scaleDuration);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(false);
        scaleAnimation.setRepeatCount(1);
        // A tension of 1 carries the scale a little past factor before it settles.
        scaleAnimation.setInterpolator(new OvershootInterpolator(1));
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        paint = new Paint();
        paint.setColor(Color.parseColor(theme.getColor(mode)));
        // textPaint is the same Paint object as paint, so the text size set below and the stroke
        // width both land on it, and onDraw's colour refresh also recolours the text.
        textPaint = paint;
        // With height 140 and large set, the text size is 140 / 2.8 = 50 and strokeBase is 140 / 6
        // ≈ 23.3.
        if (large){textSizeDivisor = (float)2.8; numberSpacing = (float)2.2;}
        else {
            textSizeDivisor = 4;
            numberSpacing = (float)2.9;
        }
        textPaint.setTextSize(height / textSizeDivisor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        strokeBase = height/6;
        paint.setStrokeWidth(strokeBase);
        ViewRefListener viewRefListener = new ViewRefListener();
        viewRefListener.setView(ShakeHintView.this);
        // The shake animation is reloaded on every initialize and keeps the one restartListener
        // made just below.
        hintAnimation = AnimationUtils.loadAnimation(activity, R.anim.hint_animation);
        restartListener = new ShakeRestartListener();
        hintAnimation.setAnimationListener(restartListener);
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one. Both are made once, so cancelShake still reaches a reshake queued before a resize.
        if (handler == null) {
            handler = new Handler();
            shakeRunnable = new Runnable() {
                @Override
                public void run() {reshake();}
            };
        }
        // Re-running initOffsets on each resize rebuilds both tables for the current type and
        // size.
        if (reinitialize) initOffsets();
    }

    public class ViewRefListener implements Animation.AnimationListener{
        ShakeHintView view;
        public void setView(ShakeHintView v){view = v;}

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Both paints stroke in red; the dashed one draws 20 px on and 10 px off, starting at phase 0.
     */
    public void initArrowPaints(){
        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setColor(Color.RED);
        dashedPaint = new Paint();
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(Color.RED);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
    }

    public void initOffsets(){
        // Types with no case of their own (3, 4, 5 and any other) keep these zero-filled 4×2
        // tables, which put the text's left edge at minus digitShift and its baseline on the top
        // edge.
        textOffsets = new float[4][2];
        altTextOffsets = new float[4][2];
        switch(type){
            // Types 1 and 2 give two rows, so they support orientation 0 or 1 only.
            case 1:
                if (large){
                    textOffsets = new float[][]{
                            {(float)0.18, (float)0.30},
                            {(float)0.18, (float)0.34}
                    };
                }
                else {
                    textOffsets = new float[][]{
                            {(float)0.18, (float)0.30},
                            {(float)0.18, (float)0.30}
                    };
                }
                break;
            case 2:
                if (large){
                    textOffsets = new float[][]{
                            {(float)-0.02, (float)0.30},
                            {(float)0.02, (float)0.20}
                    };
                }else {
                    textOffsets = new float[][]{
                            {(float)0.10, (float)0.30},
                            {(float)0.10, (float)0.20}
                    };
                }
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                // Types 6 to 14 set wide, which lets alternate switch to the second table;
                // initOffsets never sets it back to false.
                wide = true;
                if (large){
                    textOffsets = new float[][]{
                            {(float)0.22, (float)0.35},
                            {(float)0.18, (float)0.30},
                            {(float)0.18, (float)0.30},
                            {(float)0.18, (float)0.30},
                    };
                    altTextOffsets = new float[][]{
                            {(float)0.40, (float)0.50},
                            {(float)0.18, (float)0.37},
                            {(float)0.05, (float)0.22},
                            {(float)0.22, (float)0.35},
                    };
                }
                else {
                    textOffsets = new float[][]{
                            {(float)0.22, (float)0.35},
                            {(float)0.18, (float)0.30},
                            {(float)0.18, (float)0.30},
                            {(float)0.22, (float)0.35},
                    };
                    altTextOffsets = new float[][]{
                            {(float)0.40, (float)0.50},
                            {(float)0.18, (float)0.37},
                            {(float)0.12, (float)0.22},
                            {(float)0.22, (float)0.35},
                    };
                }
                break;
            case 7:
                wide = true;
                if (large){
                    textOffsets = new float[][]{
                            {(float)0.18, (float)0.30},
                            {(float)0.10, (float)0.35},
                            {(float)0.02, (float)0.20},
                            {(float)0.05, (float)0.30},
                    };
                    altTextOffsets = new float[][]{
                            {(float)0.37, (float)0.45},
                            {(float)0.10, (float)0.37},
                            {(float)0.02, (float)0.15},
                            {(float)0.05, (float)0.30},
                    };
                }
                else {
                    textOffsets = new float[][]{
                            {(float)0.22, (float)0.30},
                            {(float)0.10, (float)0.30},
                            {(float)0.10, (float)0.20},
                            {(float)0.10, (float)0.30},
                    };
                    altTextOffsets = new float[][]{
                            {(float)0.37, (float)0.45},
                            {(float)0.10, (float)0.37},
                            {(float)0.10, (float)0.20},
                            {(float)0.10, (float)0.30},
                    };
                }
                break;
            case 8:
                wide = true;
                if (large){
                    textOffsets = new float[][]{
                            {(float)0.20, (float)0.20},
                            {(float)0.10, (float)0.37},
                            {(float)0.17, (float)0.20},
                            {(float)0.05, (float)0.30},
                    };
                    altTextOffsets = new float[][]{
                            {(float)0.20, (float)0.25},
                            {(float)0.28, (float)0.52},
                            {(float)0.02, (float)0.20},
                            {(float)0.02, (float)0.20},
                    };
                }
                else {
                    textOffsets = new float[][]{
                            {(float)0.20, (float)0.20},
                            {(float)0.10, (float)0.30},
                            {(float)0.17, (float)0.20},
                            {(float)0.10, (float)0.30},
                    };
                    altTextOffsets = new float[][]{
                            {(float)0.20, (float)0.20},
                            {(float)0.28, (float)0.52},
                            {(float)0.15, (float)0.20},
                            {(float)0.05, (float)0.20},
                    };

                }
                break;
            case 9:
                wide = true;
                if (large){
                    textOffsets = new float[][]{
                            {(float)0.18, (float)0.34},
                            {(float)0.18, (float)0.34},
                            {(float)0.18, (float)0.34},
                            {(float)0.18, (float)0.34},
                    };
                    altTextOffsets = new float[][]{
                            {(float)0.30, (float)0.60},
                            {(float)0.12, (float)0.38},
                            {(float)0.12, (float)0.22},
                            {(float)0.12, (float)0.25},
                    };
                }
                else {
                    textOffsets = new float[][]{
                            {(float)0.18, (float)0.30},
                            {(float)0.18, (float)0.30},
                            {(float)0.18, (float)0.30},
                            {(float)0.18, (float)0.30},
                    };

                    altTextOffsets = new float[][]{
                            {(float)0.30, (float)0.60},
                            {(float)0.42, (float)0.50},
                            {(float)0.12, (float)0.22},
                            {(float)0.12, (float)0.25},
                    };
                }
                break;
            // Type 10 has a single row, so only orientation 0 can be read from its tables.
            case 10:
                wide = true;
                if (large){
                    textOffsets = new float[][]{
                            {(float)0.18, (float)0.34},
                    };
                    altTextOffsets = new float[][]{
                            {(float)0.12, (float)0.25},
                    };
                }
                else {
                    textOffsets = new float[][]{
                            {(float)0.18, (float)0.30},
                    };

                    altTextOffsets = new float[][]{
                            {(float)0.12, (float)0.25},
                    };
                }
                break;
            // Types 11 to 14 use the same tables whether large is set or not.
            case 11:
                wide = true;
                textOffsets = new float[][]{
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                };
                altTextOffsets = new float[][]{
                        {(float)0.05, (float)0.22},
                        {(float)-0.02, (float)0.22},
                        {(float)-0.02, (float)0.18},
                        {(float)0.15, (float)0.60},
                };
                break;
            case 12:
                wide = true;
                textOffsets = new float[][]{
                        {(float)0.20, (float)0.22},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                };
                altTextOffsets = new float[][]{
                        {(float)0.20, (float)0.35},
                        {(float)-0.02, (float)0.22},
                        {(float)-0.02, (float)0.18},
                        {(float)0.05, (float)0.05},
                };
                break;
            case 13:
                wide = true;
                textOffsets = new float[][]{
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                };
                altTextOffsets = new float[][]{
                        {(float)0.05, (float)0.22},
                        {(float)-0.02, (float)0.22},
                        {(float)-0.02, (float)0.18},
                        {(float)0.15, (float)0.45},
                };
                break;
            case 14:
                wide = true;
                textOffsets = new float[][]{
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.22},
                };
                altTextOffsets = new float[][]{
                        {(float)0.05, (float)0.35},
                        {(float)0.22, (float)0.35},
                        {(float)0.05, (float)0.22},
                        {(float)0.05, (float)0.05},
                };
                break;
            default:
                break;
        }
    }

    /**
     * Chains the shakes: the end of each shake animation schedules the next one.
     */
    public class ShakeRestartListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // cancelShake removes this callback.
            handler.postDelayed(shakeRunnable, 2500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Does nothing unless startShake has set pendingShake. Otherwise it replays the shake and the
     * sound, and reaches here again through the listener.
     */
    public void reshake(){
        if (pendingShake) {
            // A new Animation instance is loaded each time; it hides the field of the same name.
            Animation hintAnimation = AnimationUtils.loadAnimation(activity, R.anim.hint_animation);
            hintAnimation.setAnimationListener(restartListener);
            // Clearing the old animation and removing any queued run before starting keeps no more
            // than one reshake pending.
            cancelShake();
            startAnimation(hintAnimation);
            // The sound is skipped while the activity reports itself paused, but the animation
            // still runs.
            if (!activity.paused) SoundManager.getInstance().play("shaking");
        }
    }

    /**
     * Setting pendingShake first is what lets the reshake calls that follow go ahead.
     */
    public void startShake(){
        pendingShake = true;
        startAnimation(hintAnimation);
        if (!activity.paused) SoundManager.getInstance().play("shaking");
    }

    public void playScaleAnimation(){
        startAnimation(scaleAnimation);
    }

    /**
     * Does exactly what playScaleAnimation does. With a reversed repeat and fill-after, the view
     * ends back at scale 1.
     */
    public void replayScaleAnimation(){
        startAnimation(scaleAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Arrows are drawn before the early return, so they show even when the number is hidden.
        if (drawArrows && arrowsEnabled) drawArrows(canvas);
        // The colour is re-read from the theme on every frame, so a change to mode or theme shows
        // on the next invalidate.
        paint.setColor(Color.parseColor(theme.getColor(mode)));
        height = canvas.getHeight();
        // Drawing stops when the canvas height differs from the layout height, when type is 0,
        // when count is not positive, or when active or visible is false. Text size is not
        // recomputed here; it changes only through initialize.
        if (height != getLayoutParams().height || type==0 || count <= 0 || !active || !visible) return;
        // The default-locale format adds grouping separators, so 1234 may appear as "1,234".
        NumberFormat format = NumberFormat.getInstance();
        String text = format.format(count);
        float textLength = textPaint.measureText(text);
        digitShift = 0;
        // Numbers of two or more digits shift left by part of their width. A 60 px wide text with
        // large spacing 2.2 shifts by (int)(60 / 2.2) = 27 px.
        if (count > 9)  digitShift = (int)(textLength/numberSpacing);
        if (alternate && wide){
            canvas.drawText(text, height*altTextOffsets[orientation][0] - digitShift, height*altTextOffsets[orientation][1], textPaint);
        }
        else {
            // For type 1, large, orientation 0 and height 140, the text starts at x = 140 × 0.18 =
            // 25.2 and its baseline sits at y = 140 × 0.30 = 42.
            canvas.drawText(text, height*textOffsets[orientation][0] - digitShift, height*textOffsets[orientation][1], textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // height must be set before initialize, because text size and strokeBase are derived from
        // it.
        height = h;
        initialize(true);
    }

    /**
     * Stops the current animation and drops any scheduled reshake, but leaves pendingShake as it
     * is.
     */
    public void cancelShake(){
        clearAnimation();
        // Removing callbacks after clearAnimation also drops a reshake that was posted while the
        // animation was being torn down.
        handler.removeCallbacks(shakeRunnable);
    }

    /**
     * This needs the paints from initArrowPaints, which exist only for a dashed view. Stroke width
     * is strokeBase / 5, which is height / 30.
     */
    public void drawArrows(Canvas canvas){
        arrowPaint.setStrokeWidth(strokeBase/5);
        dashedPaint.setStrokeWidth(strokeBase/5);
        float sw, sh;
        sw = (float)canvas.getWidth();
        sh = (float)canvas.getHeight();
        RectF rectF = new RectF();
        // The arc's box is inset by a tenth of the width on the left, top and right, and by a
        // tenth of the height at the bottom.
        rectF.set(sw/10, sw/10, canvas.getWidth()-sw/10, canvas.getHeight()-sh/10);
        Path path = new Path();
        Path dashedArc = new Path();
        switch (orientation){
            case 0:
                // Canvas angles run clockwise from 3 o'clock, so the arc starts at 310° and sweeps
                // 193° anticlockwise over the top, ending at 117°.
                dashedArc.addArc(rectF, (float)310, (float)-193);
                float x1, y1, length;
                // The arrowhead is two strokes from one corner point, each sw/5 long. With sw =
                // 300 the corner is (245, 75), and the strokes reach (245, 15) and (185, 75).
                x1 = 3*sw/4+sw/15;
                y1 = sw/4;
                path.moveTo(x1, y1);
                length = sw/5;
                path.lineTo(x1, y1-length); //arrow up, main line
                path.moveTo(x1, y1); // back to the corner
                path.lineTo(x1-length, y1); //arrow left
                canvas.drawPath(dashedArc, dashedPaint);
                canvas.drawPath(path, arrowPaint);
                break;
            case 1:
                // A start of 400° is the same as 40°; the arc sweeps anticlockwise to 207°. The
                // arrowhead corner sits at (3sw/4, 3sw/4 + sw/15), with one stroke up and one to
                // the right.
                dashedArc.addArc(rectF, (float)400, (float)-193);
                float x2, y2, length2;
                x2 = 3*sw/4;
                y2 = 3*sw/4+sw/15;
                path.moveTo(x2, y2);
                length2 = sw/5;
                path.lineTo(x2, y2-length2);
                path.moveTo(x2, y2); // back to the corner
                path.lineTo(x2+length2, y2);
                canvas.drawPath(dashedArc, dashedPaint);
                canvas.drawPath(path, arrowPaint);
                break;
            // Any orientation other than 0 or 1 draws nothing.
            default: return;
        }
        canvas.drawPath(dashedArc, dashedPaint);
        canvas.drawPath(path, arrowPaint);
    }

}

/*
 * Draws a hold-to-record button as two concentric translucent white circles and turns presses into
 * start, stop and cancel callbacks on a RecordInterface. A press grows the outer circle and
 * shrinks the inner one over 150 ms. If the finger is still down when that ends, a green arc
 * sweeps clockwise from the top through 360 degrees over mTime seconds. Releasing reports onCancel
 * for holds under 3000 ms and onStop for longer ones, while a sweep that completes under the
 * finger reports onStop itself. The isPressed and isRecording flags are shared by the touch
 * handler and the animator listeners and decide which of these paths runs.
 */
package com.bradetro.caibian.activity.Medias;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradetro.caibian.R;
import com.bradetro.caibian.manager.UIUtils;

public class CircleProgressView extends View {
    /**
     * Set on press; onDraw draws the progress arc only while it is true, and a press starts a new
     * recording only while it is false.
     */
    private boolean isRecording = false;
    public Paint bgPaint;
    public Paint borderPaint;
    /**
     * Current radii, changed frame by frame by startAnimation; the Init values keep the resting
     * sizes from onMeasure so a release can animate back to them.
     */
    private float mBigRadius;
    private float mInitBigRadius;
    private float mSmallRadius;
    private float mInitSmallRadius;
    /**
     * Sweep angle of the arc in degrees, from 0 to 360, fed by mProgressAni.
     */
    private float mCurrentProgress;
    private ValueAnimator mProgressAni;
    RecordInterface recordInterface;
    /**
     * Length of one full sweep in seconds; it is read once in init, so changing it later does not
     * alter the animator.
     */
    private int mTime = 60;
    /**
     * True from ACTION_DOWN until release or the end of a full sweep, whichever comes first; the
     * listeners use it to tell whether the finger is still down.
     */
    private boolean isPressed;
    public int width;
    public int height;
    private float mProgressW;
    public long startTime;
    public long endTime;
    /**
     * onStart fires on press, onCancel on a release under 3000 ms, and onStop on a longer hold or
     * a completed sweep.
     */
    public interface RecordInterface {
        void onStart();

        void onStop();

        void onCancel();
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }



    public RecordInterface getRecordInterface() {
        return recordInterface;
    }

    public void setRecordInterface(RecordInterface recordInterface) {
        this.recordInterface = recordInterface;
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CircleProgressView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);

    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);


        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        // 2 dp converted to pixels; drawPro insets the arc by half of it so the stroke stays
        // inside the outer circle.
        mProgressW = UIUtils.dp2px(2.0f);
        borderPaint.setStrokeWidth(mProgressW);//画笔宽度
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.green));

        // Sweeps 0 to 360 degrees; this single animator is reused for every press and restarted by
        // startProgressAnimation.
        mProgressAni = ValueAnimator.ofFloat(0, 360);
        mProgressAni.setDuration(mTime * 1000);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken as they are, whatever the mode; width sets both radii, and
        // height sets only the vertical centre.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer half-width times 0.75, so a width of 200 gives an outer radius of 75 and an
        // inner one of 56.25. Every measure pass resets both the current and the resting radii.
        mInitBigRadius = mBigRadius = (width / 2) * 0.75f;
        mInitSmallRadius = mSmallRadius = mBigRadius * 0.75f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outer disc is the more transparent white, and the inner disc is drawn over it in a
        // more opaque white.
        bgPaint.setColor(Color.parseColor("#88ffffff"));
        canvas.drawCircle(width / 2, height / 2, mBigRadius, bgPaint);
        bgPaint.setColor(Color.parseColor("#aaffffff"));
        canvas.drawCircle(width / 2, height / 2, mSmallRadius, bgPaint);
        if (isRecording)
            drawPro(canvas);
    }

    private void drawPro(Canvas canvas) {
        // The oval's half-size is mBigRadius minus half the stroke, so the stroke's outer edge
        // lies on the outer circle: radius 99.75 with a 6 px stroke gives 96.75.
        RectF oval = new RectF(width / 2 - (mBigRadius - mProgressW / 2),
                height / 2 - (mBigRadius - mProgressW / 2),
                width / 2 + (mBigRadius - mProgressW / 2),
                height / 2 + (mBigRadius - mProgressW / 2));

        // -90 starts the arc at twelve o'clock and a positive sweep runs clockwise, so after 15 s
        // of a 60 s sweep the arc reaches three o'clock.
        canvas.drawArc(oval, -90,
                mCurrentProgress, false, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPressed = true;
                // The press time is recorded on every down, even when a recording is already under
                // way.
                startTime = System.currentTimeMillis();
                if (!isRecording) {
                    isRecording = true;
                    if (recordInterface != null) recordInterface.onStart();

                    // The outer radius grows by 1.33 and the inner one shrinks to 0.7, for example
                    // from 75 to 99.75 and from 56.25 to about 39.38.
                    startAnimation(mBigRadius, mBigRadius * 1.33f, mSmallRadius,
                            mSmallRadius * 0.7f);

                }
                break;
            case MotionEvent.ACTION_UP:
                // A sweep that ran to its end has already stopped the recording and cleared this.
                if (!isPressed) break;
                isPressed = false;
                isRecording = false;
                endTime = System.currentTimeMillis();
                // Time since the last down: holds below 3 s cancel and longer ones stop, and the
                // 150 ms grow counts toward this time.
                if(endTime-startTime<3000){
                    if (recordInterface != null) {
                        recordInterface.onCancel();
                    }
                }else{
                    if (recordInterface != null) {
                        recordInterface.onStop();
                    }
                }

                // Animates from wherever the radii are now, so a release during the grow reverses
                // smoothly.
                startAnimation(mBigRadius, mInitBigRadius, mSmallRadius,
                        mInitSmallRadius);
                // Stops the sweep; because isPressed is already false, its end listener does not
                // report a second stop.
                mProgressAni.cancel();

                break;
            default:
                break;
        }
        // Returning true claims the gesture, so this view keeps receiving the events that follow
        // the down, including the up.
        return true;
    }


    /**
     * Runs two 150 ms animators together, one per radius, each redrawing on every frame; only the
     * inner one carries the listener that decides whether to begin the sweep.
     */
    private void startAnimation(float startBigRadius, float endBigRadius,
                                float startSmallRadius, float endSmallRadius) {

        ValueAnimator progressAni;
        progressAni = ValueAnimator.ofFloat(startBigRadius, endBigRadius);
        progressAni.setDuration(150);
        progressAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBigRadius = (float) animation.getAnimatedValue();
                CircleProgressView.this.invalidate();
            }
        });

        ValueAnimator smallProgressAni;
        smallProgressAni = ValueAnimator.ofFloat(startSmallRadius,
                endSmallRadius);
        smallProgressAni.setDuration(150);
        smallProgressAni
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mSmallRadius = (float) animation.getAnimatedValue();
                        CircleProgressView.this.invalidate();
                    }
                });

        progressAni.start();
        smallProgressAni.start();
        smallProgressAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isRecording = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The finger may have lifted during the 150 ms, and then the release has already
                // reported, so the sweep must not start; the same check applies after the shrink
                // back, when isPressed is false.
                if (isPressed) {
                    isRecording = true;
                    startProgressAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void startProgressAnimation() {
        // The listeners of the previous press are dropped, so each one is added once.
        mProgressAni.removeAllUpdateListeners();
        mProgressAni.removeAllListeners();
        // A fresh start begins again from 0, so mCurrentProgress goes back to 0 on the first
        // frame.
        mProgressAni.start();

        mProgressAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentProgress = (float) animation.getAnimatedValue();
                CircleProgressView.this.invalidate();
            }
        });
        mProgressAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached only when all of mTime has passed with the finger still down; clearing
                // isPressed makes the later ACTION_UP skip its stop or cancel branch.
                if (recordInterface != null && isPressed) {
                    isPressed = false;
                    recordInterface.onStop();
                    startAnimation(mBigRadius, mInitBigRadius, mSmallRadius,
                            mInitSmallRadius);
                    mCurrentProgress = 0;
                    CircleProgressView.this.invalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

}

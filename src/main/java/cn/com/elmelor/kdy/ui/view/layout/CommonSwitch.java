/*
 * Draws a two-state switch whose state lives in shared preferences under key. When idle, onDraw
 * reads the stored value and shows a green knob for checked or a grey bar for unchecked. A click
 * calls toggle, which stores the negated value and sets toggling; the next onDraw starts a 500 ms
 * ValueAnimator whose frames drive redraws through drawSwitchState. When the animator ends or is
 * cancelled, both flags are cleared and the listener, if one is set, receives the stored value.
 */
package cn.com.elmelor.kdy.ui.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.util.DensityUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * [自定义开关控件]<br/>
 */
public class CommonSwitch extends View implements View.OnClickListener {
    /**
     * Preference key used for every read and write of the switch state.
     */
    private String key = "";
    private Paint trackPaint;
    private Paint knobPaint;
    /**
     * animating is true from animator start to end, and toggling from toggle until the animation
     * ends; together they pick which branch onDraw takes.
     */
    private boolean animating = false;
    private boolean toggling = false;
    private boolean checked = false;
    private OnSwitchListener switchListener;
    private Context context;

    public CommonSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CommonSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // 设置外观
        setBackgroundResource(R.drawable.draw_switch_bg);
        initPaints();
        initSizes();
        this.setOnClickListener(this);
    }

    private int dpToPx(int dp) {
        return DensityUtils.dip2px(getContext(), dp);
    }

    private int knobSize = 0;
    /**
     * Current animation frame, 0 to 30, set from the animator updates.
     */
    private int animFrame = 0;
    /**
     * Frames split at 15. Going to checked, frames 0-15 slide the bar right by frame dp, and
     * frames 16-30 grow the knob as the offset falls from 14 to 0. Going to unchecked runs the
     * reverse: the knob shrinks, then the bar slides back. Frame 30 gives offset 0, which matches
     * the idle look.
     */
    private void drawSwitchState(Canvas canvas) {
        int cnt = 15;
        if (!checked) {
            if (animFrame > cnt) drawTrack(canvas, cnt*2 - animFrame);
            else drawKnob(canvas, animFrame);
        } else {
            if (animFrame > cnt) drawKnob(canvas, cnt*2 - animFrame);
            else drawTrack(canvas, animFrame);
        }
    }

    private void drawKnob(Canvas canvas, int offset) {
        // The gap between the knob box and the view edge is also the radius, so a larger offset
        // shrinks the knob. The centre sits near the right edge shifted 2 dp outward, at about
        // half the height.
        int top = (getHeight()-knobSize)/2;
        canvas.drawCircle((getWidth() - knobSize - top + DensityUtils.dip2px(getContext(), 2.0F)), (knobSize/2 + top), top - offset, knobPaint);
    }

    private void initSizes() {
        knobSize = dpToPx(7);
    }

    private void startAnimation(final Canvas canvas){
        // 设置动画
        ValueAnimator valueAnimator = new ValueAnimator();
        // Values 31 and 32 are ignored by the update check, so the last frame drawn is 30.
        valueAnimator = ValueAnimator.ofInt(0, 32);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int offset = (Integer)valueAnimator.getAnimatedValue();
                if(offset <= 30) {

                    animFrame = offset;
                    // 会重绘view
                    postInvalidate();
                }
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                drawSwitchState(canvas);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                toggling = false;
                notifyListener();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                toggling = false;
                notifyListener();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    private void drawTrack(Canvas canvas, int offset) {
        int trackWidth = dpToPx(10);
        int trackHeight = dpToPx(5);
        // Offset arrives in dp and is converted here, so frame 15 moves the 10 x 5 dp bar 15 dp
        // right of its rest position at knobSize.
        offset = dpToPx(offset);
        int top = getHeight()/2 - trackHeight/2;

        RectF rectf = new RectF(knobSize + offset, top, trackWidth+knobSize + offset, top+(trackHeight));
        canvas.drawRoundRect(rectf, trackHeight/2, trackHeight/2, trackPaint);
    }

    private void initPaints() {
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(0xEE009A44);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(0xEE808080);
    }

    private void notifyListener() {
        if (switchListener == null) {
            return;
        }
        // Rereads the preference rather than trusting checked, and does so only when a listener is
        // set.
        checked = PrefsHelper.getBoolean(context, key);
        if (checked) {
            switchListener.onSwitched(true, key);
        } else {
            switchListener.onSwitched(false, key);
        }
    }

    public void toggle() {
        // Clicks during an animation are dropped, so the stored value flips once per animation.
        if (animating) {
            return;
        }
        toggling = true;
        // Writes the flip first and rereads it, so checked matches storage before the redraw
        // starts the animation.
        PrefsHelper.put(context, key, Boolean.valueOf(!checked));
        checked = PrefsHelper.getBoolean(context, key);
        invalidate();
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (animating) {
            drawSwitchState(canvas);
        } else if (toggling && !animating) {
            // 设置动画
            startAnimation(canvas);
        } else{
            // Idle draws reread storage each time, so any newly stored value shows on the next
            // redraw.
            checked = PrefsHelper.getBoolean(context, key);
            if (checked) {
                drawKnob(canvas, 0);
            } else {
                drawTrack(canvas, 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public interface OnSwitchListener {
        void onSwitched(boolean isChecked, String key);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        switchListener = listener;
    }
}

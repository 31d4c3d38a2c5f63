/*
 * Draws a volume bar that fills from the bottom in max equal steps up to currentLevel, using a
 * color from resources that setPaintColor can change. setCurrentLevel redraws at once, while
 * setMax and setPaintColor take effect on the next draw. show, fadeOut and hide switch visibility,
 * and show and fadeOut both start from the alpha set by setShowAlpha.
 */
package music.norrebex.com.medialibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import music.norrebex.com.medialibrary.R;

/**
 * 自定义音量控制UI
 */

public class CustomVolumeView extends View {

    private int max = 15; // 最大音量
    private int currentLevel = 0; // 第几格
    private Paint paint;
    private float alpha = 1.0f;// 透明度

    public CustomVolumeView(Context context) {
        super(context);
        initPaint();
    }

    public CustomVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.violet));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setShowAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipping the draw when max is 0 or less avoids dividing by zero below.
        if (max > 0) {
            int rectWidth = getMeasuredWidth();
            int rectMaxHeight = getMeasuredHeight();
            // Integer division leaves a remainder at the top: with height 152 and max 15, each
            // step is 10 px, and level 15 gives top 152 - 150 = 2. Since 2 is below 10, the snap
            // below sets top to 0, so a full bar covers the leftover pixels; level 0 gives top 152
            // and an empty rectangle.
            int rectHeight = rectMaxHeight / max;
            int top = rectMaxHeight - currentLevel * rectHeight;// 当前矩形Top
            if (top < rectHeight) {// 信号满格
                top = 0;
            }
            canvas.drawRect(0, top, rectWidth, rectMaxHeight, paint);
        }
    }

    /**
     * clearAnimation runs first so a running fade stops before the view is shown at the stored
     * alpha.
     */
    public void show() {
        clearAnimation();
        setAlpha(alpha);
        if (!isShown()) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * One-second linear fade from the stored alpha to 0. fillAfter is false, so the view does not
     * stay at alpha 0; the end listener sets it INVISIBLE instead.
     */
    public void fadeOut() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(alphaAnimation);
    }

    public void hide() {
        setVisibility(INVISIBLE);
        clearAnimation();
    }
}

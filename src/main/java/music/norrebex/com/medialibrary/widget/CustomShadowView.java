/*
 * Draws a blurred, half-transparent black rectangle as a shadow, sized by setShadowWidth and
 * setShadowHeight. The blur comes from a BlurMaskFilter set up once in initShadow.
 */
package music.norrebex.com.medialibrary.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import music.norrebex.com.medialibrary.util.DisplayUtils;

public class CustomShadowView extends View {

    private Paint paint;

    private int shadowWidth;
    private int shadowHeight;

    public CustomShadowView(Context context) {
        super(context);
        initShadow();
    }

    /**
     * Called from the constructor, and calling it again builds a new Paint. The software layer is
     * needed because BlurMaskFilter is not applied on hardware-accelerated canvases.
     */
    public void initShadow() {
        //使用软件图层
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //设置z轴
        this.setElevation(-1);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x00000000);
        // Alpha 128 of 255 makes the fill about half opaque, and this replaces the color set on
        // the previous line.
        paint.setColor(Color.argb(128, 0, 0, 0));
        //设置阴影(具有模糊效果)
        paint.setMaskFilter(new BlurMaskFilter(DisplayUtils.dpToPx(getContext(), 5), BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setShadowWidth(int width) {
        this.shadowWidth = width;
    }

    public void setShadowHeight(int height) {
        this.shadowHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size comes from setShadowWidth and setShadowHeight, not from the view's bounds. Both are 0
        // until set, so nothing shows before then.
        canvas.drawRect(0, 0, shadowWidth, shadowHeight, paint);
    }
}

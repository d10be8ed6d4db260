/*
 * Fills the whole view with a two-color linear gradient whose start and end points are stored as
 * fractions of the view's width and height. Colors and fractions come from XML attributes or from
 * setGradient. The shader itself is built only in onSizeChanged, once pixel sizes are known, and
 * onDraw paints the cached rect with that shader. A LinearGradient passed to setLinearGradient
 * replaces the fraction-based one entirely.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.tme.live.biz.R;

public class LinearGradientView extends View {
    public static final int DEFAULT_START_COLOR = Color.parseColor("#FFFF0000");// 默认开始颜色
    public static final int DEFAULT_END_COLOR = Color.parseColor("#00FF0000");// 默认结束颜色

    public Paint paint;
    public RectF rect;
    public LinearGradient gradient;
    /**
     * These are fractions of the view size, not pixels; the defaults 0,0 to 1,0 give a
     * left-to-right horizontal gradient.
     */
    public float startX = 0;
    public float startY = 0;
    public float endX = 1;
    public float endY = 0;
    /**
     * These colors get their defaults only when attrs is non-null; after the one-argument
     * constructor both stay 0, which is transparent, until setGradient is called.
     */
    public int startColor;
    public int endColor;

    public LinearGradientView(Context context) {
        this(context, null);
    }

    public LinearGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LinearGradientView);
            startColor = array.getColor(R.styleable.LinearGradientView_startColor, DEFAULT_START_COLOR);
            endColor = array.getColor(R.styleable.LinearGradientView_endColor, DEFAULT_END_COLOR);
            startX = array.getFloat(R.styleable.LinearGradientView_startX, 0);
            startY = array.getFloat(R.styleable.LinearGradientView_startY, 0);
            endX = array.getFloat(R.styleable.LinearGradientView_endX, 1);
            endY = array.getFloat(R.styleable.LinearGradientView_endY, 0);
            // Recycling returns the array to the framework, so it has to come after every read
            // above.
            array.recycle();
        }
        // Creating the paint here means onSizeChanged, which calls paint.setShader, always finds a
        // paint to use.
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }


    /**
     * Stores the new colors and fractions. If the view has already been sized (rect is set), it
     * reruns onSizeChanged with the current size to rebuild the shader; before the first layout,
     * the first real onSizeChanged picks up the values. While a custom gradient is set these
     * values have no visible effect, because that branch takes priority.
     */
    public void setGradient(int startColor, int endColor, float startX,
                            float startY, float endX, float endY) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;

        if (rect != null) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * Draws the rect built in onSizeChanged, which covers the full view, using the paint that
     * carries the current shader.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rect, paint);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth,
                              int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The rect always spans from 0,0 to the new width and height.
        rect = new RectF(0, 0, width, height);
        if (gradient != null) {
            paint.setShader(gradient);
        } else {
            // Fractions are scaled to pixels; for example, width 200, height 50 and the defaults
            // give points (0,0) to (200,0). CLAMP extends the edge colors beyond the endpoints.
            final float startPointX = width * startX;
            final float startPointY = height * startY;
            final float endPointX = width * endX;
            final float endPointY = height * endY;
            paint.setShader(new LinearGradient(startPointX, startPointY, endPointX, endPointY,
                    startColor, endColor, Shader.TileMode.CLAMP));
        }
    }

    // 设置渐变
    public void setLinearGradient(LinearGradient linearGradient) {
        // The given shader keeps its own pixel coordinates and is not scaled to the view. Passing
        // null returns to the fraction-based gradient on the next rebuild.
        this.gradient = linearGradient;
        if (rect != null) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }
}

/*
 * A text view that draws an outline under its text. onDraw strokes each laid-out line with a copy
 * of the text paint in an outline color, then lets the normal draw fill the glyphs on top. A
 * second, unattached TextView built from the same constructor arguments is kept in step with this
 * view. The overridden measure, layout and setLayoutParams pass it the same text, measure specs,
 * bounds and layout params.
 */
package com.tencent.tme.live.question.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.util2.DensityUtils;

public class StrokeTextView extends TextView
{
    public TextView shadowText;

    public StrokeTextView(Context context) {
        super(context);

        shadowText = null;

        shadowText = new TextView(context);
    }

    public StrokeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        shadowText = null;

        shadowText = new TextView(context, attributeSet);
    }

    public StrokeTextView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);

        shadowText = null;

        shadowText = new TextView(context, attributeSet, defStyle);
    }

    /**
     * Created on the first draw and reused after that. Size, flags, alpha and typeface are copied
     * from the text paint on every draw, so changes to the view's text style carry over to the
     * outline.
     */
    public TextPaint outlinePaint;

    @Override
    public void onDraw(Canvas canvas)
    {
        if (outlinePaint == null)
            outlinePaint = new TextPaint();
        TextPaint paint = getPaint();
        outlinePaint.setTextSize(paint.getTextSize());
        outlinePaint.setFlags(paint.getFlags());
        outlinePaint.setAlpha(paint.getAlpha());
        outlinePaint.setTypeface(paint.getTypeface());

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(getResources().getColor(R.color.tme_question_text_slide));
        // The stroke width is 0.5 dp (0.6 / 1.2) converted to pixels.
        outlinePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 0.6F / 1.2F));
        Layout layout = getLayout();
        if (layout != null) {
            CharSequence drawString = layout.getText();
            // Each line is placed where the main text's layout puts it, offset by padding and
            // vertical gravity, so both passes line up.
            float dx = getCompoundPaddingLeft();
            // For example, a view baseline at 40 px and a first layout baseline at 30 px give dy =
            // 10, which is added to every line.
            float dy = getBaseline() - layout.getLineBaseline(0);
            // Each line is drawn only up to its visible end, so trailing whitespace is not
            // stroked.
            for (int i = 0; i < layout.getLineCount(); i++) {
                canvas.drawText(drawString, layout.getLineStart(i), layout.getLineVisibleEnd(i),
                        dx + layout.getLineLeft(i), dy + layout.getLineBaseline(i), outlinePaint);
            }
        }
        // The fill pass comes last, so the stroke shows only around the glyph edges.
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shadow view gets this view's bounds in the parent's coordinates.
        this.shadowText.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence shadowTextValue = this.shadowText.getText();
        // Text is copied to the shadow view only when it differs, and a redraw is requested so the
        // outline follows the new text.
        if ((shadowTextValue == null) || (!shadowTextValue.equals(getText()))) {
            this.shadowText.setText(getText());
            postInvalidate();
        }
        this.shadowText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        this.shadowText.setLayoutParams(params);
    }
}

/*
 * TextView that paints a thin outline under its text: onDraw first strokes each laid-out line with
 * a separate paint, then lets TextView draw the fill on top. A second TextView, created privately
 * and never added to a parent, mirrors this view's text, layout params, measure specs and layout
 * bounds.
 */
package com.tencent.tme.biz.question.ui;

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

public class StrokeTextView extends TextView {
	private TextView measureView = null;
	private TextPaint   strokePaint;

	public StrokeTextView(Context context) {
		super(context);
		measureView = new TextView(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		measureView = new TextView(context, attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		measureView = new TextView(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Created once and reused; its settings are copied from the main paint on every draw, so
		// they follow changes to size, typeface, flags and alpha.
		if (strokePaint == null) {
			strokePaint = new TextPaint();
		}

		TextPaint p = getPaint();
		strokePaint.setTextSize(p.getTextSize());
		strokePaint.setTypeface(p.getTypeface());
		strokePaint.setFlags(p.getFlags());
		strokePaint.setAlpha(p.getAlpha());
		// Stroke style, with color from a resource and a width of 0.5dp converted by DensityUtils.
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(getResources().getColor(R.color.tme_question_text_slide));
        strokePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 0.5f));

		Layout layout = getLayout();
		if (layout != null) {
			CharSequence text = layout.getText();
			// Each line is placed where the main text's layout puts it, offset by padding and
			// vertical gravity, so both passes line up.
			float dx = getCompoundPaddingLeft();
			float dy = getBaseline() - layout.getLineBaseline(0);
			for (int i = 0; i < layout.getLineCount(); i++) {
				canvas.drawText(text, layout.getLineStart(i), layout.getLineVisibleEnd(i),
						dx + layout.getLineLeft(i), dy + layout.getLineBaseline(i), strokePaint);
			}
		}

		// Drawn after the stroke so the fill covers the inner half of the outline, which is
		// centred on the glyph edges.
		super.onDraw(canvas);
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		measureView.layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence s = measureView.getText();
		// Copies the text into measureView only when it differs, and then requests a redraw.
		if (s == null || !s.equals(getText())) {
          measureView.setText(getText());
          postInvalidate();
        }
		measureView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		measureView.setLayoutParams(params);
	}
}

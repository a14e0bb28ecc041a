/*
 * Shrinks the text size one pixel at a time until the current text fits the view's inner width,
 * and repeats this on every size or text change. The first size seen is kept as the ceiling, so
 * the text can grow back when it gets shorter or the view gets wider.
 */
package com.cyberia.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字超出宽度时自动缩小字号
 */
public class AdaptiveFontTextView extends TextView {

	/**
	 * Zero means the ceiling has not been captured yet.
	 */
	private float maxTextSize; // 布局设定的字号

	public AdaptiveFontTextView(Context context) {
		super(context);
	}

	public AdaptiveFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdaptiveFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refitText(getText().toString(), w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	private void refitText(String text, int width) {
		// Returns early while the view has no width, as during construction, when onTextChanged
		// fires with getWidth() at 0.
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		// The size is captured only once because later calls to getTextSize return the already
		// shrunk size, and starting from that would never let the text grow back.
		if (maxTextSize == 0) {
			maxTextSize = getTextSize();
		}
		// Measures on a copy so the view's own paint is not changed during the loop.
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// Stops at 8px at the smallest, so very long text can still be wider than the view.
		while (size > 8 && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		// Uses the PX unit because getTextSize reports pixels; the default sp unit would scale the
		// value a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}

/*
 * Shrinks the text so that one line fits the view's inner width. It binary-searches sizes between
 * a minimum taken from the style and the size the view had when it was built. The search runs
 * again whenever the text changes or the width changes.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.galdaro.R;

/**
 * Clase responsable para escalar el texto correspondiente en cada objeto asociado a un texto.
 */
public class AutoScaleTextView extends AppCompatTextView {

    /**
     * Scratch paint used for measuring, so that trial sizes never touch the paint the view draws
     * with.
     */
    private Paint textPaint = new Paint();

    // Minimum text size for this text view
    private float minTextSize;
    // Preferred text size for this text view
    private float preferredTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        // Reads styleable index 0, and falls back to 10 px when the attribute is absent.
        minTextSize = a.getDimension(0, 10.0f);
        a.recycle();

        // Captured once at construction and never updated, so it stays the upper bound even after
        // refitText has shrunk the text.
        this.preferredTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * Does nothing for an empty or null text, or for a width of zero or less, as happens before
     * the first layout.
     */
    private void refitText(String text, int textWidth) {
        if (textWidth <= 0 || text == null || text.length() == 0) {
            return;
        }

        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        this.textPaint.set(getPaint());

        // Busqueda binaria del mayor tamaño de texto que cabe en el ancho disponible
        float lo = minTextSize;
        float hi = preferredTextSize;
        // Stops once the bounds are within half a pixel. With lo 10 and hi 20, 15 is tried first;
        // if it fits, lo becomes 15, otherwise hi becomes 15.
        while((hi - lo) > 0.5f) {
            float actualTextSize = (hi + lo) / 2.0f;
            this.textPaint.setTextSize(actualTextSize);
            if((this.textPaint.measureText(text)) < targetWidth) {
                lo = actualTextSize;
            } else {
                hi = actualTextSize;
            }
        }

        // lo is the last size that fitted, or minTextSize if none did; the size is applied in raw
        // pixels to match the paint measurements.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Uses the current width, so changes made before layout are skipped until onSizeChanged
        // runs.
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        // Height-only changes do not affect the fit, so they are ignored.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}

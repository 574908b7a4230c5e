/*
 * Draws a PIN field as a row of underlined cells. onDraw does not call super, so the stock text
 * and cursor never show, and each entered digit is drawn centred in its own cell. init limits
 * input to numbers and to itemCount characters. onSelectionChanged keeps the caret at the end, so
 * digits are only appended or removed from the end.
 */
package in.evletix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * OTP / PIN entry: one cell per digit, each drawn as its digit above a line in the line color.
 */
public class PinView extends AppCompatEditText {

    /**
     * The length filter is fixed from this value when the view is constructed. A later change
     * alters only the number of cells drawn.
     */
    public int itemCount = 4;
    public int lineColor = Color.WHITE;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint digitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PinView(Context context) {
        super(context);
        init();
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Line width is 2 dp in pixels.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        // With no background, only the drawn lines show.
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set from XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Digits are only added or removed at the end.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        // For example, a width of 400 with no padding gives a cell of 100 and a gap of 12.5, so
        // the first line runs from 12.5 to 87.5.
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) itemCount;
        float gap = cell / 8;
        float bottom = getHeight() - getPaddingBottom();

        digitPaint.setTextSize(getTextSize());
        digitPaint.setColor(getCurrentTextColor());
        linePaint.setColor(lineColor);
        // The baseline centres the digits between the top padding and the line.
        float baseline = (getPaddingTop() + bottom) / 2 - (digitPaint.descent() + digitPaint.ascent()) / 2;

        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        for (int i = 0; i < itemCount; i++) {
            float start = left + i * cell + gap;
            float end = left + (i + 1) * cell - gap;
            canvas.drawLine(start, bottom, end, bottom, linePaint);
            if (i < length) {
                // Only the cells that hold a digit get text, one character each.
                canvas.drawText(text, i, i + 1, (start + end) / 2, baseline, digitPaint);
            }
        }
    }
}

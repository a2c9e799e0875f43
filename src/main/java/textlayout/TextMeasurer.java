package textlayout;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;

import androidx.annotation.NonNull;

/**
 * Measures text as a text field shows it: callers copy the field's typeface and size into
 * {@link #getPaint()} and read the height of one line ({@link #getLineHeight()}). Its input filter
 * keeps out characters the text layers cannot draw.
 */
public class TextMeasurer {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /** The paint the measures use; set its typeface and text size first. */
    @NonNull
    public TextPaint getPaint() {
        return paint;
    }

    /** The height of one line of text (font spacing) in pixels, at least 1. */
    public float getLineHeight() {
        return Math.max(1f, paint.getFontSpacing());
    }

    /**
     * An input filter dropping every character no font of the system can draw (no glyph), so the
     * text layer shows what was typed. Line breaks pass.
     */
    @NonNull
    public static InputFilter createInputFilter() {
        final Paint glyphPaint = new Paint();
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                int i = start;
                while (i < end) {
                    int codePoint = Character.codePointAt(source, i);
                    int length = Character.charCount(codePoint);
                    String character = source.subSequence(i, i + length).toString();
                    boolean drawable = codePoint == '\n' || Character.isWhitespace(codePoint) || glyphPaint.hasGlyph(character);
                    if (!drawable && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (drawable && kept != null) {
                        kept.append(character);
                    }
                    i += length;
                }
                // null keeps the source as typed.
                return kept;
            }
        };
    }
}

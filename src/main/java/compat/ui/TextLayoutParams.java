/*
 * Value object holding the four settings that shape text layout: a paint, a text direction
 * heuristic, a break strategy and a hyphenation frequency. It is built either from a
 * PrecomputedText.Params or from the four values directly. equals and hashCode compare the paint
 * by its attributes rather than by identity. Both read only the attributes whose getters the
 * running SDK level offers.
 */
package compat.ui;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {

    /**
     * equals and hashCode read this paint's current attributes each time. Changing the paint while
     * the object sits in a hash set or map therefore changes both results.
     */
    public final TextPaint textPaint;

    /**
     * Compared with ==, so two heuristics match only when they are the same instance.
     */
    public final TextDirectionHeuristic textDirection;

    public final int breakStrategy;

    public final int hyphenationFrequency;

    /**
     * Checks run in stages, and each later stage runs only while equivalent is still true. The
     * order is: break strategy and hyphenation (M and later), then size, scale and skew, then
     * letter spacing, font features and elegant height (Lollipop and later), then flags and
     * locales, then typeface, and last the direction. For example, two objects with the same paint
     * and strategy but different heuristics pass every paint check and fail only at the final
     * step.
     */
    @Override
    public final boolean equals (Object obj) {

        boolean equivalent = true;
        if ((obj == this)) {
            return true;
        } else if (!(obj instanceof TextLayoutParams)) {
            equivalent = false;
        } else {
            TextLayoutParams iap = (TextLayoutParams)obj;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((this.breakStrategy != iap.breakStrategy) || (this.hyphenationFrequency != iap.hyphenationFrequency)) {
                    equivalent = false;
                }
            }
            if (equivalent) {
                equivalent = ((this.textPaint.getTextSize() == iap.textPaint.getTextSize()) && (this.textPaint.getTextScaleX() == iap.textPaint.getTextScaleX()) && (this.textPaint.getTextSkewX() == iap.textPaint.getTextSkewX()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    equivalent = ((equivalent) && (this.textPaint.getLetterSpacing() == iap.textPaint.getLetterSpacing()) && (TextUtils.equals(this.textPaint.getFontFeatureSettings(), iap.textPaint.getFontFeatureSettings())) && (this.textPaint.isElegantTextHeight() == iap.textPaint.isElegantTextHeight()));
                }
                if (equivalent) {
                    equivalent = (this.textPaint.getFlags() == iap.textPaint.getFlags());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From N the whole locale list is compared; before that, only the single
                        // text locale.
                        equivalent = ((equivalent) && (this.textPaint.getTextLocales().equals(iap.textPaint.getTextLocales())));
                    } else {
                        equivalent = ((equivalent) && (this.textPaint.getTextLocale().equals(iap.textPaint.getTextLocale())));
                    }
                    if (equivalent) {
                        // A null typeface matches only another null; otherwise Typeface.equals
                        // decides.
                        if (this.textPaint.getTypeface() == null) {
                            equivalent = (iap.textPaint.getTypeface() == null);
                        } else {
                            equivalent = this.textPaint.getTypeface().equals(iap.textPaint.getTypeface());
                        }
                    }
                }
            }
            if (equivalent) {
                equivalent = (this.textDirection == iap.textDirection);
            }
        }
        return equivalent;
    }

    /**
     * Hashes through Objects.hash, which boxes each value. Each branch picks the getters that
     * exist on its SDK level: the locale list from N and the single locale before, with letter
     * spacing and elegant height only from Lollipop. Break strategy and hyphenation frequency are
     * included on every level.
     */
    @Override
    public final int hashCode() {

        TextDirectionHeuristic textDirectionHeuristic = this.textDirection;

        int breakHyphenCode = this.hyphenationFrequency;
        int breakStrategyCode = this.breakStrategy;

        TextPaint textPaint = this.textPaint;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Objects.hash(
                    textPaint.getTextSize(),
                    textPaint.getTextScaleX(),
                    textPaint.getTextSkewX(),
                    textPaint.getLetterSpacing(),
                    textPaint.getFlags(),
                    textPaint.getTextLocales(),
                    textPaint.getTypeface(),
                    textPaint.isElegantTextHeight(),
                    textDirectionHeuristic,
                    breakStrategyCode,
                    breakHyphenCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Objects.hash(
                    textPaint.getTextSize(),
                    textPaint.getTextScaleX(),
                    textPaint.getTextSkewX(),
                    textPaint.getLetterSpacing(),
                    textPaint.getFlags(),
                    textPaint.getTextLocale(),
                    textPaint.getTypeface(),
                    textPaint.isElegantTextHeight(),
                    textDirectionHeuristic,
                    breakStrategyCode,
                    breakHyphenCode);
        } else {
            return Objects.hash(
                    textPaint.getTextSize(),
                    textPaint.getTextScaleX(),
                    textPaint.getTextSkewX(),
                    textPaint.getFlags(),
                    textPaint.getTextLocale(),
                    textPaint.getTypeface(),
                    textDirectionHeuristic,
                    breakStrategyCode,
                    breakHyphenCode);
        }
    }

    /**
     * Builds a brace-wrapped list such as {textSize=14.0, textScaleX=1.0, textSkewX=0.0, ...,
     * hyphenationFrequency=1}. Letter spacing and elegant height appear from Lollipop, and font
     * variation settings from O.
     */
    @Override
    public final String toString () {

        StringBuilder paramsBuilder = new StringBuilder("{");

        TextPaint textPaint = this.textPaint;

        paramsBuilder.append("textSize=" + textPaint.getTextSize());

        paramsBuilder.append(", textScaleX=" + textPaint.getTextScaleX());

        paramsBuilder.append(", textSkewX=" + textPaint.getTextSkewX());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paramsBuilder.append(", letterSpacing=" + textPaint.getLetterSpacing());
            paramsBuilder.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
        }

        paramsBuilder.append(", textLocale=" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? textPaint.getTextLocales() : textPaint.getTextLocale()));

        paramsBuilder.append(", typeface=" + textPaint.getTypeface());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            paramsBuilder.append(", variationSettings=" + textPaint.getFontVariationSettings());
        }

        paramsBuilder.append(", textDir=" + this.textDirection);
        paramsBuilder.append(", breakStrategy=" + this.breakStrategy);
        paramsBuilder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        paramsBuilder.append("}");

        return paramsBuilder.toString();
    }

    /**
     * Takes the four values from a PrecomputedText.Params, a class present from API 28.
     */
    public TextLayoutParams(PrecomputedText.Params context) {

        this.textPaint = context.getTextPaint();

        this.textDirection = context.getTextDirection();

        this.breakStrategy = context.getBreakStrategy();

        this.hyphenationFrequency = context.getHyphenationFrequency();

    }

    /**
     * Stores the given paint and settings without checks. A null paint would make equals, hashCode
     * and toString throw NullPointerException.
     */
    public TextLayoutParams(TextPaint context, TextDirectionHeuristic textDirection, int breakStrategy, int hyphenationFrequency) {

        this.textPaint = context;

        this.textDirection = textDirection;

        this.breakStrategy = breakStrategy;

        this.hyphenationFrequency = hyphenationFrequency;

    }
}

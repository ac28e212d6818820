/*
 * Renders a TextLayout's text into a transparent ARGB_8888 bitmap the size of the layout.
 * renderToBitmap first splits the text into lines: one char per line when vertical, width-based
 * wrapping when the text has no newline and a font size is set, and otherwise a split on newlines.
 * drawLines then sets the text size through prepareTextSize and draws each line in an equal slice
 * of the padded height, aligned left, right or centered. The caller's paints are changed: mPaint
 * gets the text size, and bPaint, when given, copies it and is drawn over the same positions.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.TextLayout;

import java.util.ArrayList;

public class TextLayoutRenderer {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static TextLayoutRenderer instance = null;

    public static TextLayoutRenderer getInstance() {
        if (instance == null) {
            instance = new TextLayoutRenderer();
        }
        return instance;
    }

    private TextLayoutRenderer() {
    }

    public BitmapEx renderToBitmapEx(TextLayout textLayout,
                                     String text, Paint mPaint, Paint bPaint) {
        // No font type is passed here. The intermediate bitmap is recycled right after conversion,
        // so it must not be used again.
        final Bitmap bitmap = renderToBitmap(textLayout, text, null, mPaint,
                bPaint);
        final BitmapEx bitmapEx = BitmapEx.createBitmap(bitmap);
        bitmap.recycle();

        return bitmapEx;
    }

    public Bitmap renderToBitmap(TextLayout textLayout, String text,
                                 String fontType, Paint mPaint, Paint bPaint) {
        final int width = textLayout.getWidth();
        final int height = textLayout.getHeight();
        boolean vertical = textLayout.isVertical();

        final ArrayList<String> lines = new ArrayList<>();
        // Each char of the text becomes its own line, so the lines stack top to bottom.
        if (vertical) {
            final int length = text.length();
            for (int start = 0; start < length; start++) {
                lines.add(text.substring(start, start + 1));
            }
        } else if (!text.contains("\n")
                && textLayout.getFontSize() != 0) {
            // The wrap width is the layout width minus the left and right padding.
            final int lineWidth = width - textLayout.getPadding().left
                    - textLayout.getPadding().right;
            final int lineHeight = height - textLayout.getPadding().top
                    - textLayout.getPadding().bottom;
            final Paint paint = mPaint;
            // The size must be set before wrapText, because wrapping measures pixel widths with
            // this paint.
            paint.setTextSize(textLayout.getFontSize());
            lines.addAll(wrapText(paint, text, lineWidth, lineHeight));
        } else {
            // Empty segments are dropped, so "a\n\nb" gives two lines, not three.
            final String[] split = text.split("\n");
            for (String str : split) {
                if (!TextUtils.isEmpty(str)) {
                    lines.add(str);
                }
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // With no lines the bitmap stays fully transparent. The guard also keeps drawLines from
        // dividing by a line count of zero.
        if (lines.size() > 0) {
            drawLines(canvas, textLayout, lines, fontType, mPaint, bPaint);
        }

        return bitmap;
    }

    private void drawLines(Canvas canvas, TextLayout textLayout,
                           ArrayList<String> lines, String fontType, Paint mPaint, Paint bPaint) {
        final Paint paint = prepareTextSize(textLayout, lines, fontType, mPaint);

        // bPaint takes the same size so that its pass lands exactly on the glyphs drawn with
        // paint.
        if (bPaint != null) {
            bPaint.setTextSize(paint.getTextSize());
        }

        final Rect padding = textLayout.getPadding();
        final int width = textLayout.getWidth();
        final int height = textLayout.getHeight();
        final FontMetrics fontMetrics = paint.getFontMetrics();
        final int[] hs = PaintUtils.getHeight(paint);
        // The offset from a slice's center to its baseline, using integer halving of hs[0]. For
        // example, hs[0] = 40 and bottom = 8 give 20 - 8 = 12.
        final float fontHeight = hs[0] / 2
                - fontMetrics.bottom;
        final int count = lines.size();
        // Integer division. Height 100 with padding 10 and 10 over 3 lines gives 26 per line, and
        // the 2 px left over stay unused at the bottom.
        final int lineHeight = (height - padding.top - padding.bottom) / count;

        for (int index = 0; index < count; ++index) {
            Rect bounds = new Rect();
            String line = lines.get(index);
            paint.getTextBounds(line, 0, line.length(), bounds);

            int lineWidth = PaintUtils.getWidth(paint, line);

            // Example: top 10, index 1, lineHeight 26 and fontHeight 12 give 10 + 26 + 13 + 12 =
            // 61.
            float y = padding.top + (index * lineHeight)
                    + (lineHeight / 2 + fontHeight);

            if (textLayout.getAlignment() == TextLayout.Alignment.left) {

                canvas.drawText(line, padding.left, y, paint);
                if (bPaint != null) {
                    canvas.drawText(line, padding.left, y, bPaint);
                }
            } else if (textLayout.getAlignment() == TextLayout.Alignment.right) {
                canvas.drawText(line, width - padding.right - lineWidth, y,
                        paint);
                if (bPaint != null) {
                    canvas.drawText(line, width - padding.right - lineWidth, y,
                            bPaint);
                }
            } else {
                // Centers within the padded width. Width 200, padding 10 and 10, and lineWidth 80
                // give x = 10 + 50 = 60. A line wider than the space gets a negative offset and
                // starts left of padding.left.
                float x = padding.left
                        + (width - padding.left - padding.right - lineWidth)
                        / 2;

                canvas.drawText(line, x, y, paint);
                if (bPaint != null) {
                    canvas.drawText(line, x, y, bPaint);
                }
            }
        }
    }

    /**
     * Compares character-unit counts from measureWidth, not pixel widths. Because of >=, a tie
     * goes to the later line, so "ab" (2) loses to a following "中" (2). Returns null only for an
     * empty list.
     */
    private String longestLine(ArrayList<String> lines) {
        int lineWidth = 0;
        String max = null;
        int count = lines.size();
        for (int i = 0; i < count; i++) {
            int width = measureWidth(lines.get(i));
            if (width >= lineWidth) {
                lineWidth = width;
                max = lines.get(i);
            }
        }

        return max;
    }

    private int measureWidth(String lines) {
        int width = 0;
        for (int i = 0; i < lines.length(); i++) {
            int code = Character.codePointAt(lines, i);
            // Latin-1 characters count as one unit, all others as two
            if (code >= 0x0000 && code <= 0x00ff) {
                width += 1;
            } else {
                width += 2;
            }
        }
        return width;
    }

    /**
     * A positive font size is used as given. Otherwise the longest line is fitted with count 1, so
     * the height test uses the whole padded height rather than one line's share.
     */
    private Paint prepareTextSize(TextLayout textLayout,
                                  ArrayList<String> lines, String fontType, Paint mPaint) {
        final Paint paint = mPaint;
        if (textLayout.getFontSize() > 0) {
            paint.setTextSize(textLayout.getFontSize());
        } else {
            shrinkTextToFit(longestLine(lines),
                    new Rect(0, 0, textLayout.getWidth(),
                            textLayout.getHeight()), textLayout.getPadding(),
                    paint, 1);
        }
        return paint;
    }

    /**
     * Starts at the smallest of the inner width, the inner height and 200, then steps down by 3
     * until the string's width is below the inner width and its bound height is below maxHeight /
     * count. It stops once the size drops under 3. Bounds are re-measured at the top of each pass,
     * so the height test sees the size from before the latest step. For example, an inner area of
     * 300x120 starts at 120.
     */
    private void shrinkTextToFit(String string, Rect boundsRect, Rect padding,
                                 Paint paint, int count) {
        final int boundsWidth = boundsRect.width()
                - (padding.left + padding.right);
        final int maxHeight = boundsRect.height()
                - (padding.bottom + padding.top);
        float currentTextSize = Math.min(Math.min(boundsWidth, maxHeight), 200);
        paint.setTextSize(currentTextSize);

        final Rect bounds = new Rect();
        paint.getTextBounds(string, 0, string.length(), bounds);

        while (PaintUtils.getWidth(paint, string) >= boundsWidth
                || bounds.height() >= maxHeight / count) {
            paint.getTextBounds(string, 0, string.length(), bounds);

            if (currentTextSize >= 3) {
                currentTextSize -= 3;
                paint.setTextSize(currentTextSize);
            } else {
                break;
            }
        }
    }

    private ArrayList<String> wrapText(Paint mPaint, String text,
                                       int lineWidth, int lineHeight) {
        // 如果只有空格
        String str = text.replace(" ", "").trim();
        ArrayList<String> lines = new ArrayList<>();
        // Text made only of spaces gives len 0 and no lines. Otherwise the original text, spaces
        // included, is wrapped.
        int len = str.length() > 0 ? text.length() : 0;
        if (len > 0) {
            int start = 0;
            int end = len - 1;
            int currentWidth = 0;
            // Loop ends once the final segment, taken through len, has been added.
            while (start < len) {
                // Measures the growing prefix text[start, i). With lineWidth 50 and 20 px chars, i
                // = start + 3 measures 60 > 50, so the line becomes substring(start, start + 2),
                // which is 40 px.
                for (int i = start; i < len; i++) {
                    currentWidth = PaintUtils.getWidth(mPaint,
                            text.substring(start, i));
                    if (currentWidth > lineWidth) {
                        // The line ends one character before the first overflow; a single
                        // character wider than lineWidth gets a line of its own.
                        int substringEnd = Math.max(i - 1, start + 1);
                        lines.add(text.substring(start, substringEnd));
                        start = substringEnd;
                        break;
                    } else if (i == end) {
                        lines.add(text.substring(start, len));
                        start = len;
                        break;
                    }
                }
            }
        }

        return lines;
    }
}

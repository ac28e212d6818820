/*
 * Draws a horizontal progress bar: a rounded track, a fill up to the current value, a box riding
 * at the fill's end, and the percentage text centred on that box. Styled attributes are read in
 * the constructor. Values that depend on the view's size are resolved on the first onSizeChanged
 * through init; these are the track thickness and box dimensions when left unset. setProgress and
 * setMaxProgress rebuild the percentage text and schedule a redraw. setOutGradient posts its work
 * so it runs with the laid-out width and height.
 */
package com.dalrivio.veflow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalrivio.veflow.R;

import java.text.DecimalFormat;

public class LineProView extends View {
    private final Context context;
    /**
     * 最大进度
     */
    private double maxProgress;

    /**
     * 当前进度
     */
    private double progress;

    /**
     * 宽(当前View)
     */
    private int width;
    /**
     * 高(当前View)
     */
    private int height;
    /**
     * 进度大小(高度,以当前View高度为前提)
     */
    private int progressSize;
    /**
     * 进度背景色
     */
    private int progressColorBackground;
    /**
     * 进度条颜色
     */
    private int progressColor;
    /**
     * 进度字体大小
     */
    private int textSize;
    /**
     * 进度字体颜色
     */
    private int textColor;
    private String text = "";
    /**
     * 百分比文字保留的小数位数,0 表示取整
     */
    private int textDecimalNum;

    /**
     * 背景RoundRect的radius
     */
    private float radius;
    private final RectF progressBgRectF = new RectF();
    private final RectF progressRectF = new RectF();
    private final RectF boxRectF = new RectF();
    private final Paint progressBgPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint boxPaint = new Paint();
    /**
     * box宽
     */
    private int boxWidth;
    /**
     * box高
     */
    private int boxHeight;
    /**
     * box半径
     */
    private int boxRadius;

    public LineProView(Context context) {
        this(context, null);
    }

    public LineProView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LineProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBaseAttrs(attrs);
        initBaseView();
    }


    private void initBaseAttrs(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLineProView);
        // Both values are read as integers here, though the setters accept doubles.
        maxProgress = typedArray.getInteger(R.styleable.FlowLineProView_progress_max, 100);
        progress = typedArray.getInteger(R.styleable.FlowLineProView_progress_value, 0);
        progressSize = typedArray.getDimensionPixelOffset(R.styleable.FlowLineProView_progress_size, 0);
        progressColorBackground = typedArray.getColor(R.styleable.FlowLineProView_progress_color_background, Color.GRAY);
        progressColor = typedArray.getColor(R.styleable.FlowLineProView_progress_color, Color.YELLOW);

        textSize = typedArray.getDimensionPixelSize(R.styleable.FlowLineProView_text_size, sp2px(10));
        textColor = typedArray.getColor(R.styleable.FlowLineProView_text_color, Color.WHITE);
        textDecimalNum = typedArray.getInt(R.styleable.FlowLineProView_text_decimal_num, 0);

        radius = typedArray.getDimension(R.styleable.FlowLineProView_radius, 0);

        // -1 marks an unset box dimension; init replaces it once the view height is known.
        boxWidth = typedArray.getDimensionPixelOffset(R.styleable.FlowLineProView_box_width, -1);
        boxHeight = typedArray.getDimensionPixelOffset(R.styleable.FlowLineProView_box_height, -1);
        boxRadius = typedArray.getDimensionPixelOffset(R.styleable.FlowLineProView_box_radius, -1);

        typedArray.recycle();
        // Builds the percentage text from the attribute values so it is ready for the first draw.
        refreshText();
    }


    private void initBaseView() {
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setColor(progressColorBackground);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // A track size of 0 means the track fills the whole height. It is set only once, so later
        // size changes keep the first height.
        if (progressSize == 0) {
            progressSize = h;
        }
        init();
    }

    public void init() {
        boxPaint.setAntiAlias(true);
        // Copies only the fill's plain colour; a shader set later by setOutGradient is not shared
        // with the box.
        boxPaint.setColor(progressPaint.getColor());

        if (boxWidth == -1) {
            // Defaults come from the height: at 40 px the box is 60 x 60 with radius 20. They are
            // resolved once and not recomputed on later size changes.
            boxWidth = height * 3 / 2;
        }
        if (boxHeight == -1) {
            boxHeight = height * 3 / 2;
        }
        if (boxRadius == -1) {
            boxRadius = height / 2;
        }
    }

    /**
     * 外层背景渐变
     *
     * @param isTransverse 横向或纵向( true false)
     * @param color        阵列色值
     */
    public void setOutGradient(boolean isTransverse, int... color) {
        // Posted so width, height and progressSize reflect the laid-out view; the varargs are
        // copied into a fresh array first. Nothing here requests a redraw, so the shader appears
        // on the next draw.
        post(() -> {
            int[] colors = new int[color.length];
            System.arraycopy(color, 0, colors, 0, color.length);
            int topPoint = (height - progressSize) / 2;
            LinearGradient linearGradient;
            if (isTransverse) {
                linearGradient = new LinearGradient(0.0f, 0f, width, 0f, colors, null, Shader.TileMode.CLAMP);
            } else {
                // Vertical gradients span only the track's band, from its top to its bottom, not
                // the full view height.
                linearGradient = new LinearGradient(0f, topPoint, 0f, topPoint + progressSize, colors, null, Shader.TileMode.CLAMP);
            }
            progressPaint.setShader(linearGradient);
        });
    }

    public void setOutGradient(int... color) {
        setOutGradient(true, color);
    }

    public void setProgress(double progress) {
        this.progress = progress;
        refreshText();
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        refreshText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double percent = progress / maxProgress;
        // Fill width is truncated to whole pixels and capped at width - boxWidth so the box stays
        // inside the view. Example: width 300, box 60 and progress 90 of 100 give 270, capped to
        // 240.
        int progressWidth = (int) (width * percent);
        if (progressWidth >= width - boxWidth) {
            progressWidth = width - boxWidth;
        }
        int heightHalf = (height - progressSize) / 2;
        progressBgRectF.set(0, heightHalf, this.width, heightHalf + progressSize);
        // The fill reaches the box's centre, so its end is hidden under the box.
        progressRectF.set(0, heightHalf, progressWidth + boxWidth / 2f, heightHalf + progressSize);

        canvas.drawRoundRect(progressBgRectF, radius, radius, progressBgPaint);
        canvas.drawRoundRect(progressRectF, radius, radius, progressPaint);
        drawBox(canvas, progressWidth);
        drawText(canvas, progressWidth);
    }


    public void drawBox(Canvas canvas, int left) {
        // Centres the box vertically. With the default box height of 1.5 x height, top is negative
        // and the box extends past the view's top and bottom edges.
        int top = (height - boxHeight) / 2;
        boxRectF.set(left, top, left + boxWidth, height - top);
        canvas.drawRoundRect(boxRectF, boxRadius, boxRadius, boxPaint);
    }


    public void drawText(Canvas canvas, int left) {
        Rect r = getTextRect(text);
        // Centres the text horizontally on the box using its measured bounds.
        float x = left + boxWidth / 2f - r.width() / 2f;
        int y = getBaseline(textPaint);
        canvas.drawText(text, x, y, textPaint);
    }

    protected Rect getTextRect(String text) {
        Rect rectText = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rectText);
        return rectText;
    }

    protected int getBaseline(Paint paint) {
        return getBaseline(paint, getMeasuredHeight());
    }

    protected int getBaseline(Paint paint, int height) {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int fontHeight = fontMetrics.bottom - fontMetrics.top;
        int textBaseY = fontHeight / 2 - fontMetrics.bottom;
        // Reduces to about height / 2 + bottom. Example: measured height 40 with font top -30 and
        // bottom 8 gives fontHeight 38, textBaseY 11 and baseline 28.
        return (height + fontHeight) / 2 - textBaseY;
    }

    private void refreshText() {
        // 当前进度百分比
        double realPercent = progress / maxProgress;
        text = keepDecimals(realPercent * 100) + "%";
        // Uses postInvalidate rather than invalidate, so the setters can also be called off the UI
        // thread.
        postInvalidate();
    }


    /**
     * 保留小数位数(相对 textDecimalNum 而言, 收制操作)
     * textDecimalNum 0            枚举值
     * percent 94.06723399999 >> 94         94
     * percent 94.66723399999 >> 94         94
     */
    private String keepDecimals(double percent) {
        // With zero decimals the value is truncated, not rounded, so 94.67 becomes "94".
        if (textDecimalNum == 0) {
            return (int) percent + "";
        } else {
            // Builds "0.0" and appends one more "0" per extra decimal. For example, 2 gives
            // "0.00", which formats 94.66723 as "94.67".
            StringBuilder decimal = new StringBuilder();
            for (int i = 0; i < textDecimalNum; i++) {
                if (i == 0) {
                    decimal = new StringBuilder("0.0");
                } else {
                    decimal.append("0");
                }
            }
            // DecimalFormat rounds half-even by default and uses the default locale's decimal
            // separator.
            return new DecimalFormat(decimal.toString()).format(percent);
        }
    }

    private int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public double getMaxProgress() {
        return maxProgress;
    }
}

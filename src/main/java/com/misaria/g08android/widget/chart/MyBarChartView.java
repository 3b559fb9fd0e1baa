/*
 * Draws a range bar chart: each x label gets a vertical bar from its data's min to its max, scaled
 * between the first and last y labels, over horizontal grid lines and an optional shaded normal
 * band. setXYAxisLabels sets the scale and redraws; the other setters only store values, so
 * notifyDataSetChanged must follow them. onDraw computes the per-item slot width that touch
 * hit-testing later reuses. A tap on a slot stores the selection, reports the item's raw values to
 * the listener and redraws it with a vertical marker line.
 */
package com.misaria.g08android.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class MyBarChartView extends View {

    //正常值范围背景色
    private  int mGreeColor = convertColor("#80EDF6EC");

    //柱状条颜色
    private  int mBarColor;

    //正常值范围
    private int mNormalMaxValue;
    /**
     * The band is drawn only when both normal bounds are non-zero, so a bound of exactly 0
     * disables it.
     */
    private int mNormalMinValue;

    /**
     * 当前没有选择任何柱状条,索引为-1;
     */
    public static final int INVALID_POSITION = -1;
    /**
     * 图表X坐标文字集合
     */
    private List<String> mXAxisLabels;
    /**
     * 图表Y坐标文字集合
     */
    private List<Integer> mYAxisLabels;

    /**
     * 图表X坐标对应的柱状图值
     */
    private List<MyBarChartData> mXAxisValues;
    /**
     * X坐标文字颜色
     */
    private int mXAxisTextColor = convertColor("#666666");
    /**
     * X坐标轴线颜色
     */
    private int mXAxisLineColor = convertColor("#231d1d26");



    /**
     * Scale bounds copied from the first and last y labels in setXYAxisLabels, so the labels are
     * expected to run from largest to smallest.
     */
    private int mMaxValue;
    private int mMinValue;
    /**
     * Field initializers run after View's constructor, so getResources() inside dp2px already has
     * a context here.
     */
    private float mXAxisLineWidth = dp2px((float) 0.8);
    private float mLineWidth = dp2px((float) 0.5);
    /**
     * 字体大小
     */
    private float mXAxisTextSize = dp2px(11F);
    /**
     * 图表距离顶部标签之间的距离
     */
    private float mXAxisLabelMarginTop = dp2px(15F);

    /**
     * 柱状图的宽度
     */
    private float mBarWidth = dp2px(7F);

    //图表中距离顶部的距离
    private float mChartPaddingTop = dp2px(1F);
    /**
     * Leaves room on the left for the y-axis text, which is drawn from x = 0.
     */
    private float mChartPaddingLeft = dp2px(30F);
    private float mChartPaddingRight = dp2px(15F);

    /**
     * 每个item的总宽度
     */
    private float mItemBarWidth = 0;

    /**
     * 画笔
     */
    private Paint paintAxes = new Paint();
    private Paint paintLine;
    /**
     * paintRectF fills normal bars, paintRect0 draws the single-point dots, and paintGree fills
     * the normal-range band.
     */
    private Paint paintRectF,paintRect0,paintGree;

    /**
     * view的宽度
     */
    private int width = 0;

    private String mType = null;
    /**
     * Index of the tapped bar; cleared by setXYAxisLabels and by taps that hit no slot.
     */
    private int seleteItem = INVALID_POSITION; //选中item
    /**
     * Number of gaps between y labels (label count minus one), used as the divisor for grid-line
     * spacing.
     */
    private int yLayels;


    public static String TYPE_DAY = "day";
    public static String TYPE_WEEKLY = "weekly";
    public static String TYPE_MONTH = "month";
    public static String TYPE_YEAR = "year";


    public MyBarChartView(Context context) {
        this(context, null);
    }

    public MyBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paintAxes.setColor(mXAxisTextColor);
        paintAxes.setTextSize(mXAxisTextSize);
        paintAxes.setStyle(Paint.Style.FILL);
        paintAxes.setStrokeWidth(mXAxisLineWidth);
        paintAxes.setAntiAlias(true);


        paintLine = new Paint();
        paintLine.setColor(mXAxisLineColor);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setStrokeWidth(mLineWidth);
        paintLine.setAntiAlias(true);

        paintRectF = new Paint();
        paintRectF.setAntiAlias(true);  //消除锯齿
        paintRectF.setStyle(Paint.Style.FILL);  //设置绘笔的风格

        paintRect0 = new Paint();
        paintRect0.setStyle(Paint.Style.STROKE); //设置为空心
        paintRect0.setStrokeCap(Paint.Cap.ROUND); //设置痕迹的笔触
        // With a round cap, a zero-length line drawn with this width becomes a dot one bar-width
        // across; drawLine ignores the FILL style set next.
        paintRect0.setStrokeWidth(mBarWidth); //区域的边的粗细
        paintRect0.setStyle(Paint.Style.FILL);
        paintRect0.setAntiAlias(true);

        paintGree = new Paint();
        paintGree.setColor(mGreeColor);
        paintGree.setAntiAlias(true);
        paintGree.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //view的宽度高度;
        this.width = getWidth();
        float height = this.getHeight();

        //绘制时x、y轴的起始点;
        float startX = mChartPaddingLeft;
        // Pixel y of mMinValue: the bottom keeps two text heights plus the label margin for the x
        // labels. Example at 3 px/dp and height 300: 300 - 66 - 45 - 3 = 186.
        float startY = height - (mXAxisTextSize * 2) - mXAxisLabelMarginTop - mChartPaddingTop;
        float xFrom = startX;
        float xTo = width;
        // Bottom of the grid area; the last grid line sits at yTo plus half the text size.
        float yTo = height - (mXAxisTextSize * 2) - mXAxisLabelMarginTop;

        //正常值范围

        if (mNormalMinValue==0 || mNormalMaxValue==0){
            //不处理
        }else {
            //startY=... topY=mChartPaddingTop(1dp)
            double r1 = Double.valueOf((double)(mNormalMinValue-mMinValue))/Double.valueOf((double)(mMaxValue-mMinValue));
            // Fractions of the value range where the normal bounds fall, e.g. min 40, max 140,
            // normal 60..100 gives r1 0.2 and r2 0.6.
            double r2 = Double.valueOf((double)(mNormalMaxValue-mMinValue))/Double.valueOf((double)(mMaxValue-mMinValue));
            // Fractions map to pixels as startY - r * (startY - top padding), shifted down half a
            // text height like the bars; the band spans from the left padding to the full width.
            canvas.drawRect(mChartPaddingLeft, mXAxisTextSize /2 + (startY - (float) r1 * 1.0f * (startY-mChartPaddingTop)), width, startY - (float) r2 * 1.0f * (startY-mChartPaddingTop) + mXAxisTextSize /2, paintGree);

        }

        //绘制y轴文字和y轴的水平线;
        if (mYAxisLabels != null) {
            int count = mYAxisLabels.size();
            for (int i = 0; i < count; i++) {
                // The first row shows mMaxValue rather than the label text and puts its baseline
                // one text size below the top so it is not clipped.
                if (i == 0) {
                    //第一个值不从底字高开始,从顶字高开始;
                    canvas.drawText("" + mMaxValue, 0, 0 + mXAxisTextSize, paintAxes);
                } else {
                    canvas.drawText(mYAxisLabels.get(i).toString(), 0, yTo / yLayels * i + mXAxisTextSize, paintAxes);
                }
                // A row whose label equals 95 gets a red line; the colour is reset on every row,
                // and the selection marker later drawn with paintLine keeps the colour set for the
                // last row.
                if (mYAxisLabels.get(i) == 95){
                    paintLine.setColor(Color.RED);
                    canvas.drawLine(xFrom, yTo / yLayels * i + mXAxisTextSize / 2, xTo, yTo / yLayels * i + mXAxisTextSize / 2, paintLine);
                }else {
                    paintLine.setColor(mXAxisLineColor);
                    canvas.drawLine(xFrom, mXAxisTextSize / 2 + yTo / yLayels * i, xTo, yTo / yLayels * i + mXAxisTextSize / 2, paintLine);
                }
            }
        }

        if (mXAxisLabels != null && mXAxisValues != null) {
            //绘制X轴，和X轴对应的柱状图;
            mItemBarWidth = (width - mChartPaddingLeft) / mXAxisLabels.size(); //根据标签个数,动态计算每个标签的宽度;
            // Values are read with the same index as the labels, so mXAxisValues needs at least as
            // many entries as mXAxisLabels.
            int xcount = mXAxisLabels.size();
            for (int i = 0; i < xcount; i++) {
                float textWidth = paintAxes.measureText(mXAxisLabels.get(i));
                // Centres the label in its slot with its baseline half a text size above the
                // bottom edge.
                canvas.drawText(mXAxisLabels.get(i), (mItemBarWidth - textWidth) / 2 + (mItemBarWidth * i) + mChartPaddingLeft, height - mXAxisTextSize / 2, paintAxes);

                paintRectF.setColor(mBarColor);
                paintRectF.setAntiAlias(true);
                paintRect0.setColor(mBarColor);
                paintRect0.setAntiAlias(true);
                // Bars are skipped entirely when the top y label is not positive.
                if (mMaxValue > 0) {
                    // Slot centre; the bar spans from left - mBarWidth to left, so its right edge
                    // sits on the centre.
                    float left = (float) (mItemBarWidth * i + mChartPaddingLeft + mItemBarWidth / 2);
                    float top = mXAxisValues.get(i).getMax();
                    float bottom = mXAxisValues.get(i).getMin();

                    //没有数据，注意更改判断条件, 柱状条值为(0, 0) --> 不画
                    if (top == 0 && bottom == 0) {

                    } else {
                        // Clamps both ends into [mMinValue, mMaxValue] so bars stay inside the
                        // plot, e.g. a max of 160 with a scale top of 140 is drawn at 140.
                        if (top>=mMaxValue){
                            top = mMaxValue;
                        }
                        if (top<=mMinValue){
                            top = mMinValue;
                        }
                        if (bottom<=mMinValue){
                            bottom = mMinValue;
                        }
                        if (bottom>=mMaxValue){
                            bottom = mMaxValue;
                        }
                        //柱状条值为min == max --> 画一点
                        if (top == bottom){
                            // Same value-to-pixel mapping as the band: min 40, max 140, value 90
                            // at startY 186 and padding 3 gives 186 - 0.5 * 183 = 94.5, plus half
                            // the text size.
                            float tmpStartY = (float) (startY -( bottom-mMinValue )/( mMaxValue-mMinValue)*1.0f*(startY-mChartPaddingTop));
                            canvas.drawLine(left, tmpStartY + mXAxisTextSize /2, left, tmpStartY + mXAxisTextSize /2, paintRect0);
                            // The selected dot gets a full-height vertical line through its
                            // centre.
                            if (seleteItem != INVALID_POSITION && seleteItem == i) {
                                //选中时画竖线
                                canvas.drawLine(left, 0 + mXAxisTextSize /2, left, yTo + mXAxisTextSize /2, paintLine);
                            }
                        }else {
                            //正常值, 画矩形
                            canvas.drawRoundRect(left - mBarWidth, (float) (startY -( bottom-mMinValue )/( mMaxValue-mMinValue)*1.0f*(startY-mChartPaddingTop) + mXAxisTextSize /2), left, (float) (startY - (top-mMinValue)/( mMaxValue-mMinValue)*1.0f*(startY-mChartPaddingTop)  + mXAxisTextSize /2), 10, 10, paintRectF);
                            // For a bar, the marker runs through the bar's middle, half a bar
                            // width left of the slot centre.
                            if (seleteItem != INVALID_POSITION && seleteItem == i) {
                                //选中时画竖线
                                canvas.drawLine(left - mBarWidth / 2, 0 + mXAxisTextSize /2, left - mBarWidth / 2, yTo + mXAxisTextSize /2, paintLine);
                            }

                        }

                    }
                }
            }
        }
    }

    /**
     * yAxisLabels must be non-empty: its first entry becomes the scale maximum and its last the
     * minimum. The selection is cleared because indexes may no longer match.
     */
    public void setXYAxisLabels(List<String> xAxisLabels, List<Integer> yAxisLabels, String type) {
        this.mXAxisLabels = xAxisLabels;
        this.mYAxisLabels = yAxisLabels;
        this.mMaxValue = yAxisLabels.get(0);
        this.mMinValue = yAxisLabels.get(yAxisLabels.size() -1);
        this.yLayels = yAxisLabels.size() - 1;
        this.mType = type;
        seleteItem = INVALID_POSITION; //重置选中柱状条
        invalidate();
    }

    /**
     * maxHigh is the upper bound and maxLow the lower; no redraw is triggered here.
     */
    public void setNormalValue(int maxHigh,int maxLow){
        this.mNormalMaxValue = maxHigh;
        this.mNormalMinValue = maxLow;
    }

    /**
     * Stored without invalidating; call notifyDataSetChanged to show the new values.
     */
    public void setXAxisValues(List<MyBarChartData> xAxisValues) {
        this.mXAxisValues = xAxisValues;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.mBarColor = barColor;
    }

    private int convertColor(String color) {
        return Color.parseColor(color);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is handled; the return value comes from View.onTouchEvent, which
        // depends on whether the view is clickable.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //如果点击的位置是柱状条;
            int whichItemClick = identifyWhickItemClick(event.getX(), event.getY());
            // Without a listener, even a hit clears the selection, so no marker is drawn.
            if (whichItemClick != INVALID_POSITION && onRangeBarItemClickListener != null){
                //记录选中的柱状条位置;
                seleteItem = whichItemClick;
                // The listener receives the raw min and max, not the clamped values drawn, passed
                // as bottom then top.
                boolean isData = mXAxisValues.get(whichItemClick).isData();
                String time = mXAxisValues.get(whichItemClick).getTime();
                double top = mXAxisValues.get(whichItemClick).getMax();
                double bottom = mXAxisValues.get(whichItemClick).getMin();
                //返回选中的时间索引;
                onRangeBarItemClickListener.onItemClick(whichItemClick,time, bottom, top, isData);
                invalidate();
            }else {
                seleteItem = INVALID_POSITION;
                invalidate();
            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * 如果点击的位置是某item的柱状条,返回item的索引; eg:0 or 1 or ...
     */
    private int identifyWhickItemClick(final float eventX, final float eventY) {
        // Splits the x range into slots of mItemBarWidth starting at the left padding and ignores
        // y. A point on a shared edge goes to the lower index. Before a draw with data,
        // mItemBarWidth is 0.
        int whichItem = 0;

        //还没有设置数据
        if (mXAxisValues == null) {
            return INVALID_POSITION;
        }

        for (int i = 0; i < mXAxisValues.size(); i++) {
            // 获取j区域范围
            float startX = mChartPaddingLeft + mItemBarWidth * ((i) * 1);
            float endX = mChartPaddingLeft + mItemBarWidth * ((i + 1) * 1);
            // Slot starts only increase, so a point left of the current slot start cannot fall in
            // any later slot.
            if (eventX < startX) {
                return INVALID_POSITION;

            }
            if (startX <= eventX && eventX <= endX)
                return whichItem;
            //item索引自增;
            whichItem++;
        }

        return INVALID_POSITION;
    }

    /**
     * 图表点击事件
     */
    private setOnRangeBarItemClickListener onRangeBarItemClickListener;

    public void setOnRangeBarItemClickListener(setOnRangeBarItemClickListener listener){
        this.onRangeBarItemClickListener = listener;
    }

    /**
     * Receives the tapped index, its time text, min, max and whether the item reports data.
     */
    public interface setOnRangeBarItemClickListener {
        void onItemClick(int whichItem,String clickTime, double clickBottomvalue,double clickTopvalue,boolean hasData);

    }





}

/*
 * Draws a range bar chart inside a custom Android view: each x slot shows a vertical bar spanning
 * one item's min to max value, over horizontal grid lines with y labels and an optional shaded
 * band for a normal range. Callers supply data through setXYAxisLabels, which fixes the value
 * scale, the row count and the label style, plus setXAxisValues and setNormalValue. onDraw maps
 * every value linearly between the first (top) and last (bottom) y label. It also stores the slot
 * width in mItemBarWidth, which onTouchEvent reuses to find the tapped slot, record it in
 * seleteItem and report that item's data to the listener before redrawing with a vertical marker.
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

public class MyBarChartDayView extends View {
    private int mGreeColor;
    /**
     * These strings select the x label layout in onDraw; any other value, such as TYPE_WEEKLY or
     * TYPE_YEAR, prints every label.
     */
    public static String TYPE_DAY = "day";
    public static String TYPE_MONTH = "month";
    public static String TYPE_WEEKLY = "weekly";
    public static String TYPE_YEAR = "year";

    // 绿色正常值显示区域
    private int mNormalMaxValue,mNormalMinValue;

    // 坐标轴文案颜色
    private int mXAxisTextColor;
    // 横线颜色
    private int mXAxisLineColor;
    private int mBarColor;



    // 坐标轴线宽度
    private float mXAxisLineWidth;

    private float mLineWidth;
    // 坐标轴文案尺寸
    private float mXAxisTextSize;

    /**
     * Top and bottom of the value scale, taken from the first and last y label; bars and the
     * normal band are scaled by their difference.
     */
    private int mMaxValue;
    private int mMinValue;
    // x轴标题边距
    private float mXAxisLabelMarginTop;
    // 柱子的宽度
    private float mBarWidth;
    // 图表内容上边距
    private float mChartPaddingTop;
    // 图表内容左边距
    private float mChartPaddingLeft;
    // 图表内容右边距
    private float mChartPaddingRight;

    // 计算分块Y轴值的个数
    private int yLayels;

    private List<String> mXAxisLabels;
    private List<Integer> mYAxisLabels;
    /**
     * Indexed in step with mXAxisLabels: onDraw reads one entry per label, so this list needs at
     * least as many entries as there are x labels.
     */
    private List<MyBarChartData> mXAxisValues;

    // Paint.
    private Paint paintRectF,paintRect0, paintAxes, paintLine;

    /**
     * Pixel width of one x slot, written by onDraw and read by identifyWhickItemClick; it stays 0
     * until a draw with data has run.
     */
    private float mItemBarWidth = 0;

    private int width = 0;
    private String mType = null;

    private Paint paintGree;



    public MyBarChartDayView(Context context) {
        this(context, null);
    }

    public MyBarChartDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Notified only for an ACTION_DOWN that lands in a slot; while it is null, taps never select a
     * slot.
     */
    private setOnRangeBarItemClickListener onRangeBarItemClickListener;

    /**
     * 给定下标 点击得到data集合的数据
     *
     * @param onClickListener
     */
    public void setOnRangeBarItemClickListener(setOnRangeBarItemClickListener onClickListener) {
        onRangeBarItemClickListener = onClickListener;
    }

    public interface setOnRangeBarItemClickListener {
        /**
         * Receives the slot index, the item's time string, its min and max as doubles, and its
         * isData flag.
         */
        void onItemClick(int position,String p,double min,double max,boolean data);
    }

    public MyBarChartDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Eight-digit strings put alpha ahead of RGB, as Color.parseColor reads them.
        this.mGreeColor = convertColor("#80EDF6EC");

        this.mXAxisTextColor = convertColor("#666666");
        this.mXAxisLineColor =convertColor("#231d1d26");
        // Sizes are given in dp and converted once here, so they follow the display density at
        // construction.
        this.mXAxisLineWidth = dp2px( 0.8f);
        this.mLineWidth = dp2px(0.5f);
        this.mXAxisTextSize = dp2px( 11f);
        this.mXAxisLabelMarginTop = dp2px( 15f);
        this.mBarWidth = dp2px( 7f);
        this.mChartPaddingTop = dp2px(1f);
        this.mChartPaddingLeft =dp2px(30);
        this.mChartPaddingRight = dp2px(15f);

        paintAxes = new Paint();
        paintAxes.setColor(mXAxisTextColor);
        paintAxes.setTextSize(mXAxisTextSize);
        paintAxes.setStyle(Paint.Style.FILL);
        paintAxes.setStrokeWidth(mXAxisLineWidth);
        paintAxes.setAntiAlias(true);

        paintLine =  new Paint();
        paintLine.setColor(mXAxisLineColor);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setStrokeWidth(mLineWidth);
        paintLine.setAntiAlias(true);

        paintRectF = new Paint();
        paintRectF.setAntiAlias(true);
        paintRectF.setStyle(Paint.Style.FILL);

        // Round-capped stroke as wide as a bar, so an item whose min equals max is drawn as a
        // round dot.
        paintRect0 = new Paint();
        paintRect0.setStrokeCap(Paint.Cap.ROUND);// 线条端点为圆角
        paintRect0.setStrokeWidth(mBarWidth);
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

        width = getWidth();
        int height = getHeight();

        // 控件高度 - X轴文案高度 - X轴标题边距 - 图表内容上边距
        float  mChartHeight = height - (mXAxisTextSize*2)- mXAxisLabelMarginTop-mChartPaddingTop;
        float mChartWidth = mChartPaddingLeft;
        // Span from the minimum to the maximum value; a value at mMaxValue lands mChartPaddingTop
        // below the top.
        float start = mChartHeight - mChartPaddingTop;
        // Grid height, split into yLayels equal row steps.
        float mChartHeightT = height - (mXAxisTextSize*2)- mXAxisLabelMarginTop;

        // The band is drawn first so grid lines and bars paint over it; it is skipped when either
        // normal bound is 0.
        if(mNormalMinValue != 0 && mNormalMaxValue != 0){
            // For a 40..160 scale and a normal range of 60..100, bbb = 20/120 ≈ 0.17 and ccc =
            // 60/120 = 0.5 of the span above the bottom.
            double bbb = Double.valueOf(mNormalMinValue- mMinValue) / Double.valueOf(mMaxValue-mMinValue);
            double ccc = Double.valueOf(mNormalMaxValue- mMinValue) / Double.valueOf(mMaxValue-mMinValue);

            // Both edges shift down by half the text size, the same offset bars and grid lines
            // use, so all three line up.
            canvas.drawRect(mChartWidth,(mChartHeight -(float)bbb*1.0f*start)+mXAxisTextSize/2,width,mChartHeight -(float)ccc*1.0f*start+mXAxisTextSize/2,paintGree);
        }

        if (mYAxisLabels != null) {
            int size = mYAxisLabels.size();
            for (int i = 0; i < size; i++) {
                // Row 0 prints mMaxValue instead of the list entry; each label's baseline sits
                // half a text size below its grid line.
                if (i == 0) {
                    // 设置y轴最大值
                    canvas.drawText(mMaxValue + "", 0 + 0, 0 + mXAxisTextSize, paintAxes);
                } else {
                    //y轴
                    canvas.drawText(mYAxisLabels.get(i).toString(),  0 + 0, mChartHeightT / yLayels * i + mXAxisTextSize, paintAxes);
                }

                // A label equal to 95 gets a red line; the else branch restores the grid color so
                // red does not carry into later rows.
                if(mYAxisLabels.get(i) == 95){
                    paintLine.setColor(android.graphics.Color.RED);
                    int layers = yLayels;
                    float row = i;
                    canvas.drawLine( mChartWidth, mChartHeightT /  layers  * row+mXAxisTextSize/2, width, mChartHeightT / layers * row+mXAxisTextSize/2, paintLine);
                }else {
                    paintLine.setColor(mXAxisLineColor);
                    //绘制横坐标线条
                    int layers = yLayels;
                    float row = i;
                    canvas.drawLine( mChartWidth, mChartHeightT /  layers  * row+mXAxisTextSize/2, width, mChartHeightT / layers * row+mXAxisTextSize/2, paintLine);
                }


            }
        }

        if (mXAxisLabels != null && mXAxisValues != null) {
            // 得到每一份长度 总宽度-内容左边距
            float mGroupWidth = (width - mChartPaddingLeft) / mXAxisLabels.size();
            mItemBarWidth = mGroupWidth;
            // 绘制X轴信息
            int size = mXAxisLabels.size();
            for (int i = 0; i < size; i++) {
                float w = paintAxes.measureText(mXAxisLabels.get(i));
                // 绘制横坐标
                if (mType.equals(TYPE_DAY)) {
                    // Day charts label every fourth slot from index 3; this x position omits
                    // mChartPaddingLeft, unlike the month case.
                    if (i == 3 || i == 7 || i == 11 || i == 15 || i == 19 || i == 23) {
                        canvas.drawText(mXAxisLabels.get(i), i * mGroupWidth +w/2+mBarWidth/2, height - mXAxisTextSize/2, paintAxes);
                    }
                }else if(mType.equals(TYPE_MONTH)){
                    // Month charts label every fifth slot from index 4, centering the text on the
                    // bar at i * slot + left padding.
                    if (i == 4 || i == 9 || i == 14 || i == 19 || i == 24) {
                        canvas.drawText(mXAxisLabels.get(i), i * mGroupWidth +mChartPaddingLeft-w/2, height - mXAxisTextSize/2, paintAxes);
                    }
                }else {
                    canvas.drawText(mXAxisLabels.get(i), i * mGroupWidth + w/2, height - mXAxisTextSize/2, paintAxes);
                }

                // 绘制柱形图
                paintRectF.setColor(mBarColor);
                paintRectF.setAntiAlias(true);
                paintRect0.setColor(mBarColor);
                paintRect0.setAntiAlias(true);
                // 如果小于等于0 就不绘制图形
                if (mMaxValue > 0) {
                    // 构造矩形A
                    float mLeft = i * mGroupWidth + mChartPaddingLeft;
                    // Each bar reads max and min from the data item with the same index as its
                    // label.
                    float mTop = mXAxisValues.get(i).getMax();
                    float mBottom = mXAxisValues.get(i).getMin();


                    // Items whose max and min are both 0 draw nothing, leaving the slot empty.
                    if(mTop != 0 || mBottom!=0){
                        // Both ends are clamped into the scale, so max 180 on a 40..160 scale is
                        // drawn at 160.
                        if(mTop >= mMaxValue){
                            mTop = mMaxValue;
                        }
                        if(mTop <= mMinValue){
                            mTop = mMinValue;
                        }
                        if(mBottom <= mMinValue){
                            mBottom = mMinValue;
                        }
                        if(mBottom >= mMaxValue){
                            mBottom = mMaxValue;
                        }
                        // Fractions of the span for bottom and top: on a 40..160 scale, min 70 and
                        // max 100 give 0.25 and 0.5.
                        float ccc = (float) (mBottom-mMinValue) / (float)(mMaxValue-mMinValue)*1.0f;
                        float bbb = (float) (mTop-mMinValue) / (float)(mMaxValue-mMinValue)*1.0f;

                        // 绘制矩形A F =（b-d)/(a-d) h = (b-(b -c)*F)
                        float bottomY = mChartHeight -(ccc*(mChartHeight-mChartPaddingTop) );
                        // Larger values give smaller y, so topY is above bottomY unless the ends
                        // are equal.
                        float topY = mChartHeight -(bbb*(mChartHeight-mChartPaddingTop) );


                        // Equal ends give a zero-length line, which the round cap turns into a dot
                        // of bar width.
                        if(mTop == mBottom) {

                            /**最高点与最低点相同时，绘制圆角线条  */
                            canvas.drawLine(mLeft, bottomY+mXAxisTextSize/2,mLeft, topY+mXAxisTextSize/2, paintRect0);
                            // The selected slot gets a full-height vertical line through its bar,
                            // drawn with paintLine in whatever color the last grid row left on it.
                            if (seleteItem != INVALID_POSITION&&seleteItem==i){
                                canvas.drawLine(mLeft,mXAxisTextSize/2,mLeft,mChartHeightT+mXAxisTextSize/2,paintLine);
                            }
                        } else {
                            /*如果有最高点，最低点数据，则绘制圆角矩形*/
                            canvas.drawRoundRect(mLeft + (mBarWidth / 2), bottomY+mXAxisTextSize/2, mLeft + (mBarWidth / 2) - mBarWidth,
                                    topY+mXAxisTextSize/2, 10, 10, paintRectF);
                            // The rounded rectangle spans mBarWidth centered on mLeft with 10 px
                            // corners; the selection marker matches the dot case.
                            if (seleteItem != INVALID_POSITION&&seleteItem==i){
                                canvas.drawLine(mLeft,mXAxisTextSize/2,mLeft,mChartHeightT+mXAxisTextSize/2,paintLine);
                            }
                        }

                    }

                }
            }
        }


    }

    /**
     * 绑定Y轴
     *
     * @param xAxis  X轴标题
     * @param yAxis  Y轴，第一个为最大值，最后一个为最小值
     *@param stype 类型
     */
    public void setXYAxisLabels(List<String> xAxis, List<Integer> yAxis, String stype) {
        this.mXAxisLabels = xAxis;
        this.mYAxisLabels = yAxis;
        // yAxis must be non-empty; [160, 130, 100, 70, 40] gives a 40..160 scale.
        int y0 = yAxis.get(0);
        this.mMaxValue = y0;
        int yl = yAxis.get(yAxis.size() - 1);
        this.mMinValue = yl;
        // Counts gaps between labels, not labels, so the last label sits on the bottom grid line.
        int yLabelSize = yAxis.size() - 1;
        this.yLayels = yLabelSize;
        this.mType = stype;
        // New axes drop any earlier selection, since its index may not match the new slots.
        this.seleteItem = INVALID_POSITION;
        invalidate();
    }

    /**
     * This setter, setXAxisValues and setBarColor do not redraw; call notifyDataSetChanged
     * afterwards. A 0 for either bound hides the band.
     */
    public void setNormalValue(int max,int min){
        this.mNormalMaxValue = max;
        this.mNormalMinValue = min;
    }


    /**
     * 绑定X轴
     *
     * @param bars
     */
    public void setXAxisValues(List<MyBarChartData> bars) {
        this.mXAxisValues = bars;
    }



    public void notifyDataSetChanged() {
        invalidate();
    }


    public void setBarColor(int barColor) {
        this.mBarColor = barColor;
    }

    /**
     * convertColor to int.
     */
    private int convertColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * dip to px
     */
    private float dp2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
    }
    //点击的时候所在的下标
    private int seleteItem = INVALID_POSITION;

    /**
     * Marks no selection and is returned when a tap hits no slot.
     */
    public static final int INVALID_POSITION = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only the initial touch is examined, so selection happens on finger down, not on
            // release.
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // 获得手指按下时的坐标
                float y = event.getY();
                // 判断哪一项被点击
                int whickItemClick = identifyWhickItemClick(x, y);
                // A hit is recorded only when a listener is set; otherwise, or on a miss, the
                // selection is cleared.
                if (whickItemClick != INVALID_POSITION && onRangeBarItemClickListener != null) {
                    this.seleteItem = whickItemClick;
                    // The listener gets min before max, the reverse of the order they are read
                    // here.
                    boolean isServer = mXAxisValues.get(whickItemClick).isData();
                    String times = mXAxisValues.get(whickItemClick).getTime();
                    double max = mXAxisValues.get(whickItemClick).getMax();
                    double min = mXAxisValues.get(whickItemClick).getMin();
                    onRangeBarItemClickListener.onItemClick(whickItemClick,times,min,max,isServer);
                    invalidate();
                }else {
                    this.seleteItem = INVALID_POSITION;
                }
                break;
            default:
                break;
        }
        // View's default handling decides the return value, which controls whether later events of
        // the gesture arrive.
        return super.onTouchEvent(event);
    }


    // 点击的时候识别是那个坐标点被击中
    private int identifyWhickItemClick(float x, float y) {
        // Without bar data no slot can be hit.
        if (mXAxisValues == null) {
            return INVALID_POSITION;
        }
        // 遍历每一个数据项
        for (int i = 0; i < mXAxisValues.size(); i++) {
            // 计算当前数据项的横向点击范围
            float a = mItemBarWidth* i + mChartPaddingLeft - mItemBarWidth/2;
            // Each hit range is one slot wide and centered on its bar; with 11.25 px slots and 90
            // px padding, slot 2 spans 106.875 to 118.125.
            float b = mItemBarWidth* (i+1) + mChartPaddingLeft - mItemBarWidth/2;
            // 判断当前的触摸点x 是否落入该范围
            if(x < a){
                // Ranges grow left to right, so once x is left of a range no later slot can hold
                // it.
                break;
            }

            // Adjacent ranges share an endpoint, so a tap exactly on a boundary goes to the lower
            // index.
            if(a <= x && x<=b){
                // 返回当前被击中的数据项的下标
                return i;
            }
        }
        // 默认没有被击中的pos -1
        return INVALID_POSITION;
    }
}

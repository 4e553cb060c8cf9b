/*
 * Custom view that draws a grouped bar chart with two bars per entry, income increase and
 * marketing expense, each labelled with its formatted amount. It also draws the entry key under a
 * grey baseline and a two-item legend at the bottom. setData parses both amounts per entry into
 * float lists, takes the larger series peak with 10% headroom as the scale, and requests a redraw.
 * onMeasure stores the size, places the baseline bottomSpace above the bottom edge and derives
 * per-entry spacing. onDraw takes bar heights from the parsed lists and labels from the raw
 * strings of the stored data list, and each lifecycle step is logged through LogUtils.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bratelio.cashier.bean.IncomeExpenseStats;
import com.bratelio.cashier.utils.DensityUtils;
import com.bratelio.cashier.utils.LogUtils;
import com.bratelio.cashier.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.List;

public class BarChartView extends View {

    /**
     * Baseline ends; startPoint.y also serves as the full height that bar heights are scaled
     * against.
     */
    private PointF startPoint;
    private PointF endPoint;
    //第一组柱子的起始位置
    private PointF zeroPoint;
    private int vWidth;
    private int vHeight;

    private int bottomSpace;//底部文字所占距离

    private Paint increasePaint;
    private Paint expenditurePaint;
    private Paint paintTag;
    private float sp13;
    private float sp11;
    private float sp12;
    private float dp17;
    private float dp5;
    /**
     * Gap used as the left and right chart margin and between the two bars of a pair.
     */
    private float barSpace;
    private float itemSpace;
    private int itemWidth;

    private int itemLength = 0;
    private List<Float> increaseList = new ArrayList<>();
    private List<Float> expenditureList = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Scale shared by both series: the larger of all incomes and expenses plus 10%.
     */
    private float max = 0;

    private int xWidth;

    private Paint linePaint;
    private Paint textPaint;

    public BarChartView(Context context) {
        this(context,null);
    }

    public BarChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public BarChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.itemWidth = DensityUtils.dpToPx(context,10);
        this.bottomSpace = DensityUtils.dpToPx(context,78);
        startPoint = new PointF();
        endPoint = new PointF();
        endPoint = new PointF();
        this.sp11 = DensityUtils.spToPx(context,11f);
        this.sp12 = DensityUtils.spToPx(context,12f);
        this.sp13 = DensityUtils.spToPx(context,13f);
        this.dp5 = DensityUtils.dpToPx(context,5f);
        this.dp17 = DensityUtils.dpToPx(context,17f);
        this.barSpace = DensityUtils.dpToPx(context,12f);
        increasePaint = new Paint();
        expenditurePaint = new Paint();
        linePaint = new Paint();
        textPaint = new Paint();
        paintTag = new Paint();
        LogUtils.logError("================initView==============");
    }

    private void initZeroPoint(){
        if(itemLength == 0){
            return;
        }
        // Splits the width minus a barSpace margin on each side into equal slots and centres the
        // pair (two bars and a gap) in the first slot. Example in px: width 1000, barSpace 12,
        // itemWidth 10 and four entries give itemSpace 244 and zeroPoint.x = 122 - 16 + 12 = 118.
        itemSpace = (vWidth - barSpace - barSpace) / itemLength; //每一个柱子要占自己的一份
        zeroPoint = new PointF(itemSpace/2f - (itemWidth*2+barSpace)/2f + barSpace,0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogUtils.logError("================onLayout==============");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.logError("================onDraw==============" + itemLength);
        // Any exception while drawing is only logged, and whatever was not yet drawn in this frame
        // is skipped.
        try{
            if(itemLength != 0){
                linePaint.setStrokeWidth(2);
                linePaint.setColor(Color.parseColor("#E5E5E5"));

                canvas.drawLine(startPoint.x,startPoint.y,endPoint.x,endPoint.y, linePaint);

                increasePaint.setColor(Color.parseColor("#F5C137"));
                increasePaint.setStyle(Paint.Style.FILL);

                expenditurePaint = new Paint();
                expenditurePaint.setColor(Color.parseColor("#FAF2CD"));
                expenditurePaint.setStyle(Paint.Style.FILL);

                textPaint.setColor(Color.parseColor("#333333"));
                textPaint.setTextSize(sp13);
                textPaint.setTextAlign(Paint.Align.CENTER);

                paintTag.setColor(Color.parseColor("#999999"));
                paintTag.setTextSize(sp11);
                paintTag.setTextAlign(Paint.Align.CENTER);

                for (int i = 0; i < itemLength; i++) {
                    //底部文字展示信息
                    canvas.drawText(titles.get(i),itemSpace*i + zeroPoint.x + itemWidth*1.5f,startPoint.y + sp13 + 10,textPaint);

                    if(max != 0){
                        //增收
                        float leftIncrease = itemSpace*i + zeroPoint.x ;
                        // Both bars scale against the same max so their heights are comparable; a
                        // value equal to the peak reaches 1/1.1 of the height above the baseline.
                        float topIncrease = (vHeight - bottomSpace) - (increaseList.get(i) / max) * startPoint.y;
                        float topExpenditure = (vHeight - bottomSpace) - (expenditureList.get(i) / max) * startPoint.y;
                        float rightIncrease = itemSpace*i + itemWidth + zeroPoint.x ;
                        float bottomIncrease = vHeight - bottomSpace;
                        float increaseValue = increaseList.get(i);
                        float expenditureValue = expenditureList.get(i);
                        canvas.drawRect(leftIncrease,topIncrease,rightIncrease,bottomIncrease, increasePaint);
                        // Labels format the raw strings of the stored items rather than the parsed
                        // floats used for heights.
                        canvas.drawText(formatTxt(data.get(i).income),leftIncrease+itemWidth/2,topIncrease - dp5, paintTag);

                        //支出
                        canvas.drawRect(leftIncrease+itemWidth + barSpace,topExpenditure,rightIncrease+itemWidth + barSpace,bottomIncrease, expenditurePaint);
                        // The expense bar drawn just above starts one bar width plus barSpace
                        // right of the income bar's left edge, and this label is centred over it.
                        canvas.drawText(formatTxt(data.get(i).expenses),leftIncrease+itemWidth + barSpace + itemWidth/2,topExpenditure - dp5, paintTag);
                    }

                }
            }
            // The legend is drawn outside the itemLength check, so it appears even with no
            // entries. paintTag switches to sp12 and left alignment here and is reset before the
            // next draw's bars.
            paintTag.setTextSize(sp12);
            paintTag.setTextAlign(Paint.Align.LEFT);
            //底部文字展示信息
            float boxSizeLength = dp17;
            float boxPadding = dp5;
            // Vertical centre of the strip left below the titles, measured up from the bottom
            // edge.
            float yCenter = (bottomSpace - sp13 - 10) / 2f;
            // Integer quarter of the width: the income legend starts there and the expense legend
            // at twice that, which is half the width.
            float xCenter = vWidth / 4;

            canvas.drawRect(xCenter,vHeight - yCenter - boxPadding / 2f,xCenter + boxSizeLength,vHeight - yCenter + boxPadding / 2f,increasePaint);
            canvas.drawRect(xCenter * 2,vHeight - yCenter - boxPadding / 2f,xCenter * 2 + boxSizeLength,vHeight - yCenter + boxPadding / 2f,expenditurePaint);
            canvas.drawText("增收（元）",xCenter + boxSizeLength + boxPadding,vHeight - yCenter + boxPadding,paintTag);
            canvas.drawText("营销支出（元）",xCenter * 2 + boxSizeLength + boxPadding,vHeight - yCenter + boxPadding,paintTag);
        }catch (Exception e){
            LogUtils.logError("========"+e.getMessage());
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getDefaultSize uses the spec size for exact or at-most specs and falls back to the
        // suggested minimum only when the spec is unspecified.
        vWidth = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        vHeight = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);

        startPoint.set(0,vHeight - bottomSpace);
        endPoint.set(vWidth,vHeight - bottomSpace);
        initZeroPoint();
        LogUtils.logError("================onMeasure==============");
    }

    private String formatTxt(String str){
        // Formatting is delegated entirely to MoneyUtils.formatWanOrRaw.
        return MoneyUtils.formatWanOrRaw(str);
    }
    /**
     * setData stores the caller's list itself rather than a copy, so labels read whatever that
     * list holds at draw time.
     */
    List<IncomeExpenseStats.IncomeExpenseItem> data = new ArrayList<>();
    public void setData(List<IncomeExpenseStats.IncomeExpenseItem> data){
        if(data != null){
            increaseList.clear();
            expenditureList.clear();
            titles.clear();
            max = 0;
            itemLength = data.size();
            this.data=data;

            for (int i = 0; i < data.size(); i++) {
                IncomeExpenseStats.IncomeExpenseItem item = data.get(i);
                // Bar heights use these parsed floats, while the raw strings stay in data for the
                // labels.
                Float increase = MoneyUtils.parseAmount(item.income).floatValue();
                Float expenditure = MoneyUtils.parseAmount(item.expenses).floatValue();
                increaseList.add(increase);
                expenditureList.add(expenditure);
                titles.add(item.key);

                if(increase > max){
                    max = increase;
                }
                if(expenditure > max){
                    max = expenditure;
                }
            }
            // With every amount zero the height ratio would be 0/0, so max falls back to 1 and
            // then becomes 1.1 after headroom.
            if(max == 0){
                max = 1f;
            }
            this.max += max*0.1;
            // Runs after itemLength is set because the slot width divides by it; onMeasure repeats
            // it when the width changes.
            initZeroPoint();
            invalidate();
            LogUtils.logError("max="+max+"---itemLength="+itemLength);
        }
        LogUtils.logError("================setData==============");
    }
}

/*
 * Custom view that draws one vertical bar per entry of member growth. Each bar has its count plus
 * 人 above it and the entry key under a grey baseline, with a single centred legend at the bottom.
 * onMeasure stores the view size, places the baseline bottomSpace above the bottom edge and
 * derives per-entry spacing. setData parses the counts, finds the scaling maximum and requests a
 * redraw. onDraw reads the lists, max, itemSpace and zeroPoint that those two methods fill, and
 * draws nothing until setData has supplied at least one entry.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bratelio.cashier.bean.VipIncreaseBean;
import com.bratelio.cashier.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BarChartMemberView extends View {

    /**
     * Left and right ends of the baseline; startPoint.y is also the full bar-area height that bars
     * are scaled against.
     */
    private PointF startPoint;
    private PointF endPoint;
    //第一根柱子的起始位置
    private PointF zeroPoint;
    private int vWidth;
    private int vHeight;

    private int bottomSpace;//底部文字所占距离

    private Paint increasePaint;
    private Paint expenditurePaint;
    private Paint paintTag;
    private float dp24;
    private float sp13;
    private float sp11;
    private float sp12;
    private float dp17;
    private float dp5;
    /**
     * Left margin added in front of the first entry's slot.
     */
    private float barSpace;
    /**
     * Width of one entry's slot, set by initZeroPoint.
     */
    private float itemSpace;
    private int itemWidth;

    private int itemLength = 0;
    private List<Integer> increaseList = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Scaling denominator: the largest count plus 10%, at least 1.1 once setData has run.
     */
    private float max = 0;

    private int xWidth;

    private Paint linePaint;
    private Paint textPaint;

    public BarChartMemberView(Context context) {
        this(context,null);
    }

    public BarChartMemberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public BarChartMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.itemWidth = DensityUtils.dpToPx(context,20);
        this.bottomSpace = DensityUtils.dpToPx(context,78);
        startPoint = new PointF();
        endPoint = new PointF();
        endPoint = new PointF();
        this.zeroPoint = new PointF(DensityUtils.dpToPx(context,36),0);
        this.sp11 = DensityUtils.spToPx(context,11f);
        this.sp12 = DensityUtils.spToPx(context,12f);
        this.sp13 = DensityUtils.spToPx(context,13f);
        this.dp5 = DensityUtils.dpToPx(context,5f);
        this.dp17 = DensityUtils.dpToPx(context,17f);
        this.barSpace = DensityUtils.dpToPx(context,12f);
        this.dp24 = DensityUtils.dpToPx(context,24f);
        linePaint = new Paint();
        textPaint = new Paint();
        paintTag = new Paint();
    }

    /**
     * Divides the width minus dp24 equally among entries and centres the bar in the first slot
     * after the barSpace margin. Example in px: width 1024, dp24 24 and four entries give
     * itemSpace 250; with barSpace 12 and itemWidth 20, zeroPoint.x is 12 + 125 - 10 = 127.
     */
    private void initZeroPoint(){
        if(itemLength == 0){
            return;
        }
        itemSpace = (vWidth - dp24) / itemLength; //每一个柱子要占自己的一份
        zeroPoint = new PointF(barSpace + itemSpace/2f - itemWidth/2,0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(itemLength == 0){
            return;
        }
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.parseColor("#E5E5E5"));

        canvas.drawLine(startPoint.x,startPoint.y,endPoint.x,endPoint.y, linePaint);

        increasePaint = new Paint();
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
            //增收
            float leftIncrease = itemSpace*i + zeroPoint.x ;
            float rightIncrease = itemSpace*i + itemWidth + zeroPoint.x ;
            float bottomIncrease = vHeight - bottomSpace;
            int increaseValue = increaseList.get(i);
            // Bar height is the value's share of max times the area above the baseline. For
            // example, a peak of 50 gives max 55, so that bar fills 50/55 of the height and leaves
            // room for its label.
            float topIncrease = (vHeight - bottomSpace) - (increaseValue / max) * startPoint.y;
            canvas.drawRect(leftIncrease,topIncrease,rightIncrease,bottomIncrease, increasePaint);
            canvas.drawText(increaseValue+"人",leftIncrease+itemWidth/2,topIncrease - dp5, paintTag);

            // The entry key sits sp13 plus 10 px below the baseline, centred under its bar.
            canvas.drawText(titles.get(i),leftIncrease+itemWidth/2,startPoint.y + sp13 + 10,textPaint);
        }
        // The legend settings overwrite paintTag here, and the next onDraw resets it to sp11 and
        // centred before drawing bars, so the order of these settings matters.
        paintTag.setTextSize(sp12);
        paintTag.setTextAlign(Paint.Align.LEFT);
        Rect rect = new Rect();
        // Measures the legend text at sp12 so the box, padding and text can be centred together as
        // one block.
        paintTag.getTextBounds("会员数（人）",0,6,rect);
        float wWidth = rect.width();
        //底部文字展示信息
        float boxSizeLength = dp17;
        float boxPadding = dp5;
        // Vertical centre of the strip left below the titles, measured up from the bottom edge.
        float yCenter = (bottomSpace - sp13 - 10) / 2f;
        float xCenter = vWidth/2-( wWidth+boxSizeLength+boxPadding)/2f;

        canvas.drawRect(xCenter,vHeight - yCenter - boxPadding / 2f,xCenter + boxSizeLength,vHeight - yCenter + boxPadding / 2f,increasePaint);
        canvas.drawText("会员数（人）",xCenter + boxSizeLength + boxPadding,vHeight - yCenter + boxPadding,paintTag);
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
        // Spacing depends on the measured width, so it is recomputed on every measure as well as
        // in setData.
        initZeroPoint();
    }

    public void setData(List<VipIncreaseBean.VipIncreaseListDTO> data){
        if(data == null){
            return;
        }
        increaseList.clear();
        titles.clear();
        max = 0;
        itemLength = data.size();
        initZeroPoint();
        for (int i = 0; i < data.size(); i++) {
            VipIncreaseBean.VipIncreaseListDTO item = data.get(i);
            int increase = 0;
            // An empty value counts as 0; any other text must be a plain integer, or parseInt
            // throws.
            if(!TextUtils.isEmpty(item.value)){
                increase = Integer.parseInt(item.value);
            }
            titles.add(item.key);
            increaseList.add(increase);

            if(increase > max){
                max = increase;
            }
        }
        // With all counts zero the ratio in onDraw would be 0/0, so max falls back to 1 and then
        // becomes 1.1 after headroom.
        if(max == 0){
            max = 1f;
        }
        this.max += max*0.1;
        invalidate();
    }
}

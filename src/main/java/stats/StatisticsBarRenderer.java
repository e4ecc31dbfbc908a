package stats;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the energy statistics bars side by side: the data sets share each x slot, set i of n
 * taking the i-th n-th of the bar width from the left, so generated and consumed energy of the
 * same hour or day stand as a pair instead of covering each other. One data set keeps the whole
 * width.
 */
public class StatisticsBarRenderer extends BarChartRenderer {

    public StatisticsBarRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, BarDataSet dataSet, int index) {
        BarData data = mChart.getBarData();
        float width = data.getBarWidth() / data.getDataSets().size();
        mRenderPaint.setColor(dataSet.getColor());
        for (BarEntry entry : dataSet.getEntries()) {
            float from = entry.getX() - data.getBarWidth() / 2f + index * width;
            drawBar(c, from, from + width, entry.getY());
        }
    }
}

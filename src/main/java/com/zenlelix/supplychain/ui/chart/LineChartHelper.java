/*
 * Configures a two-series line chart that plots the first series against the left y-axis and the
 * second against the right. Each point's x position is its list index, and the x-axis shows it as
 * label text. setupChart sets up the marker and touch behaviour, builds or refreshes the data
 * through setChartData, and then styles the x-axis and both y-axes before animating and redrawing.
 * Both value lists and both maxima are read by index, so callers must pass at least two series and
 * two maximum values.
 */
package com.zenlelix.supplychain.ui.chart;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.zenlelix.supplychain.ui.R;
import com.zenlelix.supplychain.ui.weight.MyLineChart;
import com.zenlelix.supplychain.ui.weight.PriceMarkerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LineChartHelper
{

    /**
     * Public palettes of pastel (eight), accent (three) and light (three) RGB colours, each built
     * once when the class loads.
     */
    public static final int[] COLORS_PASTEL = {
            Color.rgb(181, 194, 202), Color.rgb(129, 216, 200), Color.rgb(241, 214, 145),
            Color.rgb(108, 176, 223), Color.rgb(195, 221, 155), Color.rgb(251, 215, 191),
            Color.rgb(237, 189, 189), Color.rgb(172, 217, 243)
    };

    public static final int[] COLORS_ACCENT = {
            Color.rgb(140, 210, 118), Color.rgb(159, 143, 186), Color.rgb(233, 197, 23)
    };

    public static final int[] COLORS_LIGHT = {
            Color.rgb(222, 239, 228), Color.rgb(246, 234, 208), Color.rgb(235, 228, 248)
    };

    /**
     * valuesList.get(0) sets the x label count, and maxValueList indices 0 and 1 scale the left
     * and right axes, so lists shorter than that throw IndexOutOfBoundsException.
     */
    public static void setupChart(final Context context, List<String> labelList, List<List<Float>> valuesList,
                                  List<Float> maxValueList, final MyLineChart chart) {

        final PriceMarkerView mv = new PriceMarkerView(chart.getContext(), R.layout.custom_marker_view);
        // set the marker to the chart
        chart.setMarker(mv);

        chart.getDescription().setEnabled(false);
        // enable touch gestures
        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);

        // disable scaling and dragging
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.setHighlightPerDragEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);

        // Runs before axis configuration. On a repeat call where data is already present, it
        // replaces the entries of the existing two data sets instead of creating new ones.
        setChartData(context, chart, valuesList);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        IAxisValueFormatter xAxisFormatter = new AxisLabelFormatter(labelList);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(ContextCompat.getColor(context,R.color.c_333333));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setYOffset(10f);
        // Forcing the label count to the number of points in the first series puts one label on
        // each x index: with five points, labels fall at 0, 1, 2, 3 and 4 and read labelList
        // entries 0 to 4.
        xAxis.setLabelCount(valuesList.get(0).size(), true);
        xAxis.setLabelRotationAngle(-30f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(12f);
        leftAxis.setTextColor(ContextCompat.getColor(context,R.color.color_666666));
        // The axis top is twice the supplied maximum, so the highest point sits near half height;
        // a maximum of 50 gives an axis from 0 to 100.
        leftAxis.setAxisMaximum(maxValueList.get(0) * 2);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawZeroLine(true);

        leftAxis.setGranularityEnabled(true);
        leftAxis.setXOffset(10f);
        // Seven forced labels split the range into six equal steps, so 0 to 100 gives steps of
        // about 16.67.
        leftAxis.setLabelCount(7, true);
        // Values above 10000 are divided by 10000, rounded half-up to two decimals and suffixed
        // with 万; smaller values are only rounded. A trailing ".00" is dropped, so 30000 gives
        // "3万", 25000 gives "2.50万", 12 gives "12", and exactly 10000 stays "10000".
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String result;
                if (value > 10000) {
                    BigDecimal priceBigDecimal = new BigDecimal(value / 10000);
                    BigDecimal temp = priceBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    if (String.valueOf(temp).endsWith(".00")) {
                        result = String.valueOf(temp).substring(0, String.valueOf(temp).length() - 3) + "万";
                    } else {
                        result = temp + "万";
                    }
                } else {
                    BigDecimal priceBigDecimal = new BigDecimal(value);
                    priceBigDecimal = priceBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    if (String.valueOf(priceBigDecimal).endsWith(".00")) {
                        result = String.valueOf(priceBigDecimal).substring(0, String.valueOf(priceBigDecimal).length() - 3);
                    } else {
                        result = String.valueOf(priceBigDecimal);
                    }
                }
                return result;
            }
        });

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextSize(12f);
        rightAxis.setTextColor(ContextCompat.getColor(context,R.color.color_666666));
        // The right axis top is twice the second maximum, and its formatter below matches the left
        // axis one.
        rightAxis.setAxisMaximum(maxValueList.get(1) * 2);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(true);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setLabelCount(7, true);
        rightAxis.setXOffset(10f);
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String result;
                if (value > 10000) {
                    BigDecimal priceBigDecimal = new BigDecimal(value / 10000);
                    BigDecimal temp = priceBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    if (String.valueOf(temp).endsWith(".00")) {
                        result = String.valueOf(temp).substring(0, String.valueOf(temp).length() - 3) + "万";
                    } else {
                        result = temp + "万";
                    }
                } else {
                    BigDecimal priceBigDecimal = new BigDecimal(value);
                    priceBigDecimal = priceBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    if (String.valueOf(priceBigDecimal).endsWith(".00")) {
                        result = String.valueOf(priceBigDecimal).substring(0, String.valueOf(priceBigDecimal).length() - 3);
                    } else {
                        result = String.valueOf(priceBigDecimal);
                    }
                }
                return result;
            }
        });
        chart.animateX(500);
        // Fixed offsets, converted from dp to pixels, replace the chart's automatic offset
        // calculation: 50dp left and right, 10dp top and 150dp bottom.
        chart.setViewPortOffsets(Utils.convertDpToPixel(50f), Utils.convertDpToPixel(10f),
                Utils.convertDpToPixel(50f), Utils.convertDpToPixel(150f));
        chart.invalidate();
    }

    /**
     * Converts each value list into entries whose x is the value's index and whose y is the value.
     * Only the first two series are used, so a third would be turned into entries but never
     * plotted.
     */
    private static void setChartData(final Context context, final MyLineChart chart, List<List<Float>> dataList) {
        List<List<Entry>> entriesList = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            List<Entry> entries = new ArrayList<>();
            for (int j = 0, len = dataList.get(i).size(); j < len; j++) {
                entries.add(new Entry(j, dataList.get(i).get(j)));
            }
            entriesList.add(entries);
        }

        // Refresh path: both existing sets receive the new entries, then notifyDataChanged and
        // notifyDataSetChanged recompute the data bounds and chart layout. Index 1 is cast as
        // well, so the existing data must hold two line sets.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            LineDataSet lineDataSet0 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet lineDataSet1 = (LineDataSet) chart.getData().getDataSetByIndex(1);
            lineDataSet0.setValues(entriesList.get(0));
            lineDataSet1.setValues(entriesList.get(1));
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {

            // First-time path: series 0 is bound to the left axis and series 1 to the right, each
            // with its own colour resource. Both draw horizontal-bezier lines with white-holed
            // circles, no value text and a transparent highlight line.
            LineDataSet set1 = new LineDataSet(entriesList.get(0), "数量");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            Boolean is = set1.isDrawValuesEnabled();

            set1.setLineWidth(2f);
            set1.setCircleRadius(8f);
            set1.setCircleHoleRadius(6f);
            set1.setHighLightColor(Color.TRANSPARENT);
            set1.setDrawValues(false);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setColor(ContextCompat.getColor(context,R.color.color_24c360));
            set1.setCircleColor(ContextCompat.getColor(context,R.color.color_24c360));
            set1.setCircleColorHole(Color.WHITE);

            LineDataSet set2 = new LineDataSet(entriesList.get(1), "价格");
            Boolean iss = set2.isDrawValuesEnabled();
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);

            set2.setLineWidth(2f);
            set2.setCircleRadius(8f);
            set2.setCircleHoleRadius(6f);
            set2.setHighLightColor(Color.TRANSPARENT);
            set2.setDrawValues(false);
            set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set2.setColor(ContextCompat.getColor(context,R.color.color_ffa200));
            set2.setCircleColor(ContextCompat.getColor(context,R.color.color_ffa200));
            set2.setCircleColorHole(Color.WHITE);

            LineData data = new LineData(set1, set2);
            chart.setData(data);
            // Registered only on this first-time path, so it is set once per chart; each selection
            // is passed back through the chart's setHighlightValue.
            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    chart.setHighlightValue(h);
                }
                @Override
                public void onNothingSelected() {

                }
            });
        }
    }
}

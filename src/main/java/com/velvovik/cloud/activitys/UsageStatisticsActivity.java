/*
 * Shows an enterprise's storage usage from a parcelled EnterpriseData passed as "ent_data": counts
 * and space totals go into text views, and the usage items become a pie chart. buildChartData
 * drops zero-size items, sorts the rest by size in descending order and keeps at most ten slices.
 * It stores the chosen list in currentItems so that onValueSelected can map a tapped slice index
 * back to its item. Slice sizes come from the fixed sliceWeights table rather than from item
 * sizes, so the chart shows rank, not proportion.
 */
package com.velvovik.cloud.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.EnterpriseData;
import com.velvovik.cloud.data.UsageItem;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class UsageStatisticsActivity extends BaseActionBarActivity implements OnChartValueSelectedListener {

    /**
     * Comes from the launching intent; onCreate finishes the activity when it is missing, so the
     * later methods can assume it is set.
     */
    private EnterpriseData entData;
    private PieChart pieChart;

    private TextView libCountTv;
    private TextView libDesTv;
    private TextView libMemberTv;
    private TextView libMemberDesTv;
    private TextView totalSpaceTv;
    private TextView usedSpaceTv;

    /**
     * 展示用PieCart通用颜色
     */
    public static final int[] sliceColors = {
            Color.rgb(178, 226, 248),
            Color.rgb(192, 238, 231),
            Color.rgb(255, 236, 189),
            Color.rgb(252, 110, 81),
            Color.rgb(189, 240, 251),
            Color.rgb(114, 188, 223),
            Color.rgb(255, 123, 124),
            Color.rgb(57, 135, 200),
            Color.rgb(255, 204, 255),
            Color.rgb(205, 205, 205)
    };

    /**
     * 各扇区显示的比例
     */
    public static final int[] sliceWeights = {80, 70, 50, 40, 30, 20, 9, 7, 5, 3};

    /**
     * 本页所展示的ITEM数据
     */
    private ArrayList<UsageItem> currentItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usage_statistics_activity);

        entData = getIntent().getParcelableExtra("ent_data");

        // Without data the screen closes before initViews, which reads fields of entData.
        if (entData == null) {
            finish();
            return;
        }
        setTitle(entData.getEntName());

        initViews();

        // The chart is set up only when there is at least one usage item; otherwise it stays empty
        // while the text views are still filled.
        if (entData.getUsageItems() != null && entData.getUsageItems().size() > 0) {
            PieData chartData = buildChartData();
            setupChart(pieChart, chartData);
        }

    }

    private void initViews() {
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        libCountTv = (TextView) findViewById(R.id.usage_lib_count_tv);
        libDesTv = (TextView) findViewById(R.id.usage_lib_des_tv);
        libMemberTv = (TextView) findViewById(R.id.usage_lib_member_tv);
        libMemberDesTv = (TextView) findViewById(R.id.usage_lib_member_des_tv);
        totalSpaceTv = (TextView) findViewById(R.id.usage_total_space_tv);
        usedSpaceTv = (TextView) findViewById(R.id.usage_used_space_tv);

        // Appending "" turns the int into a String; passing the bare int to setText would treat it
        // as a string resource id.
        libCountTv.setText(entData.getLibCount() + "");
        libDesTv.setText(String.format(getResources().getString(R.string.usage_lib_count_des), entData.getLibCount()));

        int memberCount = entData.getMemberCount();
        libMemberTv.setText(memberCount + "");
        libMemberDesTv.setText(String.format(getResources().getString(R.string.usage_lib_member_des), memberCount));

        totalSpaceTv.setText(Util.formatSize(this, entData.getTotalSpace()));
        usedSpaceTv.setText(String.format(getResources().getString(R.string.usage_size_des), Util.formatSize(this, entData.getUsedSpace())));
    }

    /**
     * 适配数据
     */
    private void setupChart(PieChart chart, PieData data) {
        chart.setHoleColorTransparent(true);

        chart.setTransparentCircleRadius(0f);
        chart.setHoleRadius(60f);

        chart.setTransparentCircleRadius(60f);
        chart.setHoleRadius(0f);

        chart.setDescription(getString(R.string.space_usage_rate));
        chart.setDescriptionTextSize(12f);
        chart.setDrawCenterText(false);

        chart.setDrawHoleEnabled(true);

        chart.setRotationAngle(90); // initial rotation
        chart.setRotationEnabled(true); // enable rotation of the chart by touch
        chart.setUsePercentValues(true);

        chart.setOnChartValueSelectedListener(this);
        chart.setTouchEnabled(true);

        chart.setDrawSliceText(false);// 不显示x label
        chart.setData(data);
        chart.getLegend().setEnabled(true);// 启用 legend 标签，以显示表明每个对象（饼的一片）的含义。

        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);

        // Both axes animate over 1000 ms.
        chart.animateXY(1000, 1000);
    }

    /**
     * 构建饼状图数据源
     */
    private PieData buildChartData() {
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<UsageItem> items = entData.getUsageItems();
        // Works on a shallow clone so that removing zero-size items leaves the list held by
        // entData unchanged; the fallback branch below still uses that original list.
        ArrayList<UsageItem> currItems = (ArrayList<UsageItem>) items.clone();
        currentItems = new ArrayList<UsageItem>();

        //移除为0的空间
        Iterator<UsageItem> it = currItems.iterator();
        // Iterator.remove is used because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        while (it.hasNext()) {
            UsageItem elem = it.next();
            if (elem.getSize() == 0) {
                it.remove();
            }
        }

        int sliceCount;

        if (currItems.size() > 0) {//存在真实数据
            // Largest first, so slice i gets sliceWeights[i]. With sizes 5, 12, 0 and 8, the 0 is
            // dropped, the order becomes 12, 8, 5 and the weights are 80, 70, 50.
            Collections.sort(currItems, new SizeDescComparator());
            currentItems = currItems;

            // The cap of ten slices matches the ten colours and the ten weights; indexing past ten
            // would run off the weight table.
            sliceCount = currentItems.size() > 10 ? 10 : currentItems.size();

            for (int i = 0; i < sliceCount; i++) {
                // The tenth slice is labelled as the "other" group, but its weight and item index
                // still belong to the tenth-largest item; items beyond the tenth are not drawn.
                if (i == 9) {
                    xValues.add(getString(R.string.space_usage_other));
                } else {
                    xValues.add(currentItems.get(i).getName());
                }

                entries.add(new Entry(sliceWeights[i], i));
            }

        } else {//无数据
            // When every item has size zero, the original unsorted list is shown with equal slices
            // of weight 1.
            currentItems = items;

            sliceCount = currentItems.size() > 10 ? 10 : currentItems.size();

            for (int i = 0; i < sliceCount; i++) {
                if (i == 9) {
                    xValues.add(getString(R.string.space_usage_other));
                } else {
                    xValues.add(currentItems.get(i).getName());
                }

                entries.add(new Entry(1f, i));
            }

        }

        PieDataSet dataSet = new PieDataSet(entries, entData.getEntName());
        dataSet.setSliceSpace(0f);
        dataSet.setColors(sliceColors);

        // densityDpi / 160 converts dp to pixels. At 480 dpi the scale is 3, so a selected slice
        // shifts out 9 px (3 dp).
        float scale = getResources().getDisplayMetrics().densityDpi / 160f;
        dataSet.setSelectionShift(3 * scale);
        PieData data = new PieData(xValues, dataSet);
        data.setValueTextSize(14f);
        data.setDrawValues(false);

        return data;
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex,
                                Highlight highlight) {
        // The entry's x index equals its position in currentItems, because buildChartData added
        // entries with indices 0 to sliceCount - 1 in list order.
        int index = entry.getXIndex();
        String name = currentItems.get(index).getName();
        // Tapping the tenth slice shows only the "other" label instead of that item's details.
        if (index == 9) {
            UtilDialog.showNormalToast(R.string.space_usage_other);
        } else {
            UtilDialog.showNormalToast(String.format(getString(R.string.usage_pie_des_toast), name, currentItems.get(index).getCount(), Util.formatSize(this, currentItems.get(index).getSize())));
        }
    }


    /**
     * 排序comparator
     */
    private class SizeDescComparator implements Comparator<Object> {
        @Override
        public int compare(Object one, Object other) {
            // Reversed comparison: a smaller size returns 1, so larger items sort first. Equal
            // sizes return 0 and keep their relative order, because Collections.sort is stable.
            // Only UsageItem lists may be passed, since the arguments are cast.
            UsageItem first = (UsageItem) one;
            UsageItem second = (UsageItem) other;
            if (first.getSize() < second.getSize()) {
                return 1;
            } else if (first.getSize() > second.getSize()) {
                return -1;
            }
            return 0;
        }
    }

}

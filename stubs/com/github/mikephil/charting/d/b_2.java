// Stands in for MPAndroidChart's OnChartValueSelectedListener (PhilJay/MPAndroidChart 2.x, shrunk by
// ProGuard to com.github.mikephil.charting.d.b), which is not served by Maven Central in that form.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.c.e;
import com.github.mikephil.charting.f.c_2;

/**
 * Told when a slice is tapped, or when a tap clears the selection.
 */
public interface b_2 {

    void a(e entry, int dataSetIndex, c_2 highlight);

    void b_();
}

// Stand-in for MPAndroidChart's XAxis: the labels under the bars.
package com.github.mikephil.charting.components;

/**
 * Adds nothing; MPAndroidChart's XAxis adds label position and rotation settings.
 */
public class XAxis extends AxisBase {
}

// Stand-in for MPAndroidChart 2.1's Highlight (only a parameter type for the app).
package com.github.mikephil.charting.highlight;

public class Highlight {
}

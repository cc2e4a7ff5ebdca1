// Stand-in for MPAndroidChart's Legend: only the enabled flag (the stand-in chart draws no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

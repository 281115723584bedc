/*
 * Empty View subclass with one Context-only constructor and no drawing.
 */
package com.tortaren.view;

import android.content.Context;
import android.view.View;

public class MyLineChartView extends View {
    public MyLineChartView(Context context) {
        super(context);
    }
}

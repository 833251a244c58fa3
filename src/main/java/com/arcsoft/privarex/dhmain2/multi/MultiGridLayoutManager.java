package com.arcsoft.privarex.dhmain2.multi;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of the multi-camera view: columns of equal cells, as many columns as the view shows
 * cameras side by side.
 */
public class MultiGridLayoutManager extends GridLayoutManager {
    public MultiGridLayoutManager(Context context, int columns) {
        super(context, columns);
    }
}

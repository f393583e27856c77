// Stand-in for the PLA_AdapterView of the huewu PinterestLikeAdapterView library: here a plain
// ListView that reports item clicks through its own listener type.
package com.huewu.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PLA_AdapterView<T extends ListAdapter> extends ListView {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }
}

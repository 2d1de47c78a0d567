/*
 * A TextView subclass that only passes the inflation constructor's arguments to TextView.
 */
package com.velnedor.strangerchat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class COM_VELNEDOR_FontTextView extends TextView {

    public COM_VELNEDOR_FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

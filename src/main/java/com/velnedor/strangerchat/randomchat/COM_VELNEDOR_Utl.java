package com.velnedor.strangerchat.randomchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class COM_VELNEDOR_Utl {
    static int width, height;

    public static void getheightandwidth(Context context) {
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    // Sizes the view from a 1080x1920 design: on a 720x1280 screen, 210x210 becomes 140x140.
    public static void setSize(View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * w / 1080;
        params.height = height * h / 1920;
        view.setLayoutParams(params);
    }
}

/*
 * Launcher screen that reads a nickname and routes the start tap. A saved "first_login" flag sends
 * the user straight to login with the stored credentials and ignores the field; otherwise a
 * non-blank nickname goes to the gender screen as the "name" extra. Static helpers size a view in
 * pixels from a 1080x1920 design to the current screen.
 */
package com.velnedor.strangerchat.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnedor.strangerchat.R;

public class COM_VELNEDOR_MainActivity extends Activity {

    EditText etName;
    ImageView start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_velnedor_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        etName = findViewById(R.id.etName);
        start = findViewById(R.id.start);
        // 571x246 design pixels; on a 720x1280 screen this becomes 380x164 after integer division.
        SetUILinear(this, start, 571, 246);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("sharedPref", MODE_PRIVATE);
                String name = etName.getText().toString().trim();
                // The saved-session check comes first, so an empty field never stops a returning
                // user.
                if (sp.getBoolean("first_login", false)) {
                    startActivity(new Intent(COM_VELNEDOR_MainActivity.this, COM_VELNEDOR_LoginActivity.class));
                } else if (name.isEmpty()) {
                    Toast.makeText(COM_VELNEDOR_MainActivity.this, "Enter Nickname", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(COM_VELNEDOR_MainActivity.this, COM_VELNEDOR_GenderActivity.class).putExtra("name", name));
                }
            }
        });
    }

    // The sizes below are of a 1080x1920 design, scaled to the screen.
    public static void SetUILinear(Activity activity, View view, int w, int h) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps the integer result exact to the pixel, as 540 on a
        // 1080-wide screen gives 540; the new LinearLayout params replace whatever the view had.
        view.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels * w / 1080, metrics.heightPixels * h / 1920));
    }

    // Both sides scale by the screen's width, so the view keeps the design's aspect.
    public static void SetUILinearVivo(Activity activity, View view, int w, int h) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // On a 720x1520 screen a 300x300 design becomes 200x200 here, but 200x237 through
        // SetUILinear.
        view.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels * w / 1080, metrics.widthPixels * h / 1080));
    }

    public static void SetUIRelative(Activity activity, View view, int w, int h) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Same scaling as SetUILinear, but with RelativeLayout params for a view inside a
        // RelativeLayout.
        view.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels * w / 1080, metrics.heightPixels * h / 1920));
    }
}

package com.cyvania.splendo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): opens the main screen, prints what it shows and saves a
 * screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder sb = new StringBuilder("Main screen\n  list: " + act.app.listTaskLists.get(act.spinnerToolbar.getSelectedItemPosition()).strName + "\n  spinner:");
        for (int i = 0; i < act.adapterSpinner.getCount(); i++)
            sb.append(" [").append(act.adapterSpinner.getItem(i).strName).append(" ").append(act.adapterSpinner.getItem(i).iTasksCount).append("]");
        sb.append("\n  rows:\n");
        print(act.listviewMain, sb);
        System.out.println(sb);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View v, StringBuilder sb) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown())
            sb.append("    ").append(((TextView) v).getText()).append("\n");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), sb);
    }
}

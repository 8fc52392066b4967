package com.cyvania.splendo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import tasksserver.GoogleTasksServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the Google Tasks stand-in on 127.0.0.1 and points the app at
 * it, opens the main screen, with -Daccount=NAME syncs it from the menu, then prints what the
 * screen shows and saves it to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends TestBase {

    @Test
    public void start() throws Exception {
        GoogleTasksServer server = GoogleTasksServer.start(0);
        app().setts.save("GoogleTasksRootUrl", server.getRootUrl());
        System.out.println("Google Tasks stand-in: " + server.getRootUrl());
        String strAccount = System.getProperty("account");
        if (strAccount != null) {
            app().setts.strGoogleAccountName = strAccount;
            app().setts.saveSetts();
        }
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        if (strAccount != null) {
            shadowOf(act).clickMenuItem(R.id.miSync);
            for (int i = 0; i < 400 && app().bSyncInProgress; i++) {
                Thread.sleep(50);
                idle();
            }
            for (JsonObject tl : server.lists.values())
                System.out.println("  server list: " + tl.get("title").getAsString() + ", tasks: " + server.tasks.get(tl.get("id").getAsString()).size());
        }
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder sb = new StringBuilder("Main screen\n  list: " + app().getListName(app().lCurrentTaskListID) + "\n  spinner:");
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
        server.stop();
    }

    static void print(View v, StringBuilder sb) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown())
            sb.append("    ").append(((TextView) v).getText()).append("\n");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), sb);
    }
}

/*
 * Drives the app by system properties under Robolectric's native graphics, then dumps each screen
 * as indented text and as a PNG. start() saves the server's root URL and the optional account
 * before building MainActivity, so the first screen and any sync use them. After that it performs
 * the optional sync and quick add, then calls show() for the main screen and for the optional
 * second screen. show() lays the window out at a fixed size, walks its views with the recursive
 * print(), and then draws the same decor view into a bitmap.
 */
package com.cyvania.splendo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.cyvania.splendo.types.SplendoTaskList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import tasksserver.GoogleTasksServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the Google Tasks stand-in on 127.0.0.1 and points the app at
 * it, opens the main screen, with -Daccount=NAME syncs it from the menu, with -Dquick=TEXT adds
 * TEXT from the quick-task bar, then prints what the screen shows and saves it to
 * target/main-screen.png. -Dopen=task|lists|settings then opens that screen from the menu and
 * does the same with it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends TestBase {

    @Test
    public void start() throws Exception {
        app().bShowAnim = false; // a still picture shows rows at the end of their animation
        // The test does not pick a fixed address; it uses whatever root URL the started server
        // reports.
        GoogleTasksServer server = GoogleTasksServer.start(0);
        // The app finds the server only through the "GoogleTasksRootUrl" setting, so this has to
        // be saved before any activity or sync runs.
        app().setts.save("GoogleTasksRootUrl", server.getRootUrl());
        System.out.println("Google Tasks stand-in: " + server.getRootUrl());
        // Without -Daccount no account is stored and the sync step below is skipped.
        String strAccount = System.getProperty("account");
        if (strAccount != null) {
            app().setts.strGoogleAccountName = strAccount;
            app().setts.saveSetts();
        }
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        if (strAccount != null) {
            shadowOf(act).clickMenuItem(R.id.miSync);
            // Polls at most 400 times at 50 ms, about 20 seconds, and idles the main looper each
            // round so that sync callbacks posted there can run. A sync still running at the end
            // is not treated as an error; the run just carries on.
            for (int i = 0; i < 400 && app().bSyncInProgress; i++) {
                Thread.sleep(50);
                idle();
            }
            // Prints each list held by the server, with the number of tasks in the map keyed by
            // that list's id.
            for (JsonObject tl : server.lists.values())
                System.out.println("  server list: " + tl.get("title").getAsString() + ", tasks: " + server.tasks.get(tl.get("id").getAsString()).size());
        }
        if (System.getProperty("quick") != null) {
            act.edtQuickTask.setText(System.getProperty("quick"));
            // A null view is passed, as the tap on the add button would pass the button.
            act.onClickAddQuick(null);
            idle();
        }
        show(act, "main");
        String strOpen = System.getProperty("open");
        if (strOpen != null) {
            // Any value other than "task" or "lists" opens the settings screen.
            shadowOf(act).clickMenuItem(strOpen.equals("task") ? R.id.miAddTask : strOpen.equals("lists") ? R.id.miLists : R.id.miSettings);
            // Under Robolectric the menu click only records the intent. The test builds that
            // activity itself from the recorded class name and hands it the intent, so its extras
            // arrive.
            Intent intent = shadowOf(act).getNextStartedActivity();
            Activity opened = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle();
            show(opened, strOpen);
        }
        server.stop();
    }

    void show(Activity act, String name) throws Exception {
        View root = act.getWindow().getDecorView();
        // Both passes use EXACTLY 480 by 800, the same size as the bitmap below, so the text dump
        // and the picture reflect one layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder sb = new StringBuilder(name + " screen\n");
        if (act instanceof MainActivity) {
            sb.append("  list: ").append(app().getListName(app().lCurrentTaskListID)).append("\n  spinner:");
            for (SplendoTaskList stl : app().listTaskLists)
                sb.append(" [").append(stl.strName).append(" ").append(stl.iTasksCount).append("]");
            sb.append("\n  rows:\n");
            // For the main screen, only the list view's rows are printed after the header lines;
            // other screens print every text in the window.
            root = ((MainActivity) act).listviewMain;
        }
        print(root, sb);
        System.out.println(sb);
        // Switches back to the whole window so the picture is not limited to the rows printed
        // above.
        root = act.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Relative to the working directory; the file is named from the screen name, for example
        // "target/main-screen.png".
        try (FileOutputStream out = new FileOutputStream("target/" + name + "-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View v, StringBuilder sb) {
        // Only non-empty text that is shown is taken, which includes EditText contents, because
        // EditText is a TextView.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown())
            sb.append("    ").append(((TextView) v).getText()).append("\n");
        // Depth-first in child order, so lines appear in the order the views are nested.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), sb);
    }
}

/*
 * Runs the app under Robolectric on a fixed 411 x 891 dp xxhdpi screen with native graphics, so
 * views are really measured and drawn. The one test sets up NavigationActivity and prints its chat
 * rows. It then types a question and clicks send, and runs the clock so the backend that
 * BackendRule provides can answer. After printing the rows again, it draws the decor view into a
 * bitmap saved as a PNG. printChat and collectText only read views, so they can be called at any
 * step.
 */
package com.example.infoxmed_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.activity.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, with Robolectric as its host: starts the backend stand-in, launches
 * NavigationActivity, sends a question typed into the input, prints what the chat list shows and
 * writes a PNG of the screen to target/start-screen.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    /**
     * The rule wraps each test method, so the backend is there from activity setup until the
     * screenshot is written.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void start() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView chat = activity.findViewById(R.id.recyclerviewChat);
        printChat("Chat list at the start:", chat);
        // Passing -Dquestion on the command line replaces the default question without touching
        // the test.
        String question = System.getProperty("question", "肺癌免疫治疗的最新进展");
        EditText input = activity.findViewById(R.id.editText);
        input.setText(question);
        activity.findViewById(R.id.iv_send).performClick();
        // This must come after the click: the answer arrives asynchronously, and the second
        // printChat only sees rows bound by the end of this run.
        BackendRule.runFor(Duration.ofSeconds(4)); // the stand-in streams its answer in about half a second
        printChat("Chat list after the question:", chat);
        View screen = activity.getWindow().getDecorView();
        // The size follows the qualifiers: at xxhdpi, 3 px per dp, a 411 dp wide window gives a
        // bitmap 1233 px wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there or
        // FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Only rows the RecyclerView has laid out as children are printed, not every adapter item, and
     * i is the child index rather than the adapter position.
     */
    private static void printChat(String label, RecyclerView chat) {
        System.out.println(label);
        for (int i = 0; i < chat.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectText(chat.getChildAt(i), row);
            System.out.println("  [" + i + "] " + row.toString().trim());
        }
    }

    /**
     * Walks depth first and appends each non-empty TextView's text (EditText included) plus a
     * space, which printChat trims. A view that is not VISIBLE hides its whole subtree, because
     * the method returns before visiting its children.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

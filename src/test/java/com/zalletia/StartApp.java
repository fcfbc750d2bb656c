/*
 * Opens LoadingActivity as the launcher would and prints the text of every shown TextView in the
 * window. The walk is depth first, in child order.
 */
package com.zalletia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalletia.record.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: opens the launcher screen as Android would and prints what it shows. */
public class StartApp extends AppTestBase {

    @Override
    protected boolean opensLauncher() {
        return true;
    }

    @Test
    public void start() {
        LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A TextView is never a ViewGroup, so a hidden one prints nothing and goes no further.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

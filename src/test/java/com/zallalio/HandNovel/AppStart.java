package com.zallalio.HandNovel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/**
 * The app's start, as its host runs it: Robolectric launches the launcher activity that the
 * manifest names, with the site stand-in running, and this prints what the first screen shows.
 * Run it with the README's start command; the test run leaves it out.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        FirstPage shelf = launch();
        System.out.println("== " + shelf.getTitle() + " (" + shelf.getLocalClassName() + "), site " + site);
        print(shelf.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            System.out.println("list " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + list.getAdapter().getItemCount() + " books");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "button " : "text ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start as a person sees it: the launcher, then the main screen with the site's tapps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartTest {
    @After
    public void finish() {
        // Without this, the next launch would find this test's screens still on the event buses.
        StartApp.finishAll();
    }

    @Test
    public void launcherOpensTheMainScreenWithTheSiteTappsAndItsFirstTappPage() throws Exception {
        Activity activity = StartApp.launch();

        assertTrue(activity instanceof SlitteActivity);
        List<CustomBottomNavigationMenuItem> items = bottomItems(activity.getWindow().getDecorView());
        // The scanner's item has no label, so the bar shows five labels.
        assertEquals(List.of("Start", "Inbox", "News", "Team", "More"), texts(items));
        assertEquals(StartApp.server().address() + "/12345-67890/tapp/100", pageOf((SlitteActivity) activity, 100));
    }

    @Test
    public void tappingAnotherTappInTheBottomBarLoadsItsPage() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        List<CustomBottomNavigationMenuItem> items = bottomItems(activity.getWindow().getDecorView());

        labelled(items, "News").getChildAt(0).performClick();
        // Lets the tab switch and the page load run.
        StartApp.settle();

        // The tapp id that the server's site data gives News.
        assertEquals(250359, activity.getNavigationManager().getCurrentTappId());
        assertEquals(StartApp.server().address() + "/12345-67890/tapp/250359", pageOf(activity, 250359));
    }

    static CustomBottomNavigationMenuItem labelled(List<CustomBottomNavigationMenuItem> items, String label) {
        for (CustomBottomNavigationMenuItem item : items) {
            TextView text = item.findViewById(R.id.bnvItemText);
            // getText gives a CharSequence that may be styled, so equals against a String wouldn't
            // match.
            if (text != null && label.contentEquals(text.getText())) {
                return item;
            }
        }
        throw new AssertionError("no bottom item " + label);
    }

    static String pageOf(SlitteActivity activity, int tappId) {
        return shadowOf(StartApp.tappPage(activity, tappId)).getLastLoadedUrl();
    }

    static List<CustomBottomNavigationMenuItem> bottomItems(View view) {
        return StartApp.views(view, CustomBottomNavigationMenuItem.class);
    }

    /** The labels of the bar's items, in order; an item without a label (the scanner's place) is left out. */
    private static List<String> texts(List<CustomBottomNavigationMenuItem> items) {
        List<String> texts = new ArrayList<>();
        for (CustomBottomNavigationMenuItem item : items) {
            TextView text = item.findViewById(R.id.bnvItemText);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}

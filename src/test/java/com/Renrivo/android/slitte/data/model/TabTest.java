package com.Renrivo.android.slitte.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabTest {

    private static Tab fromSiteJson() {
        // viewMode 1 must come out as EXCLUSIVE, and the suffix text is nested under "text".
        TabGroup group = new Gson().fromJson("{\"id\":1,\"showName\":\"Start\",\"tapps\":["
                + "{\"id\":250359,\"internalName\":\"news\",\"showName\":\"News\",\"url\":\"https://example.org/news\","
                + "\"iconStyle\":1,\"layoutOptions\":{\"viewMode\":1},\"suffix\":{\"type\":2,\"text\":{\"value\":\"3\"}}}]}", TabGroup.class);
        return group.getChildren().get(0);
    }

    @Test
    public void tabKeepsSiteDataAndViewStateThroughFragmentArguments() {
        Tab tab = fromSiteJson();
        assertEquals(250359, tab.getTappID());
        assertEquals("news", tab.getInternalName());
        assertEquals("News", tab.getText());
        assertEquals(LayoutOptions.ViewModes.EXCLUSIVE, tab.getLayoutOptions().getViewMode());
        assertEquals("3", tab.getSuffix().getText().getValue());

        tab.setLoadOnFirstShow(true);
        tab.setUrlLoaded(true);
        // The tab travels inside a Bundle written to a Parcel, as fragment arguments do when the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putParcelable("TAB_ARGS_PARCEL", tab);
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        // Reading starts from the beginning of the parcel, or nothing is read back.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the Bundle cannot unparcel a Tab.
        restored.setClassLoader(Tab.class.getClassLoader());
        Tab copy = restored.getParcelable("TAB_ARGS_PARCEL");

        assertEquals("https://example.org/news", copy.getUrl());
        assertEquals(Integer.valueOf(1), copy.getIconStyle());
        // The view state, load on first show and URL loaded, survives the round trip as well.
        assertTrue(copy.loadOnFirstShow());
        assertTrue(copy.isUrlLoaded());
        assertEquals(tab, copy);
        // Equality and hasChanged look only at the site's data, so the view state counts as no
        // change; a new URL does.
        assertFalse("the view state is no change of the site's data", tab.hasChanged(copy));
        copy.setUrl("https://example.org/other");
        assertTrue(tab.hasChanged(copy));
    }

    @Test
    public void bottomTabFromAPagesTappCarriesItsJsonFields() {
        // Bottom tabs may carry negative ids, as -2 here; the Tapp's fields carry over one to one.
        Tapp tapp = new Gson().fromJson("{\"id\":-2,\"internalName\":\"chaynsid\",\"showName\":\"ID\",\"icon\":\"fa-user\",\"iconStyle\":0}", Tapp.class);
        Tab tab = new Tab(tapp);
        assertEquals(-2, tab.getTappID());
        assertEquals("chaynsid", tab.getInternalName());
        assertEquals("ID", tab.getText());
        assertEquals("fa-user", tab.getIcon());
        assertEquals(Integer.valueOf(0), tab.getIconStyle());
    }
}

/*
 * Tests the province and city choosers, whose grids are filled by queries on Province.db. Picking
 * a city-level entry and pressing select returns result code 10 with that name. Picking a province
 * starts ChooseCityActivity for a result; its select returns code 20, and the province screen
 * joins province and city into one name under code 10. cells waits for the query to fill a grid
 * before counting, and cell renders one position and checks its label.
 */
package com.zalletia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UiConfig;
import com.zalletia.record.ChooseCityActivity;
import com.zalletia.record.ChooseProvinceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The province and city choosers, filled from the app's Province.db. */
public class ProvinceCityTest extends AppTestBase {

    @Test
    public void cityLevelEntryReturnsAtOnce() throws Exception {
        ChooseProvinceActivity screen = Robolectric.buildActivity(ChooseProvinceActivity.class).setup().get();
        // The province grid holds ten entries, with the city-level entry at position 0.
        assertEquals(10, cells(screen));
        View beijing = cell(screen, 0, "北京");
        beijing.performClick();
        // Clicking a city-level entry only selects it; nothing happens until select is pressed.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.select_button).performClick();
        assertEquals(10, shadowOf(screen).getResultCode());
        assertEquals("北京", shadowOf(screen).getResultIntent().getStringExtra("provinceCity"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void provinceOpensItsCitiesAndReturnsProvinceAndCity() throws Exception {
        ChooseProvinceActivity screen = Robolectric.buildActivity(ChooseProvinceActivity.class).setup().get();
        // Called only to wait for the grid to fill; the count is not checked here.
        cells(screen);
        cell(screen, 4, "广东").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChooseCityActivity.class.getName(), asked.intent.getComponent().getClassName());

        // The city screen is built from the very intent the province screen asked with, and that
        // intent carries the province shown as its title.
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, asked.intent).setup().get();
        assertEquals("广东", ((TextView) cities.findViewById(R.id.title)).getText().toString());
        // The chosen province has five cities, and the wanted one is at position 1.
        assertEquals(5, cells(cities));
        cell(cities, 1, "深圳").performClick();
        cities.findViewById(R.id.select_button).performClick();
        assertEquals(20, shadowOf(cities).getResultCode());
        assertTrue(cities.isFinishing());

        // The city result is handed back by hand. The province screen then finishes with code 10
        // and the two names joined without a separator: "广东" + "深圳" gives "广东深圳".
        shadowOf(screen).receiveResult(asked.intent, 20, shadowOf(cities).getResultIntent());
        assertEquals(10, shadowOf(screen).getResultCode());
        assertEquals("广东深圳", shadowOf(screen).getResultIntent().getStringExtra("provinceCity"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectWithNoProvincesStaysOpen() throws Exception {
        // With the database deleted the grid stays empty, so cells, which waits for a non-empty
        // grid, cannot be used; appIdle is waited on instead.
        new File(UiConfig.DATABASE_PATH + "Province.db").delete();
        ChooseProvinceActivity screen = Robolectric.buildActivity(ChooseProvinceActivity.class).setup().get();
        waitFor(AppTestBase::appIdle);
        // Select with nothing chosen starts nothing and leaves the screen open.
        screen.findViewById(R.id.select_button).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /** The number of cells, once the screen's database query has filled the grid. */
    static int cells(Activity screen) throws InterruptedException {
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // Reading the count before the query has filled the adapter would give 0.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return grid.getAdapter().getCount();
    }

    static View cell(Activity screen, int position, String name) {
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // getView with no recycled view inflates a fresh cell, so the grid need not be laid out
        // for the cell to be clicked.
        View cell = grid.getAdapter().getView(position, null, grid);
        assertEquals(name, ((TextView) cell.findViewById(R.id.text)).getText().toString());
        return cell;
    }
}

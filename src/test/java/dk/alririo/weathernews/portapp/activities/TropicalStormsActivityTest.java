/*
 * Tests the tropical storms screen, opened from grid position 2 of the main menu, with storms
 * delivered by the server's sync. Helpers open the screen into the storms field and wait for its
 * progress bar to go. They also lay out the RecyclerView at a fixed size so that its rows exist as
 * children to read. Before opening the screen, tests set the device location, the storm tags in
 * the catalog or the last storm sync time. They then check the rows, the empty list, the thread
 * that reports the sync start and the map that a row opens.
 */
package dk.alririo.weathernews.portapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.BIActionTaker;
import dk.alririo.weathernews.portapp.AppTestBase;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.models.StormItemModel;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The tropical storms list, opened from the main menu by the captain. */
public class TropicalStormsActivityTest extends AppTestBase {

    /**
     * Set by openStorms; every helper reads the current screen from it.
     */
    private FragmentActivity storms;



    /** Opens the menu's storms tile. */
    private void openStorms(Activity menu) throws Exception {
        ((ListView) menu.findViewById(R.id.grid)).performItemClick(null, 2, 2);
        storms = (FragmentActivity) open(nextStarted(TropicalStormsActivity.class));
    }

    private void waitForList() throws Exception {
        // Only the progress bar is waited on; the extra idle lets queued main-thread work finish
        // before any rows are read.
        idleUntil(() -> storms.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        idle();
    }


    /**
     * A RecyclerView creates no child rows without a measure and layout pass, so the list is
     * measured 1080 px wide and up to 5000 px high, enough for the three rows, and is laid out
     * there; getChildAt then returns rows in adapter order.
     */
    private RecyclerView list() {
        RecyclerView list = (RecyclerView) storms.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theStormsListShowsTheServersStormsNearestFirst() throws Exception {
        Activity menu = openMenu();
        // the device was last seen near Miami
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.77);
        fix.setLongitude(-80.17);
        // Fine location is granted and the GPS last-known location is set before the screen opens,
        // so the list can be ordered by distance from Miami.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        openStorms(menu);
        // the list is refreshed by a storm sync
        deliverStartedSync();
        waitForList();
        assertEquals(storms.getString(R.string.tropical_storms_navigation_title), storms.getTitle().toString());

        RecyclerView list = list();
        // Three storms, nearest Miami first: the hurricane, then the typhoon, then the depression.
        assertEquals(3, list.getAdapter().getItemCount());
        View lorena = list.getChildAt(0), mirae = list.getChildAt(1), depression = list.getChildAt(2);
        assertEquals(Arrays.asList("HUR 14 LORENA", "TY 2612 MIRAE", "TD 05S"), Arrays.asList(text(lorena, R.id.titleTextView), text(mirae, R.id.titleTextView), text(depression, R.id.titleTextView)));
        assertEquals("Heading 330° at 14 kts", text(mirae, R.id.headingTextView));
        assertEquals("Max wind 85 kts", text(mirae, R.id.maxWindTextView));
        assertEquals("Gust 120 kts | Pressure 945 hPa", text(mirae, R.id.gustPressureTextView));
        // Positions show degrees, minutes and seconds with a hemisphere letter, so a latitude of
        // 24.5 north reads 24°30'0"N.
        assertEquals("24°30'0\"N", text(mirae, R.id.latTextView));
        assertEquals("134°0'0\"E", text(mirae, R.id.lonTextView));
        // Typhoons and hurricanes share one icon and depressions use another, checked through the
        // resource each drawable was made from.
        assertEquals(R.drawable.icon_typhoon_hurricane_cyclone, shadowOf(((ImageView) mirae.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_tropical_depression, shadowOf(((ImageView) depression.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withNoStormsTheListIsEmpty() throws Exception {
        Activity menu = openMenu();
        // no storms now, and the storms were synced a moment ago
        TagModel stormList = BICatalogDbManager.getInstance().getBITagModelDao().queryForEq("element_key", "PORTAPP_STORM_LIST").get(0);
        // Deleting every tag whose parent is the storm list removes all storms; with the last
        // storm sync set to now, the screen is opened without delivering a sync.
        BICatalogDbManager.getInstance().getBITagModelDao().delete(BICatalogDbManager.getInstance().getBITagModelDao().queryForEq("parent_tag_id", stormList.getServerId()));
        UserPreferences.getInstance().setLastStormSync(menu, System.currentTimeMillis());

        openStorms(menu);
        waitForList();
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void withNoStormListOnTheDeviceTheSyncStillEndsInAList() throws Exception {
        Activity menu = openMenu();
        // This time the storm list tag itself is deleted, and the sync that follows must still
        // leave an empty list.
        BICatalogDbManager.getInstance().getBITagModelDao().delete(BICatalogDbManager.getInstance().getBITagModelDao().queryForEq("element_key", "PORTAPP_STORM_LIST"));

        openStorms(menu);
        deliverStartedSync();
        waitForList();
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void theStormSyncReportsItsStartOnTheMainThread() throws Exception {
        openMenu();
        // The activity is built step by step so that the action taker is registered after create
        // and before start, resume and visible run.
        ActivityController<TropicalStormsActivity> controller = Robolectric.buildActivity(TropicalStormsActivity.class).create();
        final Thread[] startedOn = new Thread[1];
        controller.get().registerActionTaker(new BIActionTaker() {
            @Override
            public void performAction(int action) {
                // Only action 14 is recorded, together with the thread it arrived on; the other
                // overloads ignore their calls.
                if (action == 14) startedOn[0] = Thread.currentThread();
            }

            @Override
            public void performAction(int action, ArrayList<?> data) {
            }

            @Override
            public void performAction(int action, Bundle data) {
            }

            @Override
            public void performAction(int action, Parcelable data) {
            }
        });
        controller.start().postCreate(null).resume().visible();
        idleUntil(() -> startedOn[0] != null);
        // The recorded thread must be the main looper's thread, not a background worker.
        assertEquals(Looper.getMainLooper().getThread(), startedOn[0]);
    }

    @Test
    public void aStormOpensTheMapOnIt() throws Exception {
        openStorms(openMenu());
        deliverStartedSync();
        waitForList();
        RecyclerView list = list();
        // Clicking the first row must start WorldViewActivity with the storms origin and that
        // row's storm as a parcelable, with its location set and its name equal to the row title.
        list.getChildAt(0).performClick();

        Intent map = nextStarted(WorldViewActivity.class);
        assertEquals(WorldViewActivity.STARTED_FROM_TROPICAL_STORMS, map.getIntExtra(WorldViewActivity.STARTED_FROM, -1));
        StormItemModel storm = map.getParcelableExtra(WorldViewActivity.STORM);
        assertNotNull(storm.location);
        assertEquals(text(list.getChildAt(0), R.id.titleTextView), storm.stormModel.name);
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        openStorms(openMenu());
        // leftButton must go back by starting MainActivity.
        storms.findViewById(R.id.leftButton).performClick();
        nextStarted(MainActivity.class);
    }
}

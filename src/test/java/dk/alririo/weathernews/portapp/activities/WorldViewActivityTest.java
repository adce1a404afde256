/*
 * Tests the world map screen by drawing its view into a bitmap and reading pixels. openMap reaches
 * the map from grid position 3 of the menu or from a given intent, delivers the started sync and
 * waits for the progress bar, then keeps the activity and its world view in fields. at turns a
 * longitude and latitude into a view point on the map as it first opens, and tap sends a down and
 * an up touch through the view's parent. The colour helpers compare pixels with resource colours,
 * so tests find ports, callouts, storms and the location marker by position and colour.
 */
package dk.alririo.weathernews.portapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.weathernews.portapp.AppTestBase;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.WorldViewFragment;
import dk.alririo.weathernews.portapp.models.StormItemModel;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing onto a Canvas produce real pixels, which every pixel check
 * here relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldViewActivityTest extends AppTestBase {

    /**
     * Both fields are set by openMap and reassigned on each call.
     */
    private Activity map;
    private View worldView;


    /**
     * Logs in, opens the map from the menu's world view tile, or as the storms list does when given its intent, and waits
     * until the map has its land, and the ports and storms of the sync it starts.
     */
    private void openMap(Intent fromStormList) throws Exception {
        Activity menu = openMenu();
        if (fromStormList == null) {
            ((ListView) menu.findViewById(R.id.grid)).performItemClick(null, 3, 3);
        }
        // With no intent given, the grid click must have started WorldViewActivity, and that
        // intent is opened.
        map = open(fromStormList != null ? fromStormList : nextStarted(WorldViewActivity.class));
        deliverStartedSync();
        idleUntil(() -> map.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        worldView = map.findViewById(R.id.worldView);
    }


    private int color(int id) {
        return map.getResources().getColor(id);
    }

    /**
     * Draws the whole view into a fresh ARGB_8888 bitmap of its current size, so each read
     * reflects the state after the latest tap or click.
     */
    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(worldView.getWidth(), worldView.getHeight(), Bitmap.Config.ARGB_8888);
        worldView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Truncates the point to whole pixels and renders the full view again on every call.
     */
    private int pixel(float x, float y) {
        return draw().getPixel((int) x, (int) y);
    }

    /** Screen point of a position on the map as it opens: the map fills the view, centred on 0, 0. */
    private float[] at(double longitude, double latitude) {
        // The larger of width/360 and height/180 makes the world cover the view on both axes; a
        // 1080 by 1920 view gives max(3, 10.67) = 10.67 px per degree, so longitude 10 lands at
        // 540 + 106.7 = 646.7, and because y grows downward, latitude is subtracted.
        float scale = Math.max(worldView.getWidth() / 360f, worldView.getHeight() / 180f);
        return new float[]{(float) (worldView.getWidth() / 2f + longitude * scale), (float) (worldView.getHeight() / 2f - latitude * scale)};
    }

    private void tap(float x, float y) throws Exception {
        long time = SystemClock.uptimeMillis();
        // The events go to the parent so that the view is reached through normal dispatch, and the
        // up follows the down by 50 ms at the same point.
        View root = (View) worldView.getParent();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Counts a colour as white when every channel is above 220, so a slightly shaded callout fill
     * still passes.
     */
    private static boolean nearWhite(int color) {
        return Color.red(color) > 220 && Color.green(color) > 220 && Color.blue(color) > 220;
    }

    /** x of the callout's add-port box in the row just below the callout's top edge, or -1. */
    private int addPortBox(float[] port) {
        // The row lies one and a half 12 sp heights above the port, plus 2 px to fall just inside
        // the callout's top edge; with a scaledDensity of 1 that is 18 - 2 = 16 px above the port,
        // and the scan takes the first x that has exactly the add-port colour.
        int y = (int) (port[1] - map.getResources().getDisplayMetrics().scaledDensity * 12 * 3 / 2 + 2);
        Bitmap bitmap = draw();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) == color(R.color.worldViewAddPortColor)) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Maps the description of the port's first _captain_threshold tag to the marker colour: 2
     * gives red, 1 gives orange and anything else gives white.
     */
    private int statusColor(String portCode) {
        String level = BICatalogDbManager.getInstance().getBITagModelDao().queryForEq("element_key", portCode + "_captain_threshold").get(0).getDescription();
        return color(level.equals("2") ? R.color.port_red : level.equals("1") ? R.color.port_orange : R.color.white);
    }

    @Test
    public void theMapShowsLandAndThePortsColouredByStatus() throws Exception {
        openMap(null);
        // Points inland in Africa and in the open Atlantic check the land and sea colours; the
        // Rotterdam and Miami markers must match their status colours.
        float[] chad = at(20, 10), atlantic = at(-30, 0), rotterdam = at(4.14, 51.95), miami = at(-80.17, 25.77);
        assertEquals(color(R.color.mapColor), pixel(chad[0], chad[1]));
        assertEquals(color(R.color.mapBgColor), pixel(atlantic[0], atlantic[1]));
        assertEquals(statusColor("NLRTM"), pixel(rotterdam[0], rotterdam[1]));
        assertEquals(statusColor("USMIA"), pixel(miami[0], miami[1]));
    }

    @Test
    public void tappingAPortShowsItsCalloutWithAddOnlyForPortsNotTheUsers() throws Exception {
        openMap(null);
        float[] aarhus = at(10.22, 56.15), copenhagen = at(12.6, 55.68);
        // The point 14 px left of and 10 px above Aarhus is not near white before the tap and is
        // near white after it, which is where the callout appears.
        assertFalse(nearWhite(pixel(aarhus[0] - 14, aarhus[1] - 10)));
        tap(aarhus[0], aarhus[1]);
        assertTrue(nearWhite(pixel(aarhus[0] - 14, aarhus[1] - 10)));
        assertTrue(addPortBox(aarhus) >= 0);
        tap(copenhagen[0], copenhagen[1]);
        assertTrue(nearWhite(pixel(copenhagen[0] - 14, copenhagen[1] - 10)));
        // Copenhagen is one of the user's ports, so its callout has no add-port box.
        assertEquals(-1, addPortBox(copenhagen));
    }

    @Test
    public void theCalloutOpensThePortsForecast() throws Exception {
        openMap(null);
        float[] copenhagen = at(12.6, 55.68);
        tap(copenhagen[0], copenhagen[1]);
        // A second tap 14 px left of the port lands on the callout and must start the DKCPH
        // forecast with the world-view origin.
        tap(copenhagen[0] - 14, copenhagen[1]);
        Intent forecast = nextStarted(ForecastActivity.class);
        assertEquals("DKCPH", forecast.getStringExtra(ForecastActivity.PORT_CODE));
        assertEquals(ForecastActivity.STARTED_FROM_WORLD_VIEW, forecast.getIntExtra(ForecastActivity.STARTED_FROM, -1));
    }

    @Test
    public void theCalloutAddsAPortNotTheUsers() throws Exception {
        openMap(null);
        float[] aarhus = at(10.22, 56.15);
        tap(aarhus[0], aarhus[1]);
        // Tapping the found add-port x on the port's row adds DKAAR; the check waits for the
        // device's port list, reads the server, then waits for the box to disappear.
        tap(addPortBox(aarhus), aarhus[1]);
        idleUntil(() -> UserPreferences.getInstance().getMyPorts(map).contains("DKAAR"));
        assertTrue(server.getUserPorts("captain").contains("DKAAR"));
        idleUntil(() -> addPortBox(aarhus) == -1);
    }

    @Test
    public void theStormButtonShowsTheStormsAndTheirWindAreas() throws Exception {
        // the storms list opens the map centred on a storm, with the storms shown
        StormItemModel lorena = new StormItemModel();
        lorena.location = new Location("");
        lorena.location.setLongitude(-75.5);
        lorena.location.setLatitude(21.0);
        openMap(new Intent(RuntimeEnvironment.getApplication(), WorldViewActivity.class)
                .putExtra(WorldViewActivity.STARTED_FROM, WorldViewActivity.STARTED_FROM_TROPICAL_STORMS).putExtra(WorldViewActivity.STORM, (Parcelable) lorena));
        // Opened on a storm, the map is centred on it, so the view centre is the storm's point.
        float x = worldView.getWidth() / 2f, y = worldView.getHeight() / 2f;
        // 50 px north-east of the storm, across its north-west track: in its gale areas only
        float galeX = x + 38, galeY = y - 32;
        View stormsButton = map.findViewById(R.id.tropicalStormsButton);
        // The map opens with the storms shown, so the first click hides them and the second shows
        // them again, with a bitmap taken in each state.
        stormsButton.performClick();
        Bitmap hidden = draw();
        stormsButton.performClick();
        Bitmap shown = draw();
        // the hurricane's red icon, under the yellow gale areas of its later positions
        assertTrue(Color.red(hidden.getPixel((int) x, (int) y)) < 200);
        // west of it, the sea in a bay of Cuba's north coast, which only the outline's second point cuts out
        float scale = Math.max(worldView.getWidth() / 360f, worldView.getHeight() / 180f) * WorldViewFragment.STORM_ZOOM;
        assertEquals(color(R.color.mapBgColor), hidden.getPixel((int) (x + (-79.2 + 75.5) * scale), (int) (y - (22.67 - 21.0) * scale)));
        // Once the storms are shown, the centre pixel is strongly red with little green.
        assertTrue(Color.red(shown.getPixel((int) x, (int) y)) > 200 && Color.green(shown.getPixel((int) x, (int) y)) < 120);
        // The gale point, 38 and 32 px off, about 49.7 px from the centre, must lose more than 50
        // of blue once the storms are shown.
        assertTrue(Color.blue(shown.getPixel((int) galeX, (int) galeY)) < Color.blue(hidden.getPixel((int) galeX, (int) galeY)) - 50);
    }

    @Test
    public void theLocationButtonAsksForThePermissionAndCentresOnTheFix() throws Exception {
        openMap(null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(-40);
        fix.setLatitude(30);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);
        float x = worldView.getWidth() / 2f + 3, y = worldView.getHeight() / 2f + 3;
        // Before the location button is pressed, this point 3 px off centre does not have the
        // marker colour.
        assertNotEquals(0xFF1565C0, pixel(x, y));

        // the user gave approximate location only: GPS needs the precise one
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        map.findViewById(R.id.locationButton).performClick();
        // The click must first ask for fine location; granting it and reporting the result to the
        // activity lets the map centre on the simulated position, so the marker colour then
        // appears at the same point.
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(0xFF1565C0, pixel(x, y));
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        openMap(null);
        // leftButton must go back by starting MainActivity.
        map.findViewById(R.id.leftButton).performClick();
        nextStarted(MainActivity.class);
    }
}

/*
 * Drives the forecast screen end to end. Each test logs in through the SyncAfterLoginActivityTest
 * helper, opens the menu's second entry to reach ForecastActivity, and waits until the fragment's
 * loaders have finished before reading any view. The tests cover the table's days and colours,
 * pinch zoom, the time and wind legends, the warnings toggle, the first-visit help, port choice,
 * graphs, sharing, back navigation and a port with no data. Native graphics mode lets the table
 * draw real pixels for the colour check.
 */
package dk.alririo.weathernews.portapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.weathernews.portapp.AppTestBase;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.database.PortAppCatalogManager;
import dk.alririo.weathernews.portapp.dialogs.SelectPortZoneDialog;
import dk.alririo.weathernews.portapp.fragments.ForecastFragment;
import dk.alririo.weathernews.portapp.fragments.GraphFragment;
import dk.alririo.weathernews.portapp.fragments.HelpDialogFragment;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;
import dk.alririo.weathernews.portapp.widgets.ForecastGroupWidget;
import dk.alririo.weathernews.portapp.widgets.ForecastWidget;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The port forecast, opened from the main menu by the captain, whose first port is Copenhagen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastActivityTest extends AppTestBase {

    /**
     * Set by openForecast, or directly by tests that open the screen another way; every helper
     * reads from this activity.
     */
    private FragmentActivity forecast;
    /**
     * Grows by 20 ms per synthesized touch event, so the gesture detector sees events in order
     * with time between them.
     */
    private long eventTime;


    /** Logs in, opens the menu's forecast tile and waits for the first forecast. */
    private void openForecast() throws Exception {
        SyncAfterLoginActivityTest.logIn();
        Activity menu = open(nextStarted(MainActivity.class));
        idle();
        ((ListView) menu.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        forecast = (FragmentActivity) open(nextStarted(ForecastActivity.class));
        waitForForecast();
    }

    /** Waits until the table shows a loaded forecast, returning its days. */
    private ForecastWidget[] waitForForecast() throws Exception {
        final ForecastGroupWidget widget = forecast.findViewById(R.id.forecastGroupWidget);
        // The widgets are null until the first load; waiting for the loaders as well keeps a
        // reload started by a pinch or port change from returning the previous days.
        idleUntil(() -> widget.getForecastWidgets() != null && !current().getLoaderManager().hasRunningLoaders());
        idle();
        return widget.getForecastWidgets();
    }

    private Fragment current() {
        // The container holds either the table fragment or the graph fragment, depending on which
        // button was pressed last.
        return forecast.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private String text(int id) {
        return ((TextView) forecast.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        forecast.findViewById(id).performClick();
        idle();
    }

    /** Sunrise time shown for the first day. */
    private String firstSunrise() throws Exception {
        return ((TextView) waitForForecast()[0].findViewById(R.id.textView2)).getText().toString();
    }

    @Test
    public void theFirstPortShowsDaysTimesValuesAndThresholdColours() throws Exception {
        openForecast();
        assertTrue(text(R.id.spinner).startsWith("Copenhagen"));
        ForecastWidget[] days = waitForForecast();
        // The default range gives three day columns.
        assertEquals(3, days.length);
        for (ForecastWidget day : days) {
            // The day label looks like "Mon 05", and the sunrise time like "06:42".
            assertTrue(((TextView) day.findViewById(R.id.textView1)).getText().toString().matches("\\w{3} \\d{2}"));
            assertTrue(((TextView) day.findViewById(R.id.textView2)).getText().toString().matches("\\d{2}:\\d{2}"));
            assertTrue(day.getForecastItemWidgets().length > 0);
        }
        // Copenhagen's storm passes within two days: its values are drawn on the caution and warning colours.
        View table = forecast.findViewById(R.id.forecastGroupWidget);
        // The bitmap takes the table's laid-out size, so it only works after setup has measured
        // the activity.
        Bitmap bitmap = Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888);
        table.draw(new Canvas(bitmap));
        assertTrue(count(bitmap, forecast.getResources().getColor(R.color.port_red)) > 0);
        assertTrue(count(bitmap, forecast.getResources().getColor(R.color.port_orange)) > 0);
    }

    /**
     * Counts exact ARGB matches only, so blended edge pixels are not counted; solid cell fills are
     * what make the count positive.
     */
    private static int count(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int pixel : pixels)
            if (pixel == color) n++;
        return n;
    }

    @Test
    public void pinchChangesTheRangeBetweenTwoFiveAndSevenDays() throws Exception {
        openForecast();
        View scrollView = forecast.findViewById(R.id.scrollView);
        // Fingers moving from 800 to 300 apart pinch inward and widen the range: 3 columns become
        // 6, then 8; spreading from 300 to 800 goes back to 6.
        pinch(scrollView, 800, 300);
        assertEquals(6, waitForForecast().length);
        pinch(scrollView, 800, 300);
        ForecastWidget[] days = waitForForecast();
        assertEquals(8, days.length);
        // The first day's R.id.textView is visible in the widest range.
        assertEquals(View.VISIBLE, days[0].findViewById(R.id.textView).getVisibility());
        pinch(scrollView, 300, 800);
        assertEquals(6, waitForForecast().length);
    }

    /** Two fingers moving from the first to the second distance apart. */
    private void pinch(View view, int from, int to) throws Exception {
        // The first finger stays at x 0 throughout; only the second finger's x changes, so the
        // spread equals its x.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        // Pointer index 1 is packed into the action bits, marking the second finger as the one
        // going down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, from));
        for (int step = 1; step <= 5; step++) {
            // Five equal steps; for 800 to 300 the second finger moves to 700, 600, 500, 400 and
            // 300.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, from + (to - from) * step / 5));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, to));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        idle();
    }

    /**
     * Each x gives one finger whose pointer id is its index; all fingers sit at y 100.
     */
    private MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        eventTime += 20;
        // Down time 0 and a growing event time; no meta or button state, precision 1, device 0 and
        // no edge flags, from a touchscreen.
        return MotionEvent.obtain(0, eventTime, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void theDateLegendSwitchesBetweenUtcAndLocalTime() throws Exception {
        openForecast();
        String localSunrise = firstSunrise();
        click(R.id.localTimeLegendText);
        assertEquals("UTC time", text(R.id.localTimeLegendText));
        // The sunrise text must change between local time and UTC for the first port.
        assertNotEquals(localSunrise, firstSunrise());
        // The date legend switches the display back to local time, so the original sunrise text
        // returns.
        click(R.id.dateLegendText);
        assertEquals("Local time", text(R.id.localTimeLegendText));
        assertEquals(localSunrise, firstSunrise());
    }

    @Test
    public void theWindLegendSwitchesBetweenTenAndFiftyMetres() throws Exception {
        openForecast();
        assertEquals("10 m >", text(R.id.windValueLegendText));
        click(R.id.windLegendText);
        assertEquals("50 m >", text(R.id.windValueLegendText));
        click(R.id.gustLegendText);
        assertEquals("10 m >", text(R.id.windValueLegendText));
    }

    @Test
    public void warningsToggle() throws Exception {
        openForecast();
        View legend = forecast.findViewById(R.id.stormIceWarningLegendText);
        assertEquals(View.GONE, legend.getVisibility());
        click(R.id.showWarningsBtn);
        assertEquals(View.VISIBLE, legend.getVisibility());
        click(R.id.showWarningsBtn);
        assertEquals(View.GONE, legend.getVisibility());
    }

    @Test
    public void theFirstVisitShowsTheHelpOverlay() throws Exception {
        openForecast();
        HelpDialogFragment help = (HelpDialogFragment) forecast.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(help);
        // Four taps page through the help overlay and close it, after which the preference records
        // that the help has been seen.
        for (int page = 0; page < 4; page++) {
            help.getView().performClick();
            idle();
        }
        assertNull(forecast.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(UserPreferences.getInstance().showForecastHelp(forecast));

        // A fresh activity reads that preference and must not show the help again.
        forecast = (FragmentActivity) open(new Intent(forecast, ForecastActivity.class));
        waitForForecast();
        assertNull(forecast.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void thePortLabelOpensThePortDialogAndAnotherPortLoads() throws Exception {
        openForecast();
        String copenhagenSunrise = firstSunrise();
        click(R.id.spinner);
        SelectPortZoneDialog dialog = (SelectPortZoneDialog) forecast.getSupportFragmentManager().findFragmentByTag("SelectPortZoneDialog");
        ListView ports = dialog.getView().findViewById(R.id.portList);
        // Three ports are listed; position 2 is Singapore, whose sunrise differs from
        // Copenhagen's.
        assertEquals(3, ports.getCount());
        ports.performItemClick(null, 2, 2);
        idle();
        assertTrue(text(R.id.spinner).startsWith("Singapore"));
        assertNotEquals(copenhagenSunrise, firstSunrise());
        assertNull(forecast.getSupportFragmentManager().findFragmentByTag("SelectPortZoneDialog"));
    }

    @Test
    public void theGraphButtonShowsTheGraphsAndTheTableButtonGoesBack() throws Exception {
        openForecast();
        click(R.id.showGraphBtn);
        assertTrue(current() instanceof GraphFragment);
        // The graph series are filled after loading, so the test polls for the sea graph before
        // checking the others.
        idleUntil(() -> ((GraphView) forecast.findViewById(R.id.graphSea)).getSeries().size() > 0);
        assertFalse(((GraphView) forecast.findViewById(R.id.graphVisibility)).getSeries().isEmpty());
        assertFalse(((GraphView) forecast.findViewById(R.id.graphWind)).getSeries().isEmpty());
        // the graphs show the table's two-day forecast: its three days
        assertEquals(3, ((ViewGroup) forecast.findViewById(R.id.graphGroupWidget)).getChildCount());

        click(R.id.showNormalBtn);
        assertTrue(current() instanceof ForecastFragment);
        assertEquals(3, waitForForecast().length);
    }

    @Test
    public void shareWritesThePngAndOffersAMailChooser() throws Exception {
        openForecast();
        click(R.id.shareBtn);
        final Intent[] started = new Intent[1];
        // The PNG is written before the chooser starts, so the test polls for the started
        // activity.
        idleUntil(() -> (started[0] = shadowOf(forecast).getNextStartedActivity()) != null);
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        Uri png = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.weathernews.PortCaller.fileprovider", png.getAuthority());

        // The file provider URI's last segment names the file in the external cache directory.
        File file = new File(forecast.getExternalCacheDir(), png.getLastPathSegment());
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(header));
        }
        // A PNG file starts with byte 0x89 followed by the ASCII letters "PNG", so bytes 1 to 3
        // identify the format.
        assertEquals("PNG", new String(header, 1, 3, "US-ASCII"));
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        openForecast();
        forecast.onBackPressed();
        // Back starts the menu explicitly as well as finishing the forecast screen.
        nextStarted(MainActivity.class);
        assertTrue(forecast.isFinishing());
    }

    @Test
    public void aPortWithoutForecastDataShowsNoForecastData() throws Exception {
        SyncAfterLoginActivityTest.logIn();
        nextStarted(MainActivity.class);
        // Removes the catalog tags whose parent is the tag with element key DKCPH_2FCST, so the
        // forecast has nothing to load.
        BICatalogDbManager.getInstance().getBITagModelDao().delete(BICatalogDbManager.getInstance().getBITagModelDao()
                .queryForEq("parent_tag_id", PortAppCatalogManager.getTagByElementKey("DKCPH_2FCST").getServerId()));

        forecast = (FragmentActivity) open(new Intent(RuntimeEnvironment.getApplication(), ForecastActivity.class));
        // With no data the table shows zero days and the screen reports it in a toast.
        assertEquals(0, waitForForecast().length);
        assertEquals(forecast.getString(R.string.no_forecast_data), ShadowToast.getTextOfLatestToast());
    }
}

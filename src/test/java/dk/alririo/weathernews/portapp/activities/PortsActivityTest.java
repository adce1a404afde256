/*
 * Tests the my-ports screen, reached by logging in, opening the main menu and clicking grid
 * position 0, against the server and the local catalog database. The ports field holds the current
 * PortsActivity. Helpers wait until the fragment container holds the list or the add-ports
 * fragment and the progress bar is gone, then read row texts, port names or threshold levels. The
 * add screen opens from the list's right button, ports are tapped by name, and its save button
 * returns to the list, after which the server's port set and the device's are compared.
 */
package dk.alririo.weathernews.portapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.common.widgets.SelectionListView;
import dk.alririo.weathernews.portapp.AppTestBase;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.AddPortsListFragment;
import dk.alririo.weathernews.portapp.fragments.PortsListFragment;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My ports, opened from the main menu by the captain, whose ports are Copenhagen, Rotterdam and Singapore. */
public class PortsActivityTest extends AppTestBase {

    /**
     * Reassigned whenever a test opens a fresh PortsActivity, so the helpers act on the latest
     * screen.
     */
    private FragmentActivity ports;


    /** Logs in, opens the menu's my ports tile and waits for the list. */
    private void openPorts() throws Exception {
        // Marks the terms as done, logs in and opens the sync screen, whose next started activity
        // is the main menu.
        SyncAfterLoginActivityTest.logIn();
        Activity menu = open(nextStarted(MainActivity.class));
        idle();
        ((ListView) menu.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // The click on grid position 0 must start PortsActivity, which is opened and kept in the
        // ports field.
        ports = (FragmentActivity) open(nextStarted(PortsActivity.class));
        waitForList();
    }

    private ListView waitForList() throws Exception {
        // Ready means the list fragment is in the container and the progress bar is gone; the
        // extra idle lets queued main-thread work finish before the list view is read.
        idleUntil(() -> current() instanceof PortsListFragment && ports.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        idle();
        return (ListView) ports.findViewById(android.R.id.list);
    }

    /**
     * Returns whichever fragment now fills the container, the list or the add screen, depending on
     * the last navigation.
     */
    private Object current() {
        return ports.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Builds each row anew through the adapter's getView with no recycled view and reads the
     * TextView with the given id, so the text comes from the adapter's data rather than from the
     * rows on screen.
     */
    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Reads the level from the description of the first tag whose key is the code plus
     * _captain_threshold, so DKCPH reads DKCPH_captain_threshold; it throws if no such tag exists
     * or the description is not a number.
     */
    private static int level(String portCode) {
        return Integer.parseInt(BICatalogDbManager.getInstance().getBITagModelDao().queryForEq("element_key", portCode + "_captain_threshold").get(0).getDescription());
    }

    /** Opens the add screen from the list and waits for its ports. */
    @SuppressWarnings("unchecked")
    private SelectionListView<PortModel> openAddScreen() throws Exception {
        // rightButton on the list opens the add screen, and the wait mirrors waitForList but for
        // AddPortsListFragment.
        ports.findViewById(R.id.rightButton).performClick();
        idleUntil(() -> current() instanceof AddPortsListFragment && ports.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        idle();
        return (SelectionListView<PortModel>) ports.findViewById(android.R.id.list);
    }

    /**
     * With selectedOnly the names come from the list's current selection, otherwise from all its
     * data in order.
     */
    private static List<String> names(SelectionListView<PortModel> list, boolean selectedOnly) {
        List<String> names = new ArrayList<>();
        for (PortModel port : selectedOnly ? list.getSelection() : new ArrayList<>(list.getData())) {
            names.add(port.getPortName());
        }
        return names;
    }

    /**
     * Clicks the row of the first port with this name, which toggles it in the selection; an
     * unknown name fails with an AssertionError that carries the name.
     */
    private static void tap(SelectionListView<PortModel> list, String name) {
        List<PortModel> data = new ArrayList<>(list.getData());
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPortName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void myPortsListsTheUsersPortsWithStatusAndSummaries() throws Exception {
        openPorts();
        ListView list = (ListView) ports.findViewById(android.R.id.list);
        assertEquals(ports.getString(R.string.ports_navigation_title), ports.getTitle().toString());
        // Compared as sets, because the rows are ordered by severity, not by name.
        assertEquals(new HashSet<>(Arrays.asList("Copenhagen", "Rotterdam", "Singapore")), new HashSet<>(rowTexts(list, R.id.titleTextView)));

        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((PortModel) list.getAdapter().getItem(i)).getPortCode());
        }
        List<String> summaries = rowTexts(list, R.id.summaryTextView);
        // Indexed by level, so 0, 1 and 2 pick the ok, caution and warning colours directly; a
        // level outside 0 to 2 would throw.
        int[] colors = {R.color.port_status_ok, R.color.port_status_caution, R.color.port_status_warning};
        for (int i = 0; i < codes.size(); i++) {
            int level = level(codes.get(i));
            // most severe first, a summary of the limits exceeded or OK, and the status colour
            assertTrue(i == 0 || level <= level(codes.get(i - 1)));
            assertEquals(level == 0, summaries.get(i).equals("OK"));
            View status = list.getAdapter().getView(i, null, list).findViewById(R.id.statusImageView);
            // The status view's background must be a ColorDrawable in the resource colour for the
            // level; level 1, for example, expects port_status_caution.
            assertEquals(ports.getResources().getColor(colors[level]), ((ColorDrawable) status.getBackground()).getColor());
        }
        // At least one summary must name an exceeded limit, so not all three ports are at level 0;
        // the summaries are printed if this fails.
        assertTrue(summaries.toString(), summaries.toString().contains("Mean") || summaries.toString().contains("Sea") || summaries.toString().contains("Visibility"));
    }

    @Test
    public void aSecondThresholdRowForAPortLeavesTheOtherPortsStatus() throws Exception {
        openPorts();
        // the device holds Copenhagen's threshold twice
        TagModel copy = BICatalogDbManager.getInstance().getBITagModelDao().queryForEq("element_key", "DKCPH_captain_threshold").get(0);
        // Shifting the server id by one million lets the copy be stored as a second row with the
        // same element key.
        copy.setServerId(copy.getServerId() + 1000000);
        BICatalogDbManager.getInstance().getBITagModelDao().create(copy);

        // A fresh PortsActivity reads the database again; each port's level must still match its
        // first threshold row, the one that level() reads.
        ports = (FragmentActivity) open(new Intent(RuntimeEnvironment.getApplication(), PortsActivity.class));
        ListView list = waitForList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String code = ((PortModel) list.getAdapter().getItem(i)).getPortCode();
            assertEquals(code, level(code), ((PortModel) list.getAdapter().getItem(i)).getThresholdLevel());
        }
    }

    @Test
    public void aPortOpensItsForecast() throws Exception {
        openPorts();
        ListView list = (ListView) ports.findViewById(android.R.id.list);
        // The code is read from the adapter before the click, so the forecast intent can be
        // checked against the same row.
        String code = ((PortModel) list.getAdapter().getItem(1)).getPortCode();
        list.performItemClick(null, 1, 1);
        Intent forecast = nextStarted(ForecastActivity.class);
        assertEquals(code, forecast.getStringExtra(ForecastActivity.PORT_CODE));
        // The default of -1 makes a missing origin extra fail.
        assertEquals(ForecastActivity.STARTED_FROM_PORT_LIST, forecast.getIntExtra(ForecastActivity.STARTED_FROM, -1));
    }

    @Test
    public void theAddScreenFiltersByRegionAndCountry() throws Exception {
        openPorts();
        SelectionListView<PortModel> list = openAddScreen();
        // The add screen holds nine ports, and the user's three come preselected in this order.
        assertEquals(9, list.getData().size());
        assertEquals(Arrays.asList("Copenhagen", "Rotterdam", "Singapore"), names(list, true));

        Spinner region = (Spinner) ports.findViewById(R.id.spinner1), country = (Spinner) ports.findViewById(R.id.spinner2);
        // The region positions follow this list with an empty first entry, so Asia is index 2.
        region.setSelection(Arrays.asList("", "America", "Asia", "Australia", "Europe").indexOf("Asia"));
        idle();
        assertEquals(Arrays.asList("Kobe", "Singapore", "Yokohama"), names(list, false));
        // Choosing a region refills the country spinner with an empty entry, then Japan and
        // Singapore.
        assertEquals(Arrays.asList("", "Japan", "Singapore"), Arrays.asList(country.getAdapter().getItem(0), country.getAdapter().getItem(1), country.getAdapter().getItem(2)));

        // Country index 1 is Japan, which leaves only the two Japanese ports.
        country.setSelection(1);
        idle();
        assertEquals(Arrays.asList("Kobe", "Yokohama"), names(list, false));
    }

    @Test
    public void addingTwoPortsAndRemovingOneUpdatesTheListOnTheServerAndTheDevice() throws Exception {
        openPorts();
        SelectionListView<PortModel> list = openAddScreen();
        // Aarhus and Kobe are added, and Rotterdam, already selected, is deselected;
        // rightButtonText saves the selection.
        tap(list, "Aarhus");
        tap(list, "Kobe");
        tap(list, "Rotterdam");
        ports.findViewById(R.id.rightButtonText).performClick();

        ListView portsList = waitForList();
        // The original three minus NLRTM, plus DKAAR and JPKOB, must match on the server, in
        // UserPreferences and in the row titles.
        HashSet<String> expected = new HashSet<>(Arrays.asList("DKCPH", "SGSIN", "DKAAR", "JPKOB"));
        assertEquals(expected, new HashSet<>(server.getUserPorts("captain")));
        assertEquals(expected, new HashSet<>(UserPreferences.getInstance().getMyPorts(ports)));
        assertEquals(new HashSet<>(Arrays.asList("Copenhagen", "Singapore", "Aarhus", "Kobe")), new HashSet<>(rowTexts(portsList, R.id.titleTextView)));

        // a later start shows the same list
        ports = (FragmentActivity) open(new Intent(RuntimeEnvironment.getApplication(), PortsActivity.class));
        assertEquals(new HashSet<>(Arrays.asList("Copenhagen", "Singapore", "Aarhus", "Kobe")), new HashSet<>(rowTexts(waitForList(), R.id.titleTextView)));
    }

    @Test
    public void savingWithNoChangeSendsNothing() throws Exception {
        openPorts();
        openAddScreen();
        // any call the app made now would be refused and logged by its session renewal
        server.dropSessions();
        // Clearing the log first means only entries from this save are searched for userPorts
        // calls.
        ShadowLog.clear();
        ports.findViewById(R.id.rightButtonText).performClick();

        // The list still shows three rows, and the server keeps DKCPH, NLRTM and SGSIN.
        assertEquals(3, waitForList().getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList("DKCPH", "NLRTM", "SGSIN")), new HashSet<>(server.getUserPorts("captain")));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("userPorts"));
        }
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        openPorts();
        // leftButton must go back by starting MainActivity.
        ports.findViewById(R.id.leftButton).performClick();
        nextStarted(MainActivity.class);
    }
}

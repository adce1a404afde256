/*
 * Robolectric tests of the shared core classes: the no-internet dialog and its offline callback,
 * UIHandler queueing while paused, HTTPException text, how the stored encryption key is kept,
 * AbstractListAdapter clearing, bitmap scaling with rotation, and the encrypted helper's upgrade.
 * UI tests build a set-up FragmentActivity and lay views out at a fixed 480 by 800 size, so the
 * views have children to count or click.
 */
package dk.alririo.bmp.bicore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.adapters.AbstractListAdapter;
import dk.alririo.bmp.bicore.database.EncryptedDatabaseHelper;
import dk.alririo.bmp.bicore.dialogs.NoInternetConnectionDialog;
import dk.alririo.bmp.bicore.handlers.UIHandler;
import dk.alririo.bmp.bicore.httpclient.HTTPException;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;
import dk.alririo.bmp.bicore.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void noInternetDialogInflatesItsLayoutAndReportsOfflineMode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        NoInternetConnectionDialog dialog = NoInternetConnectionDialog.newInstance();
        dialog.setCallback(new NoInternetConnectionDialog.NoInternetConnectionDialogListener() {
            @Override
            public void onOfflineMode() {
                calls.add("offline");
            }

            @Override
            public void onSwitchInternetConnection() {
                calls.add("settings");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "NO_INTERNET");
        // Runs the show transaction now, so the dialog's view exists before its button is looked
        // up.
        activity.getSupportFragmentManager().executePendingTransactions();

        ((Button) dialog.getView().findViewById(R.id.offlineModeButton)).performClick();

        assertEquals("[offline]", calls.toString());
        // Passes if the dialog was dismissed, or is no longer showing, after the offline button is
        // clicked.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void uiHandlerKeepsStoredMessagesWhilePausedAndDeliversThemInOrderOnResume() {
        final List<Integer> handled = new ArrayList<>();
        UIHandler handler = new UIHandler() {
            @Override
            protected boolean storeMessage(Message message) {
                // REFRESH_UI is not stored, so it is dropped while paused, and only the two dialog
                // messages are kept for later.
                return message.what != UIHandler.REFRESH_UI;
            }

            @Override
            protected void processMessage(Message message) {
                handled.add(message.what);
            }
        };
        handler.pause();
        handler.sendMessage(Message.obtain(null, UIHandler.SHOW_WAIT_DIALOG));
        handler.sendMessage(Message.obtain(null, UIHandler.REFRESH_UI));
        handler.sendMessage(Message.obtain(null, UIHandler.HIDE_WAIT_DIALOG));
        // Runs everything queued on the main looper; nothing is handled because the handler is
        // paused.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handled.isEmpty());

        handler.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The two stored messages arrive in the order they were sent, and REFRESH_UI never
        // arrives.
        assertEquals("[1, 0]", handled.toString());
    }

    @Test
    public void httpExceptionTextCarriesTheStatusButTheMessageStaysTheServers() {
        HTTPException e = new HTTPException("{\"error\":\"expired\"}", 401);
        // The status appears in toString, while getMessage keeps the server's body unchanged.
        assertTrue(e.toString().contains("401"));
        assertEquals("{\"error\":\"expired\"}", e.getMessage());
    }

    @Test
    public void storedEncryptionKeyReadsBackButIsNotKeptAsPlainText() {
        BmpApplication app = BmpApplication.getInstance();
        app.setStoredEncryptionKey("db-key-4711");
        assertEquals("db-key-4711", app.getStoredEncryptionKey());
        // The key must read back through the API, but the raw value must not appear anywhere in
        // the preferences file.
        assertFalse(app.getSharedPreferences(BmpConstants.USER_PREFERENCES, Context.MODE_PRIVATE)
                .getAll().toString().contains("db-key-4711"));
    }

    @Test
    public void clearedListAdapterTellsItsListView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(activity);
        AbstractListAdapter<String> adapter = new AbstractListAdapter<String>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new TextView(parent.getContext());
            }
        };
        list.setAdapter(adapter);
        adapter.setData(Arrays.asList("Copenhagen", "Rotterdam"));
        // A ListView makes its children only during layout, so the child count is read after
        // layOut.
        layOut(list);
        assertEquals(2, list.getChildCount());

        adapter.clearData();
        layOut(list);
        // Zero children after relayout shows that clearData notified the list.
        assertEquals(0, list.getChildCount());
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decodedImageKeepsItsAspectRatioUnderAHeightLimitAndWhenTurned() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A height limit of 30 on a 400 by 300 image gives a scale of 0.1, so 40 by 30.
        Bitmap byHeight = BitmapUtils.processBitmap(new BitmapUtils.Options().setData(png.toByteArray())
                .setMaxHeight(30).setWithScale(true));
        assertEquals("40x30", byHeight.getWidth() + "x" + byHeight.getHeight());
        // The expected 30 by 40 matches scaling to the 40 wide limit first, giving 40 by 30, and
        // then swapping sides for the quarter turn.
        Bitmap turned = BitmapUtils.processBitmap(new BitmapUtils.Options().setData(png.toByteArray())
                .setMaxWidth(40).setOrientation(90).setWithScale(true));
        assertEquals("30x40", turned.getWidth() + "x" + turned.getHeight());
    }

    @Test
    public void encryptedDatabaseKeepsItsRowsWhenAnUpdateRaisesItsVersion() {
        Context context = RuntimeEnvironment.getApplication();
        EncryptedDatabaseHelper helper = EncryptedDatabaseHelper.getInstance(context, R.raw.ormlite_config, 1,
                BICoreUserPreferences.getInstance().getDbPassword(context));
        RuntimeExceptionDao<TagModel, Long> tags = BICatalogDbManager.getInstance().getBITagModelDao();
        TagModel tag = new TagModel();
        tag.setName("Ports");
        tags.create(tag);
        long rows = tags.countOf();

        // As Android calls it when an updated app opens the database with a higher version
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(rows, tags.countOf());
        // Removes the row so the shared database is left as it was found.
        tags.delete(tag);
    }
}

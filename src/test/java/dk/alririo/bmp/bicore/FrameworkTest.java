package dk.alririo.bmp.bicore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import dk.alririo.bmp.bicore.dialogs.NoInternetConnectionDialog;
import dk.alririo.bmp.bicore.handlers.UIHandler;
import dk.alririo.bmp.bicore.httpclient.HTTPException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        activity.getSupportFragmentManager().executePendingTransactions();

        ((Button) dialog.getView().findViewById(R.id.offlineModeButton)).performClick();

        assertEquals("[offline]", calls.toString());
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void uiHandlerKeepsStoredMessagesWhilePausedAndDeliversThemInOrderOnResume() {
        final List<Integer> handled = new ArrayList<>();
        UIHandler handler = new UIHandler() {
            @Override
            protected boolean storeMessage(Message message) {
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
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handled.isEmpty());

        handler.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 0]", handled.toString());
    }

    @Test
    public void httpExceptionTextCarriesTheStatusButTheMessageStaysTheServers() {
        HTTPException e = new HTTPException("{\"error\":\"expired\"}", 401);
        assertTrue(e.toString().contains("401"));
        assertEquals("{\"error\":\"expired\"}", e.getMessage());
    }
}

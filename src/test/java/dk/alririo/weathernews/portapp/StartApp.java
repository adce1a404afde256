package dk.alririo.weathernews.portapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import dk.alririo.weathernews.portapp.activities.ClientUpdateActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test-compile exec:java): starts the stand-in server, boots the app
 * under Robolectric from its manifest (the application, then the launcher activity), follows the
 * screens the app opens until one waits for the user, prints that screen's texts and writes it to
 * target/start-screen.png.
 */
public class StartApp {

    public static void main(String[] args) {
        // Exit code 0 only when the boot test passed. System.exit also ends the JVM while threads
        // the app started are still alive.
        System.exit(JUnitCore.runClasses(Boot.class).wasSuccessful() ? 0 : 1);
    }

    /** Runs in Robolectric's sandbox with the server, as the tests do. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Boot extends AppTestBase {

        @Test
        public void boot() throws Exception {
            Activity activity = launch();
            Dialog dialog = null;
            // Opens each screen the app starts, until none is started for three seconds and the
            // screen is not the launch screen still checking the version (it waits only in a dialog).
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 3000
                    || (activity instanceof ClientUpdateActivity && (dialog == null || !dialog.isShowing()))) {
                idle();
                // Read on every pass, so the last screen's dialog is known when the loop ends.
                dialog = ShadowDialog.getLatestDialog();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    activity = open(next);
                    // Each new screen restarts the three-second quiet period.
                    quietSince = System.currentTimeMillis();
                }
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(screen);
            // createBitmap throws if the width or height is 0, so the screen must have been laid
            // out.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                System.out.println("Dialog:");
                printTexts(dialogView);
                // Black at alpha 0x99 (153/255, about 60%) dims the screen behind the dialog.
                canvas.drawColor(0x99000000);
                // Centres the dialog. For example, a 1080-pixel screen and a 900-pixel dialog give
                // an offset of 90.
                canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            // FileOutputStream does not create directories, so target/ must already exist.
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        }

        private static void printTexts(View view) {
            // A hidden view hides its whole subtree, so children are not visited.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (text.getText().length() > 0) {
                    System.out.println("  " + text.getText());
                } else if (text.getHint() != null) {
                    System.out.println("  [" + text.getHint() + "]");
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

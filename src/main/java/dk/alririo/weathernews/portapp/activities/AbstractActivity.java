package dk.alririo.weathernews.portapp.activities;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;

import dk.alririo.bmp.bicore.handlers.UIHandler;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.models.PortModel;

import java.util.List;

/**
 * Base of the portapp activities: the BI framework activity as a portapp {@link Controller}, with
 * the back navigation and the activity progress bar that the screens share.
 */
public abstract class AbstractActivity extends dk.alririo.bmp.bicore.AbstractActivity implements Controller {

    /** Shown while operation 31 runs and hidden by operation 32, when the layout has one. */
    protected View progressBar;

    /**
     * Does nothing by default. Activities that receive added and removed ports override this.
     */
    @Override
    public void acceptOperation(int tasktype, List<PortModel> added, List<PortModel> removed) {
    }

    @Override
    public void acceptOperation(int hash) {
        // 28 is the back or menu button of the screens' action bar.
        if (hash == 28) {
            onBackPressed();
        } else {
            // Any other operation is left to the framework activity.
            super.acceptOperation(hash);
        }
    }

    /**
     * Where the back navigation leads; by default the previous activity.
     */
    protected void customBackToActivity() {
        finish();
    }

    /**
     * Goes back to the given activity, reusing it when it is in the task, with the slide-back
     * animation.
     */
    protected void goBackWithAnimation(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        // An instance of the target already in the task is brought forward and the activities
        // above it are finished. It gets the intent in onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        // Called right after startActivity and finish so that the slide-right animation applies to
        // this transition.
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
    }

    protected void showDialog(DialogFragment dialog) {
        // Every dialog uses the same "dialog" tag.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected boolean processUIHandlerMessage(Message message) {
        // When the layout has no progress bar, both messages go on to the framework handler.
        if (progressBar != null && (message.what == UIHandler.SHOW_ACTIVITY_PROGRESS || message.what == UIHandler.HIDE_ACTIVITY_PROGRESS)) {
            progressBar.setVisibility(message.what == UIHandler.SHOW_ACTIVITY_PROGRESS ? View.VISIBLE : View.GONE);
            return true;
        }
        return super.processUIHandlerMessage(message);
    }
}

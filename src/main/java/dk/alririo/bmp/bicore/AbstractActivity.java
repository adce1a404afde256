/*
 * Base activity that turns BIController operation codes into UIHandler messages, and those
 * messages into dialogs, toasts, progress indicators and back-stack pops. The acceptOperation
 * overloads post messages to uiHandler, which is paused and resumed with the activity and cleared
 * on destroy. It passes each message to processUIHandlerMessage, which calls the showDialog and
 * hideDialog helpers. Dialogs are DialogFragments tagged by their kind, so showing a kind again
 * replaces the earlier one; registered BIActionTaker delegates receive takeAction broadcasts.
 */
package dk.alririo.bmp.bicore;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import dk.alririo.bmp.bicore.dialogs.ConfirmationDialog;
import dk.alririo.bmp.bicore.dialogs.DeterminateProgressDialog;
import dk.alririo.bmp.bicore.dialogs.IndeterminateProgressDialog;
import dk.alririo.bmp.bicore.dialogs.InfoDialog;
import dk.alririo.bmp.bicore.dialogs.NoInternetConnectionDialog;
import dk.alririo.bmp.bicore.dialogs.WaitDialog;
import dk.alririo.bmp.bicore.handlers.UIHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the activity you should extend.
 * It's main function is to show dialogs (info, error, waiting ...) into an activity
 */
public abstract class AbstractActivity extends AppCompatActivity implements BIController {

    /**
     * Dialog kinds for the string-keyed showDialog; each value doubles as the fragment tag, which
     * is how an earlier dialog of the same kind is found and removed.
     */
    public static final String WAIT = "WAIT";
    public static final String INFO = "INFO";
    public static final String INFO_ERROR = "INFO_ERROR";
    public static final String CONFIRMATION = "CONFIRMATION";

    /**
     * Registered action takers in registration order; duplicates are kept, so a taker added twice
     * acts twice. Registering or unregistering from inside performAction would throw
     * ConcurrentModificationException in takeAction's for-each loop.
     */
    private List<BIActionTaker> mDelegate = new ArrayList<>();
    protected boolean isInBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHandler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHandler.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so nothing still queued reaches
        // processUIHandlerMessage and its fragment transactions after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setDrawerLockMode(){
    }

    @Override
    public void acceptOperationWithLongParams(int hash, long... identifierLongs) {

    }

    @Override
    public void acceptOperation(final int hash, final ArrayList<Parcelable> results, String identifier) {

    }

    @Override
    public void acceptOperation(final int hash, final Parcelable result, String identifier) {

    }

    @Override
    public void acceptOperation(final int hash, final ArrayList<Parcelable> results) {

    }


    @Override
    public void acceptOperation(final int hash, final Parcelable result) {

    }

    // Translates operation codes into UI handler message codes
    @Override
    public void acceptOperation(final int hash) {
        // Codes 15, 29, 31 and 32 post HIDE_WAIT_DIALOG, REFRESH_ACTION_TAKER_UI without a
        // delegate, SHOW_ACTIVITY_PROGRESS and HIDE_ACTIVITY_PROGRESS; every other code is
        // ignored.
        if (hash == 15) {
            uiHandler.sendMessage(Message.obtain(null, UIHandler.HIDE_WAIT_DIALOG));
        } else if (hash == 29) {
            uiHandler.sendMessage(Message.obtain(null, UIHandler.REFRESH_ACTION_TAKER_UI));
        } else if (hash == 31) {
            uiHandler.sendMessage(Message.obtain(null, UIHandler.SHOW_ACTIVITY_PROGRESS));
        } else  if (hash == 32) {
            uiHandler.sendMessage(Message.obtain(null, UIHandler.HIDE_ACTIVITY_PROGRESS));
        }
    }

    /**
     * Every operation is routed through this handler. storeMessage answers true for each message,
     * and processMessage hands it to processUIHandlerMessage.
     */
    protected final UIHandler uiHandler = new UIHandler() {

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            processUIHandlerMessage(message);
        }
    };

    /**
     * This and the next two empty hooks run for the ADVANCE_TO_NEXT_ACTIVITY, ENABLE_UI and
     * DIABLE_UI messages; override them to react.
     */
    protected void advanceToNextActivity() {

    }

    protected void disableUI() {

    }

    protected void enableUI() {

    }

    /**
     * Receives codes processUIHandlerMessage has no case for, including the
     * REFRESH_ACTION_TAKER_UI messages posted by acceptOperation; it does nothing here.
     */
    protected void processUntreatedMessage(Message message) {

    }

    @Override
    public void acceptOperation(final int hash, final int... resourceIds) {
        // Codes 30, 14 and 27 need title and message string ids at indexes 0 and 1, ignore any
        // extra ids, and throw RuntimeException with fewer; code 15 needs none. For example,
        // acceptOperation(30, titleId, bodyId) posts SHOW_ERROR_DIALOG with arg1 = titleId and
        // arg2 = bodyId, which ends as an INFO_ERROR dialog.
        if (hash == 30) {
            if (resourceIds.length > 1) {
                uiHandler.sendMessage(Message.obtain(null, UIHandler.SHOW_ERROR_DIALOG, resourceIds[0], resourceIds[1]));
            } else {
                throw new RuntimeException("You must specificy the errorTitle resource ID and errorMessage resource ID");
            }
        } else if (hash == 15) {
            uiHandler.sendMessage(Message.obtain(null, UIHandler.HIDE_WAIT_DIALOG));
        } else if (hash == 14) {
            if (resourceIds.length > 1) {
                uiHandler.sendMessage(Message.obtain(null, UIHandler.SHOW_WAIT_DIALOG, resourceIds[0], resourceIds[1]));
            } else {
                throw new RuntimeException("You must specificy the errorTitle resource ID and errorMessage resource ID");
            }
        } else if (hash == 27) {
            if (resourceIds.length > 1) {
                uiHandler.sendMessage(Message.obtain(null, UIHandler.SHOW_INFO_MESSAGE, resourceIds[0], resourceIds[1]));
            } else {
                throw new RuntimeException("You must specificy the errorTitle resource ID");
            }
        }
    }

    @Override
    public void acceptOperation(final int hash, final String... arg1) {

    }

    @Override
    public void acceptOperation(final int hash, final Fragment fragment) {

    }

    @Override
    public void acceptOperation(final int hash, final Parcelable... arg1) {
    }

    @Override
    public void acceptOperation(final int hash, final int resourceId) {
        // Only code 33 acts, and the toast appears only if the id is positive, because
        // processUIHandlerMessage checks arg1.
        if (hash == 33) {
            // The toast message reads the resource id from arg1
            uiHandler.sendMessage(Message.obtain(null, UIHandler.SHOW_TOAST_MESSAGE, resourceId, 0));
        }
    }

    @Override
    public void acceptOperation(int hash, Bundle bundle) {

    }

    @Override
    public void acceptOperation(int hash, BIActionTaker delegate) {
        // The delegate rides in message.obj; with no case for this code in
        // processUIHandlerMessage, it ends in processUntreatedMessage.
        if (hash == 29) {
            uiHandler.sendMessage(Message.obtain(null, UIHandler.REFRESH_ACTION_TAKER_UI, delegate));
        }
    }

    @Override
    public void registerActionTaker(BIActionTaker delegate) {
        mDelegate.add(delegate);
    }

    @Override
    public void unregisterActionTaker(BIActionTaker delegate) {
        // Removes only the first matching entry, so a taker registered twice stays registered
        // once.
        mDelegate.remove(delegate);
    }

    /*
    * BIActionTaker
    * */
    protected void takeAction(int action) {
        // Calls each registered taker in registration order; the overloads differ only in the
        // payload passed on.
        for (BIActionTaker delegate : mDelegate) {
            delegate.performAction(action);
        }
    }

    protected void takeAction(int action, ArrayList<Parcelable> result) {
        for (BIActionTaker delegate : mDelegate) {
            delegate.performAction(action, result);
        }
    }

    protected void takeAction(int action, Bundle result) {
        for (BIActionTaker delegate : mDelegate) {
            delegate.performAction(action, result);
        }
    }



    protected void takeAction(int action, Parcelable result) {
        for (BIActionTaker delegate : mDelegate) {
            delegate.performAction(action, result);
        }
    }

    @Override
    public boolean isInBackground(){
        return this.isInBackground;
    }

    /**
     * Literal-text alternative for SHOW_ERROR_DIALOG: put one in message.obj and leave arg1 or
     * arg2 at 0. The enclosing class reads its private fields directly.
     */
    public static class MessageObject {

        private String title;
        private String message;

        public MessageObject(final String title, final String message) {
            this.title = title;
            this.message = message;
        }
    }

    /*
    * Handling displaying dialogs/toasts to the UI
    * */
    protected boolean processUIHandlerMessage(Message message) {
        // True for every code with a case, even when a guard skipped the action; false only for
        // codes passed to processUntreatedMessage.
        boolean messageRegonized = true;
        switch (message.what) {

            case UIHandler.ADVANCE_TO_NEXT_ACTIVITY:
                advanceToNextActivity();
                break;

            case UIHandler.SHOW_TRANSPARENT_WAIT_DIALOG:
                // Uses the same WAIT dialog as SHOW_WAIT_DIALOG, but only when both ids are
                // positive.
                if (message.arg1 > 0 && message.arg2 > 0) {
                    showDialog(WAIT, message.arg1, message.arg2);
                }
                break;

            case UIHandler.SHOW_TOAST_MESSAGE:
                if (message.arg1 > 0) {
                    Toast.makeText(getBaseContext(), message.arg1, Toast.LENGTH_LONG).show();
                }
                break;

            case UIHandler.ENABLE_UI:
                enableUI();
                break;

            case UIHandler.DIABLE_UI:
                disableUI();
                break;

            case UIHandler.HIDE_WAIT_DIALOG:
                hideDialog(WAIT);
                break;

            case UIHandler.SHOW_WAIT_DIALOG:
                // There is no positive-id guard here, so both ids must name string resources, or
                // showDialog throws Resources.NotFoundException.
                showDialog(WAIT, message.arg1, message.arg2);
                break;

            case UIHandler.SHOW_INFO_MESSAGE:
                if (message.arg1 > 0 && message.arg2 > 0) {
                    showDialog(INFO, message.arg1, message.arg2);
                }
                break;
            case UIHandler.SHOW_ERROR_DIALOG:
                // Resource ids win when both are positive; otherwise a MessageObject in obj
                // supplies literal text, and with neither nothing is shown.
                if (message.arg1 > 0 && message.arg2 > 0) {
                    showDialog(INFO_ERROR, message.arg1, message.arg2);
                } else if (message.obj != null && message.obj instanceof MessageObject) {
                    showDialog(INFO_ERROR, ((MessageObject) message.obj).title, ((MessageObject) message.obj).message);
                }
                break;

            case UIHandler.POP_UP_BACKSTACK:
                getSupportFragmentManager().popBackStack();
                break;

            case UIHandler.SHOW_ACTIVITY_PROGRESS:
                setSupportProgressBarIndeterminateVisibility(true);
                break;

            case UIHandler.HIDE_ACTIVITY_PROGRESS:
                setSupportProgressBarIndeterminateVisibility(false);
                break;

            default:
                processUntreatedMessage(message);
                messageRegonized = false;
                break;
        }
        return messageRegonized;
    }

    protected DialogFragment showDialog(final String dialogType, final int titleResource, final int messageResource) throws Resources.NotFoundException {

        // Resolves both ids before touching fragments, so an unknown id throws
        // Resources.NotFoundException before any dialog is removed or shown.
        try {
            getResources().getString(titleResource);
            getResources().getString(messageResource);
        }catch(Resources.NotFoundException e) {
            throw e;
        }

        String title = getResources().getString(titleResource);
        String message = getResources().getString(messageResource);
        return showDialog(dialogType, title, message);
    }

    protected DialogFragment showDialog(final String dialogType, final String messageTitle, final String messageBody) throws Resources.NotFoundException {

        DialogFragment dialog = null;
        // The removal of an earlier dialog with the same tag shares the transaction that
        // dialog.show commits, so the old and new dialog swap in one step.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogType);
        if (prev != null) {
            ft.remove(prev);
        }

        // An unrecognised type shows nothing and returns null.
        switch (dialogType) {
            case WAIT:
                dialog = WaitDialog.newInstance(messageTitle, messageBody);
                dialog.show(ft, dialogType);
                break;
            case INFO:
                dialog = InfoDialog.newInstance(messageTitle, messageBody);
                dialog.show(ft, dialogType);
                break;
            case INFO_ERROR:
                dialog = InfoDialog.newInstance(messageTitle, messageBody, android.R.drawable.ic_dialog_alert);
                dialog.show(ft, dialogType);
                break;
            case CONFIRMATION:
                dialog = ConfirmationDialog.newInstance(messageTitle, messageBody, android.R.drawable.ic_dialog_info);
                dialog.show(ft, dialogType);
                break;
        }
        // Runs the committed transaction now, so the returned dialog is already attached and a
        // later findFragmentByTag, as in hideDialog, can see it.
        getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    /**
     * Enum-keyed variant tagged with dialogType.toString(). Both ids are resolved first, so they
     * must be valid even for NO_INTERNET, which uses neither. Pending transactions are not
     * executed, so the dialog is attached only after this returns.
     */
    public DialogFragment showDialog(final BmpConstants.DialogType dialogType, final int titleResource, final int messageResource) throws Resources.NotFoundException {
        getResources().getString(titleResource);
        getResources().getString(messageResource);
        DialogFragment dialog = null;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogType.toString());
        if (prev != null) {
            ft.remove(prev);
        }

        switch (dialogType) {
            case WAIT:
                dialog = WaitDialog.newInstance(getString(titleResource), getString(messageResource));
                dialog.show(ft, dialogType.toString());
                break;
            case INFO:
                dialog = InfoDialog.newInstance(getString(titleResource), getString(messageResource));
                dialog.show(ft, dialogType.toString());
                break;
            case INFO_ERROR:
                dialog = InfoDialog.newInstance(getString(titleResource), getString(messageResource), android.R.drawable.ic_dialog_alert);
                dialog.show(ft, dialogType.toString());
                break;
            case CONFIRMATION:
                dialog = ConfirmationDialog.newInstance(getString(titleResource), getString(messageResource), android.R.drawable.ic_dialog_info);
                dialog.show(ft, dialogType.toString());
                break;
            case MEDIA_VIEWER_NOT_FOUND:
                dialog = InfoDialog.newInstance(getString(titleResource), getString(messageResource));
                dialog.show(ft, dialogType.toString());
                break;
            case PROGRESS:
                // The progress dialogs take only the title resource id, not its string.
                dialog = DeterminateProgressDialog.newInstance(titleResource);
                dialog.show(ft, dialogType.toString());
                break;
            case INDETERMINATE:
                dialog = IndeterminateProgressDialog.newInstance(titleResource);
                dialog.show(ft, dialogType.toString());
                break;
            case NO_INTERNET:
                dialog = NoInternetConnectionDialog.newInstance();
                dialog.show(ft, dialogType.toString());
                break;
        }
        return dialog;
    }

    public void removeDialog(final BmpConstants.DialogType dialogType) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogType.toString());
        if (prev != null) {
            ft.remove(prev);
        }
        // Commits even when nothing was found. A plain commit throws IllegalStateException if it
        // runs after the activity state has been saved.
        ft.commit();
    }

    private void hideDialog(final String dialogType) {
        boolean dialogExists = true;
        // Repeats until no fragment carries the tag, so stacked dialogs of one kind all go.
        // executePendingTransactions makes each removal visible to the next findFragmentByTag,
        // which would otherwise keep returning the same fragment. commitAllowingStateLoss lets
        // this run after state is saved.
        while (dialogExists) {
            Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogType);
            if (prev != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            } else {
                dialogExists = false;
            }
        }
    }

    /**
     * Change the content of the fragment container
     *
     * @param fragment     The fragment to show
     * @param tag          The tag corresponding to that fragment, it is used as a back stack entry name
     * @param withBackStack Do we go back to that fragment when the back button is pressed?
     * @param withAnimation If we have an animation while switching fragments
     */
    public void switchToFragment(final Fragment fragment, final String tag, final Boolean withBackStack, final Boolean withAnimation) {
        Fragment currentFragment = getCurrentFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // withAnimation and withBackStack are unboxed, so null for either throws
        // NullPointerException. The four animations are enter, exit, and the pop enter and pop
        // exit played when going back.
        if (withAnimation) {
            ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        }

        // Replaces when the container already holds a fragment, otherwise adds. The fragment
        // itself gets no tag; tag only names the back stack entry.
        if (currentFragment != null) {
            ft.replace(R.id.fragmentContainer, fragment);
        } else {
            ft.add(R.id.fragmentContainer, fragment);
        }

        if (withBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    /**
     * Returns the fragment currently displayed inside of the fragment container
     *
     * @return The fragment beeing displayed
     */
    protected Fragment getCurrentFragment() {
        // Null when the container holds no fragment, which makes switchToFragment add instead of
        // replace.
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}

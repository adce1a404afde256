/*
 * Defines the integer message codes, 0 through 18, that are used as Message.what values for UI
 * actions, and gives every constructor of its PauseHandler base. Both overrides are no-ops, so
 * this class acts on no message by itself.
 */
package dk.alririo.bmp.bicore.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler class that handles all queued UI tasks.
 */
public class UIHandler extends PauseHandler {

	/**
	 * The codes are distinct and consecutive, and a receiver must compare msg.what against these
	 * exact values.
	 */
	public static final int HIDE_WAIT_DIALOG = 0;
	public static final int SHOW_WAIT_DIALOG = 1;
	public static final int ADVANCE_TO_NEXT_ACTIVITY = 2;
	public static final int SHOW_ERROR_DIALOG = 3;
	public static final int SHOW_TRANSPARENT_WAIT_DIALOG = 4;
	public static final int ENABLE_UI = 5;
	public static final int DIABLE_UI = 6;
	public static final int REFRESH_ACTION_TAKER_UI = 7;
	public static final int REFRESH_UI = 8;
	public static final int SHOW_TOAST_MESSAGE = 9;
	public static final int SHOW_ACTIVITY_PROGRESS = 10;
	public static final int HIDE_ACTIVITY_PROGRESS = 11;
	public static final int REFRESH_ACTION_TAKER_WITH_REFERENCE = 12;
	public static final int REFRESH_ACTIVITY_CONTAINER_UI = 13;
	public static final int POP_UP_BACKSTACK = 14;
	public static final int SESSION_EXPIRED = 15;
	public static final int CHANGE_PASSWORD = 16;
	public static final int NEW_PASSWORD_SET = 17;
	public static final int SHOW_INFO_MESSAGE = 18;

	public UIHandler() {
		super();
	}

	public UIHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}

	public UIHandler(Handler.Callback callback) {
		super(callback);
	}

	public UIHandler(Looper looper) {
		super(looper);
	}

	/**
	 * Returns false for every message, whatever its code.
	 */
	@Override
	protected boolean storeMessage(Message message) {
		return false;
	}

	/**
	 * The body is empty, so a message reaching it has no effect unless a subclass overrides this
	 * method.
	 */
	@Override
	protected void processMessage(Message msg) {
	}

}

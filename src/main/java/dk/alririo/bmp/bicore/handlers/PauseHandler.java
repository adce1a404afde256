package dk.alririo.bmp.bicore.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler that can be paused: while paused, the messages that storeMessage accepts are kept and
 * delivered in order on resume, the others are dropped.
 */
public abstract class PauseHandler extends Handler {

	private final List<Message> messageQueueBuffer = new ArrayList<Message>();
	private boolean paused;

	public PauseHandler() {
		super();
	}

	public PauseHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}

	public PauseHandler(Handler.Callback callback) {
		super(callback);
	}

	public PauseHandler(Looper looper) {
		super(looper);
	}

	public final void resume() {
		paused = false;
		// Buffered messages are sent again in arrival order. If pause() is called before they are
		// handled, storeMessage decides about them once more.
		while (!messageQueueBuffer.isEmpty()) {
			sendMessage(messageQueueBuffer.remove(0));
		}
	}

	public final void pause() {
		paused = true;
	}

	protected abstract boolean storeMessage(Message message);

	protected abstract void processMessage(Message message);

	@Override
	public final void handleMessage(Message msg) {
		if (paused) {
			if (storeMessage(msg)) {
				// The Looper recycles the original Message once handleMessage returns, so a copy
				// is kept instead.
				Message msgCopy = new Message();
				msgCopy.copyFrom(msg);
				messageQueueBuffer.add(msgCopy);
			}
		} else {
			processMessage(msg);
		}
	}
}

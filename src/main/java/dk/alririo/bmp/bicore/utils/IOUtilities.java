package dk.alririo.bmp.bicore.utils;

import dk.alririo.bmp.bicore.log.LogsHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtilities {

	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Copies until the end of the input; a read or write error ends the copy early.
	 */
	public static void copy(InputStream in, OutputStream out) {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		try {
			// Neither stream is closed or flushed here; the caller owns both.
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
		} catch (IOException e) {
			LogsHandler.logException(e);
		}
	}
}

package dk.alririo.bmp.bicore.httpclient;

/**
 * Failed HTTP request. The message is the server's text; toString also carries the HTTP status
 * when there was a response.
 */
public class HTTPException extends Exception {

	/**
	 * -1 means there was no HTTP response, and toString then leaves the status out. For example,
	 * 404 appends " (HTTP 404)".
	 */
	private int errorCode = -1;

	public HTTPException(String message) {
		super(message);
	}

	public HTTPException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return errorCode == -1 ? super.toString() : super.toString() + " (HTTP " + errorCode + ")";
	}
}

package cn.sharesdk.framework;

/** Stand-in's error: the platform's own app is not installed. */
public class ClientNotExistException extends Exception {

	public ClientNotExistException(String message) {
		super(message);
	}
}

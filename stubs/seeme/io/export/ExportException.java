/*
 * Stands in for the host (the diagram editor): an export that could not be done.
 * Ein Export, der nicht gelang.
 */
package seeme.io.export;

public class ExportException extends Exception {
	static final long serialVersionUID = 0L;

	public ExportException(String message) {
		super(message);
	}

	public ExportException(String message, Throwable cause) {
		super(message, cause);
	}
}

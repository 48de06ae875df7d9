/*
 * Stands in for the host (the diagram editor): the picture file types and their extensions,
 * without the dot. Bildformate und ihre Dateiendungen.
 */
package seeme.io;

public enum SeeMeFileFilter {
	JPG("jpg"), GIF("gif"), PNG("png");

	private final String extension;

	SeeMeFileFilter(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
}

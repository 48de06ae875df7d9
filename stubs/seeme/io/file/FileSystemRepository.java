/*
 * Stands in for the host (the diagram editor): the repository of plain files on this machine.
 * Das Repository der Dateien auf diesem Rechner.
 */
package seeme.io.file;

public class FileSystemRepository {
	public static final String ID = "filesystem";
}

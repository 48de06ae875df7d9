/*
 * Stands in for the host (the diagram editor): the options of one export, the profile, the
 * exporter that writes the picture and the zoom. Optionen eines Exports.
 */
package seeme.io.export;

public interface IExportOptions {
	void setExportProfile(String profile);

	void setExporterID(String exporterID);

	String getExporterID();

	void setExportZoom(double zoom);

	double getExportZoom();
}

/*
 * Stands in for the host (the diagram editor): export options held as plain fields.
 * Export-Optionen als einfache Felder.
 */
package seeme.io.export;

public class ExportOptionsBean implements IExportOptions {

	private String exportProfile;
	private String exporterID;
	private double exportZoom = 1.0;

	public void setExportProfile(String profile) {
		this.exportProfile = profile;
	}

	public void setExporterID(String exporterID) {
		this.exporterID = exporterID;
	}

	public String getExporterID() {
		return exporterID;
	}

	public void setExportZoom(double zoom) {
		this.exportZoom = zoom;
	}

	public double getExportZoom() {
		return exportZoom;
	}
}

/*
 * Holds fixed author and description strings for the plug-in, which the two getters return
 * unchanged; the description embeds HTML markup.
 */
package plugins;

public class ProtocolExportPlugInInfo {
    private String authors = "XY, ZW, (QR)";
    private String description = "Ermöglicht Export des Modells zu einer Webseite." +
    		"<font color=\"#FF0000\"><b>ACHTUNG: Benötigt MessageRecorderGui</b></font>";
	
	public String getAuthors() {
		return authors;
	}
	
	public String getDescription() {
		return description;
	}
}

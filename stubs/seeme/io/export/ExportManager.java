/*
 * Stands in for the host (the diagram editor): draws the model as it stands, one labelled box per
 * element scaled by the export zoom, and writes the picture with ImageIO to the URL's path + "." +
 * the exporter's extension. Zeichnet das Modell und schreibt es als Bild.
 */
package seeme.io.export;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import seeme.io.SeeMeFileFilter;
import seeme.io.SeeMeURL;
import seeme.model.structure.Model;

public class ExportManager {

	private static final int WIDTH = 240;
	private static final int ROW = 30;

	public void export(Model model, SeeMeURL url, IExportOptions options) throws ExportException {
		SeeMeFileFilter type;
		if ("gif".equals(options.getExporterID()))
			type = SeeMeFileFilter.GIF;
		else if ("png".equals(options.getExporterID()))
			type = SeeMeFileFilter.PNG;
		else if ("jpeg2".equals(options.getExporterID()))
			type = SeeMeFileFilter.JPG;
		else
			throw new ExportException("kein Exporter für " + options.getExporterID());

		List<String> elements = model.getElements();
		double zoom = options.getExportZoom();
		BufferedImage image = new BufferedImage((int) Math.ceil(WIDTH * zoom),
				(int) Math.ceil((ROW * elements.size() + 10) * zoom), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.scale(zoom, zoom);
		g.setColor(Color.BLACK);
		for (int i = 0; i < elements.size(); i++) {
			g.drawRect(10, 10 + ROW * i, WIDTH - 20, ROW - 10);
			g.drawString(elements.get(i), 16, 25 + ROW * i);
		}
		g.dispose();
		try {
			ImageIO.write(image, type.getExtension(), new File(url.getPath() + "." + type.getExtension()));
		} catch (IOException e) {
			throw new ExportException("Bild nicht geschrieben: " + url.getPath(), e);
		}
	}
}

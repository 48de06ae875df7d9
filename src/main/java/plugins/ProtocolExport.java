/*
 * Registers the plug-in's image and text resources, then an action that opens the protocol export
 * dialog on the host's current model. It also adds that action to the host's plug-in menu when the
 * host provides one.
 */
package plugins;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;

import seeme.gui.SeeMeActions;
import seeme.gui.SeeMeResourceGrabber;
import seeme.plugin.PlugInDetail;
import seeme.plugin.SimplePlugInImpl;

import tordalor.io.protocol.ProtocolExportDialog;

@PlugInDetail(plugInId = "plugins.ProtocolExport")
public class ProtocolExport extends SimplePlugInImpl {

    public static final String ACTIONNAME_PROTOCOL = "action.Protocol";

    public void init() {
	SeeMeResourceGrabber.registerResources(ProtocolExport.class,
		"/tordalor/io/protocol/images",
		ResourceBundle.getBundle("tordalor.io.protocol.protocolexport"));

	Action openExportAction = new AbstractAction() {
	    static final long serialVersionUID = 0;

	    @Override
	    public void actionPerformed(ActionEvent e) {
		new ProtocolExportDialog(itsPlugInHost.getMainWindow(), itsPlugInHost
			.getCurrentModel().getModel()).setVisible(true);
	    }
	};

	// Register the action first, because the menu item below refers to it only by this name.
	SeeMeActions.createAction(ACTIONNAME_PROTOCOL, ProtocolExport.class, openExportAction);

	final JMenu plugInMenu = itsPlugInHost.getPlugInMenu();
	// Without a plug-in menu, the action stays registered but gets no menu entry.
	if (plugInMenu != null)
	    SeeMeActions.addMenuItem(plugInMenu, ACTIONNAME_PROTOCOL);
    }
}

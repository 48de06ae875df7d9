/*
 * Stands in for the host (the diagram editor): the base class of a plug-in. The plug-in manager
 * hands it the host and then calls init(). Basisklasse eines Plug-ins.
 */
package seeme.plugin;

public abstract class SimplePlugInImpl {

	/** Set by the plug-in manager before init() runs. */
	protected PlugInHost itsPlugInHost;

	public PlugInHost getPlugInHost() {
		return itsPlugInHost;
	}

	public abstract void init();
}

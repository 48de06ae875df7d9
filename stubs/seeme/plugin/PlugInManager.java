/*
 * Stands in for the host (the diagram editor): loads a plug-in class by its @PlugInDetail id, hands
 * it the host, calls init() and keeps the instance for getPlugIn(Class). The plug-in's authors and
 * description come from the class named like the plug-in + "PlugInInfo".
 * Lädt Plug-ins, hält sie fest und liest ihre Beschreibung.
 */
package seeme.plugin;

import java.util.HashMap;
import java.util.Map;

public class PlugInManager {

	private final Map<Class<?>, SimplePlugInImpl> plugIns = new HashMap<Class<?>, SimplePlugInImpl>();

	public SimplePlugInImpl loadPlugIn(String plugInId, PlugInHost host) throws ReflectiveOperationException {
		Class<?> plugInClass = Class.forName(plugInId);
		PlugInDetail detail = plugInClass.getAnnotation(PlugInDetail.class);
		// Only a class that names this very id in its annotation is a plug-in.
		if (detail == null || !detail.plugInId().equals(plugInId))
			throw new ClassNotFoundException("kein Plug-in: " + plugInId);
		SimplePlugInImpl plugIn = (SimplePlugInImpl) plugInClass.getDeclaredConstructor().newInstance();
		plugIn.itsPlugInHost = host;
		plugIn.init();
		plugIns.put(plugInClass, plugIn);
		return plugIn;
	}

	public SimplePlugInImpl getPlugIn(Class<?> plugInClass) {
		return plugIns.get(plugInClass);
	}

	/** "authors: description" of the plug-in, read from its PlugInInfo class. */
	public String getPlugInInfo(Class<?> plugInClass) throws ReflectiveOperationException {
		Object info = Class.forName(plugInClass.getName() + "PlugInInfo").getDeclaredConstructor().newInstance();
		return info.getClass().getMethod("getAuthors").invoke(info) + ": "
				+ info.getClass().getMethod("getDescription").invoke(info);
	}
}

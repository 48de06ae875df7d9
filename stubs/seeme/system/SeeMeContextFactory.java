/*
 * Stands in for the host (the diagram editor): hands out the one context of the running editor.
 * Liefert den einen Kontext des laufenden Editors.
 */
package seeme.system;

public class SeeMeContextFactory {

	private static final SeeMeContext CONTEXT = new SeeMeContext();

	public static SeeMeContext getContext() {
		return CONTEXT;
	}
}

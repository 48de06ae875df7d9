/*
 * Stands in for the host (the diagram editor): marks a plug-in class with the id the host loads it
 * by. Markiert eine Plug-in-Klasse mit ihrer Kennung.
 */
package seeme.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PlugInDetail {
	String plugInId();
}

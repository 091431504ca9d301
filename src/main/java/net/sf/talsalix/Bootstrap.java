package net.sf.talsalix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import net.sf.talsalix.plugin.DefaultPlugInManager;
import net.sf.talsalix.plugin.PlugInManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A bootstrap application that loads all of the core PlugIn dependencies in the classpath and
 * then loads a specified external PlugIn.
 */

public class Bootstrap {
    
    static final Log log = LogFactory.getLog(Bootstrap.class);
    
    /**
     * Bootstrap kickoff
     * @param args
     */
    public static void main(String[] args) {
        
        // The bundle is read before the argument check, so a missing apptools.runtargets bundle
        // makes getBundle throw MissingResourceException even when no target is given.
        ResourceBundle rb = ResourceBundle.getBundle("apptools.runtargets");
        
        // We need at least one argument
        if(args.length < 1) {
            log.error("No run target specified.");
            System.err.println("No run target specified.");
            System.exit(1);
        }
        else {
            String target = args[0];
            // Everything after the target name is passed on. For example, args {"t", "a", "b"}
            // gives {"a", "b"}; a lone target gives an empty array, never null.
            String targetArgs[] = new String[args.length-1]; 
            System.arraycopy(args, 1, targetArgs, 0, targetArgs.length);
            
            log.debug("Running target " + target + " with " + targetArgs.length + " arguments");
            
            PlugInManager pim = new DefaultPlugInManager();
            // With null preferences, the engine uses the default plugin path and no autoload file.
            CoreEngine engine = new CoreEngine(pim, null);       
            try {
                // The target name is a key in the run-targets bundle whose value is a class name.
                // The engine's loader is used so that classes in plugin and extension jars can be
                // found.
                Class<?> targetClass = engine.getClassLoader().loadClass(rb.getString(target));
                // Should really do something here to show the user that
                // the startup target is not defined properly
                Method main = targetClass.getMethod("main", new Class[] {String[].class});
                // The argument array is wrapped so that it is passed as a single parameter
                main.invoke(null, new Object[] {targetArgs});
				
            } catch (ClassNotFoundException e) {
                log.error("Could not create run target", e);
                System.exit(1);
            } catch (SecurityException e) {
                log.error("Could not access run method on target " + target, e);
                System.exit(1);
            } catch (NoSuchMethodException e) {
                log.error("Could not create run method on target " + target, e);
                System.exit(1);
            } catch (IllegalArgumentException e) {
                log.error("Error invoking run method on target " + target, e);
                System.exit(1);
            } catch (IllegalAccessException e) {
                log.error("Could not access run method on target " + target, e);
                System.exit(1);
            } catch (InvocationTargetException e) {
                log.error("Error invoking run method on target " + target, e);
                System.exit(1);
            }
            // No exit here: the JVM ends when the threads that the target's main started have ended.
        }
    }

}

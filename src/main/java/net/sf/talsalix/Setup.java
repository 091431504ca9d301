/*
 * Generates launch scripts for the platform from a descriptor of key/value lines. main reads the
 * descriptor with getConfigMap and checks the library directories and extra classpath files with
 * createFiles. It builds a Windows classpath (";") and a Unix one (":") with buildClassPath, then
 * writes NAME.bat and NAME.sh, each running a command from buildCommandLine. Last, it appends the
 * absolute extlib path to config/apptools/platform.properties and exits; a missing file, malformed
 * line or I/O error stops it with an exception.
 */
package net.sf.talsalix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/***
 * Class to configure the platform.
 *
 */
public class Setup {

	/***
	 * @param args should contain the platform descriptor property file.
	 */
	public static void main(String[] args) throws IOException 
	{
		File descriptor = null;
		if(args.length > 0)
		{
			descriptor = new File(args[0]);
		}
		else
		{
			throw new UnsupportedOperationException("No descriptor file specified");
		}
		
		Map<String, String> cfgMap = getConfigMap(descriptor);
		
		// Repeated keys arrive already comma-joined, so "libpath=lib" and "libpath=ext" on two
		// lines give {"lib","ext"}; a key that is absent gives an empty array.
		String[] libPaths = cfgMap.containsKey("libpath") ? 
				    cfgMap.get("libpath").split(",") : new String[0] ;
		String[] vmArgs = cfgMap.containsKey("vmarg") ? 
					cfgMap.get("vmarg").split(",") : new String[0] ;
		String[] additionalClasspaths = cfgMap.containsKey("file") ? 
					cfgMap.get("file").split(",") : new String[0] ;
		String[] appArgs = cfgMap.containsKey("apparg") ? 
						cfgMap.get("apparg").split(",") : new String[0] ;

		// The code requires neither key; a missing name turns into the text "null", giving
		// null.bat and null.sh.
		String mainClass = cfgMap.get("mainclass");
		String name = cfgMap.get("name");
		File bat = new File(name + ".bat");
		File sh = new File(name + ".sh");
		
		File[] libDirs = createFiles(libPaths);
		File[] additional = createFiles(additionalClasspaths);
		
		String classPathWin = buildClassPath(libDirs, additional, ";");
		String classPathLinux = buildClassPath(libDirs, additional, ":");
		
		// write bat and sh files
		String commandLineWin = buildCommandLine(null, vmArgs, classPathWin, mainClass, appArgs);
		
		// The batch loop gathers the caller's arguments into APPARGS, shifting until %1 is empty,
		// and passes them after the configured appargs.
		PrintWriter pw = new PrintWriter(new FileWriter(bat));
		pw.println("@echo off");
		pw.println("set APPARGS=%1");
		pw.println(":addarg");
		pw.println("shift");
		pw.println("if \"\"==\"%1\" goto end");
		pw.println("set APPARGS=%APPARGS% %1");
		pw.println("goto addarg");
		pw.println(":end");
		pw.println(commandLineWin + " %APPARGS%");
		pw.close();
		
		String commandLineLinux = buildCommandLine(null, vmArgs, classPathLinux, mainClass, appArgs);
		pw = new PrintWriter(new FileWriter(sh));
		// Caller arguments follow the configured appargs, as in the batch file; quoted, each stays
		// one argument.
		pw.println(commandLineLinux + " \"$@\"");
		pw.close();
		
		// write "apptools.platform.extensionDir" in config directory.
		File extlib = new File("extlib");
		File configFile = new File("config/apptools/platform.properties");
		// Opened in append mode, so each run adds another extensionDir line instead of replacing
		// the file.
		FileWriter fw = new FileWriter(configFile, true);
		String pathString = extlib.getAbsolutePath();
		fw.write("\n");
		// Backslashes become forward slashes because a backslash is an escape character in
		// properties files.
		fw.write("apptools.platform.extensionDir=" + pathString.replace('\\', '/'));
		fw.write("\n");
		fw.close();
		
		System.exit(0);
	}
	
	private static Map<String, String> getConfigMap(File descriptor) throws IOException 
	{
		Map<String, String> configMap = new HashMap<String, String>();
		
		BufferedReader br = new BufferedReader(new FileReader(descriptor));
		String line = null;
		// Blank and comment lines are counted too, so the line number in the error matches the
		// descriptor file.
		int lineNo = 0;
		while((line=br.readLine())!=null)
		{
			line = line.trim();
			lineNo++;
			if(line.startsWith("#"))
			{
				continue; // ignore comments
			} 
			if(line.length()==0)
			{
				continue;
			}
			// Only the first ':' or '=' splits, so a value may hold either, as "-Da=b" or "C:\lib"
			// do. A line without one, or "key=" with nothing after it, is rejected.
			String[] split = line.split("[:=]", 2);
			if(split.length!=2 || split[1].length()==0)
			{
				br.close();
				throw new IOException("Malformed entry on line " + lineNo);
			}
			String key = split[0].trim();
			String newValue = split[1].trim();
			
			String oldValue = configMap.get(key);
			
			// repeated keys are joined with a comma
			configMap.put(key, (oldValue==null ? newValue: oldValue + "," + newValue));
		}
		br.close();
		return configMap;
	}
		
	static String buildClassPath(
			File[] jarDirs, File[] other, String pathSep) throws FileNotFoundException
	{
		// Jars from each directory come first, then the other files in the given order, each
		// followed by pathSep. With lib holding a.jar and b.jar, other {x.jar} and ":", the result
		// is "/abs/lib/a.jar:/abs/lib/b.jar:/abs/x.jar". listFiles returns null for a path that is
		// not a directory, and such a path adds nothing.
		StringBuffer cp = new StringBuffer();
		if(jarDirs!=null){
			for (int d = 0; d < jarDirs.length; d++) {
				File[] jars = jarDirs[d].listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar");
					}
				});
				if(jars!=null){
					for (int f = 0; f < jars.length; f++) {
						String path = jars[f].getAbsolutePath();
						if(!jars[f].exists()){
							throw new FileNotFoundException(path);
						}
						// Each entry holding a space is quoted on its own, not the whole
						// classpath.
						if(path.indexOf(' ')>0){
							cp.append("\"" + path + "\"");
						} else {
							cp.append(path);
						}
						cp.append(pathSep);
					}
				}
				
			}
		}
		if(other!=null){
			for (int f = 0; f < other.length; f++) {
				String path = other[f].getAbsolutePath();
				if(!other[f].exists()){
					throw new FileNotFoundException(path);
				}
				if(path.indexOf(' ')>0){
					cp.append("\"" + path + "\"");
				} else {
					cp.append(path);
				}
				cp.append(pathSep);
			}
		}
		// strip the trailing separator
		return cp.length()==0 ? 
				cp.toString() : cp.replace(cp.length()-pathSep.length(), cp.length(), "").toString();
	}
	
	static String buildCommandLine(
			String javaExe, String[] vmArgs, String classPath, String mainClass, String[] appArgs)
	{
		// Parts are joined with single spaces and no quoting. For example, (null, {"-Xmx512m"},
		// "a.jar", "Main", {"-v"}) gives "java -Xmx512m -classpath a.jar Main -v". A null javaExe
		// falls back to "java" on the PATH, and a null classPath leaves out -classpath.
		StringBuffer cl = new StringBuffer();
		cl.append(javaExe!=null ? javaExe : "java");
		if(vmArgs!=null){
			for(int a=0;a<vmArgs.length;a++){
				cl.append(" " + vmArgs[a]);
			}
		}
		
		if(classPath!=null){
			cl.append(" -classpath " + classPath);
		}
		
		cl.append(" " + mainClass);
		
		if(appArgs!=null){
			for(int a=0;a<appArgs.length;a++){
				cl.append(" " + appArgs[a]);
			}
		}
		return cl.toString();
	}

	static File[] createFiles(String[] paths) throws FileNotFoundException 
	{
		File[] files = new File[paths.length];
		for(int f=0;f<files.length;f++){
			// Relative paths resolve against the working directory. The first one that does not
			// exist throws, and an empty array returns an empty array.
			files[f] = new File(paths[f]).getAbsoluteFile();
			if(!files[f].exists()){
				throw new FileNotFoundException(files[f].getAbsolutePath());
			}
		}
		return files;
	}
}

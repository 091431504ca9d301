package net.sf.talsalix.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * A URLClassLoader that jars can be added to after it was created.
 */
public class JarClassLoader extends URLClassLoader {

	public JarClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * Adds a jar or zip file to the URLs searched by this loader.
	 * 
	 * @param jar	the file to add
	 * @return <code>true</code> if it was added, <code>false</code> if it was there already
	 */
	public boolean addJar(File jar) {
		URL url;
		try {
			url = jar.getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Not a valid jar location: " + jar, e);
		}
		if (Arrays.asList(getURLs()).contains(url))
			return false;

		addURL(url);
		return true;
	}
}

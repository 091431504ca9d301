package net.sf.talsalix.prefs;

/**
 * A preference entry whose value names a file or a folder.
 */
public class FileEntryDescriptor extends EntryDescriptor {

	/** The kind of file entry, as the code that creates the entry numbers it. */
	protected byte fileType;
	/** <code>true</code> if the entry names a folder, <code>false</code> for a file. */
	protected boolean directory;

	public FileEntryDescriptor(String key, String name, String description,
			String defaultValue, byte fileType, boolean directory) {
		super(key, name, description, defaultValue);
		this.fileType = fileType;
		this.directory = directory;
	}
}

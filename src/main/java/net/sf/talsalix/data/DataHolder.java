package net.sf.talsalix.data;

/**
 * Keeps values by key, each described by one of its DataDescriptors.
 */
public interface DataHolder {

	public DataDescriptor[] getDataDescriptors();

	public Object getData(String key);

	public void setData(String key, Object value);
}

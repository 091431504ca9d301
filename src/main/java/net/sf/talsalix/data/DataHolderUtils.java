package net.sf.talsalix.data;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;

/**
 * Finds the converters between the values of a DataDescriptor and their texts.
 */
public class DataHolderUtils {

	private DataHolderUtils() {
		super();
	}

	/**
	 * @return the converter that turns a value of the descriptor's data type into a text, or
	 *         null if there is none
	 */
	public static Converter getToStringConverter(DataDescriptor dd) {
		return ConvertUtils.lookup(dd.getDataType());
	}

	/**
	 * @return the converter that turns an object into a value of the descriptor's data type, or
	 *         null if there is none
	 */
	public static Converter getToValueConverter(DataDescriptor dd) {
		return ConvertUtils.lookup(dd.getDataType());
	}
}

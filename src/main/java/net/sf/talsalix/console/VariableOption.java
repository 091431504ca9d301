/*
 * Wraps a word the user typed where a non-strict option was allowed, so it can be passed along as
 * an Option. Its name is the typed text. It has no brief and no sub-options, and adding or
 * removing options has no effect.
 */
package net.sf.talsalix.console;

public class VariableOption implements Command.Option {

	String value = "";

	public VariableOption(String value) {
		super();
		this.value = value;
	}

	public String getName() {
		return value;
	}

	/* (non-Javadoc)
	 * @see net.sf.talsalix.console.Command#getBrief()
	 */
	public String getBrief() {
		return "";
	}

	/* (non-Javadoc)
	 * @see net.sf.talsalix.console.Command#getOptions()
	 */
	public Option[] getOptions() {
		// An empty option list means the parser cannot match any further word after this one.
		return new Option[0];
	}

	/* (non-Javadoc)
	 * @see net.sf.talsalix.console.Command.Option#isStrict()
	 */
	public boolean isStrict() {
		return false;
	}

	/* (non-Javadoc)
	 * @see net.sf.talsalix.console.Command#getOption(java.lang.String)
	 */
	public Option getOption(String id) {
		return null;
	}

	/* (non-Javadoc)
	 * @see net.sf.talsalix.console.Command#addOption(net.sf.talsalix.console.Command.Option)
	 */
	public void addOption(Option option) {
	}

	/* (non-Javadoc)
	 * @see net.sf.talsalix.console.Command#removeOption(net.sf.talsalix.console.Command.Option)
	 */
	public void removeOption(Option option) {
	}

}

package net.sf.talsalix.task;

/**
 * Told when a task that a platform runs starts and when it has finished.
 */
public interface TaskListener {

	/** Called on the task's thread before the task runs. */
	public void taskStarted(Task task);

	/** Called on the task's thread after the task has run, also when it failed. */
	public void taskFinished(Task task);
}

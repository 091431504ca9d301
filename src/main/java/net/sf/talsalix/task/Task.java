package net.sf.talsalix.task;

/**
 * A piece of work that a platform runs on a thread of its own.
 * 
 * @see net.sf.talsalix.Platform#runTask(Task)
 */
public interface Task extends Runnable {
}

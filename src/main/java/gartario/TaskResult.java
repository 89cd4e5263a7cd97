package gartario;

/**
 * Base of every result an AsyncRunner hands back.
 */
public abstract class TaskResult {
}

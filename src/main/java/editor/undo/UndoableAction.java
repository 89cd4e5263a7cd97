/*
 * Base type for history entries, each giving its own undo and redo step.
 */
package editor.undo;

public abstract class UndoableAction {
    public UndoableAction() {
    }

    public abstract void redo();

    public abstract void undo();
}

/*
 * Keeps two stacks of actions. push records a new action and empties the redo stack. undo and redo
 * move the top action from one stack to the other after running it, and each posts a
 * HistoryChangedEvent on the default EventBus.
 */
package editor.undo;

import events.DataChangedEvent;
import events.HistoryChangedEvent;

import java.util.List;
import java.util.Stack;
import de.greenrobot.event.EventBus;

public class UndoManager {
    private final Stack<UndoableAction> undoStack = new Stack<>();
    private final Stack<UndoableAction> redoStack = new Stack<>();

    public UndoManager() {
    }

    public boolean redo() {
        if(this.redoStack.isEmpty()) {
            return false;
        } else {
            UndoableAction action = this.redoStack.pop();
            action.redo();
            this.undoStack.push(action);

            EventBus.getDefault().post(new HistoryChangedEvent());
            // The return value reports whether more redo steps remain, not whether this one ran;
            // with one action waiting, it returns false after redoing that action.
            return this.canRedo();
        }
    }

    public void push(UndoableAction action) {
        this.undoStack.push(action);
        // A new action ends the old redo branch, and through clearRedo every push also posts a
        // DataChangedEvent.
        this.clearRedo();
    }

    public boolean canRedo() {
        return !this.redoStack.isEmpty();
    }

    public boolean canUndo() {
        return !this.undoStack.isEmpty();
    }

    /**
     * Removes the top numToRemove actions and appends the list in its given order; for example,
     * with size 5 and numToRemove 2, positions 3 and 4 are cleared. It posts no event and leaves
     * the redo stack untouched.
     */
    public void replaceTop(int numToRemove, List<UndoableAction> undoableActions) {
        int top = this.undoStack.size();
        int start = top - numToRemove;
        this.undoStack.subList(start, top).clear();
        this.undoStack.addAll(undoableActions);
    }

    public boolean undo() {
        if(this.undoStack.isEmpty()) {
            return false;
        } else {
            UndoableAction action = this.undoStack.pop();
            action.undo();
            this.redoStack.push(action);
            EventBus.getDefault().post(new HistoryChangedEvent());
            // As with redo, the return value tells whether more undo steps remain after this one.
            return this.canUndo();
        }
    }

    public void clearRedo() {
        this.redoStack.clear();
        EventBus.getDefault().post(new DataChangedEvent());
    }
}

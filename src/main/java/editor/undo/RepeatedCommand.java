/*
 * Groups count steps of the Layer's own history: redo and undo each call the Layer's redo or undo
 * count times, and a count of zero or less does nothing.
 */
package editor.undo;

import com.aldabex.takenotes.data.Layer;

public class RepeatedCommand extends UndoableAction {

    private int count;
    private Layer dataStore;

    public RepeatedCommand(int count, Layer dataStore) {
        this.count = count;
        this.dataStore = dataStore;
    }

    @Override
    public void redo() {
        for(int i = 0; i < count; i++) {
            dataStore.redo();
        }
    }

    @Override
    public void undo() {
        for(int i = 0; i < count; i++) {
            dataStore.undo();
        }
    }
}

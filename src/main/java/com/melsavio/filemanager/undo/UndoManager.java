/*
 * Process-wide undo and redo history, kept in static lists whose last element is the top.
 * Operations push Undoable entries that can reverse themselves and supply a title; callers pop and
 * run them. The paused flag blocks only the redo list, so pushing or popping redo does nothing
 * while paused, and undo keeps working.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.lenovo.R;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {

    static boolean paused = false;

    static List<Undoable> undoStack = new ArrayList<>();
    static List<Undoable> redoStack = new ArrayList<>();


    public static interface Undoable {

        public void undo(Context context);

        public int getTitleResId();

    }

    /**
     * Only the undo list is emptied; redo entries stay.
     */
    public static void clearHistory() {
        undoStack.clear();
    }

    public static void pushRedo(Undoable undoable) {
        if (isPaused()) {
            return;
        }
        redoStack.add(undoable);
    }

    public static Undoable popRedo() {
        if (isPaused()) {
            return null;
        }
        if (redoStack.size() == 0) {
            return null;
        } else {
            int index = redoStack.size();
            Undoable undoable = redoStack.get(index - 1);
            redoStack.remove(index - 1);
            return undoable;
        }
    }

    public static void pushUndo(Undoable undoable) {
        // Removal happens only when more than 10 entries are held, so the list tops out at 11: at
        // 11 the oldest goes and the new entry makes 11 again.
        if (undoStack.size() > 10) {// drop the oldest entry to bound the history
            undoStack.remove(0);
        }
        undoStack.add(undoable);
    }

    public static Undoable popUndo() {
        if (undoStack.size() == 0)
            return null;
        else {
            int index = undoStack.size();
            Undoable undoable = undoStack.get(index - 1);
            undoStack.remove(index - 1);
            return undoable;
        }
    }

    public static boolean isUndoEmpty() {
        return undoStack == null || undoStack.isEmpty();
    }

    public static int getUndoTitleResId() {
        if (undoStack.size() == 0) {
            // An empty history falls back to the generic undo label.
            return R.string.undo;
        } else {
            return undoStack.get(undoStack.size() - 1).getTitleResId();
        }
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }
}

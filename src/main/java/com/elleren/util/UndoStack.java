package com.elleren.util;

import com.elleren.command2.CommandDispatcher;
import com.elleren.h.model.DataField;
import com.elleren.h.model.Table2DField;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Last-in first-out history of table and curve cell edits. Each entry keeps the value a cell held
 * before it was changed; undo writes it back, sends it to the ECU and saves the project.
 */
public final class UndoStack {

   private final Deque<Entry> entries = new ArrayDeque<Entry>();

   /**
    * Records the value currently held at (col, row), so call it before the cell is changed.
    */
   public void recordArrayChange(Table2DField field, int col, int row) {
      entries.push(new Entry(field, col, row, field.getValueAt(col, row)));
   }

   public boolean isEmpty() {
      return entries.isEmpty();
   }

   /**
    * Restores the most recent entry and returns its field, or null when nothing is recorded.
    */
   public DataField undo() {
      Entry entry = entries.poll();
      if (entry == null) {
         return null;
      }
      entry.field.setValue(entry.col, entry.row, entry.oldValue);
      CommandDispatcher.queueParameterAt(entry.field.getEcu(), entry.field, entry.field.getIndex(entry.col, entry.row));
      entry.field.getEcu().saveProject();
      return entry.field;
   }

   private static final class Entry {
      final Table2DField field;
      final int col;
      final int row;
      final float oldValue;

      Entry(Table2DField field, int col, int row, float oldValue) {
         this.field = field;
         this.col = col;
         this.row = row;
         this.oldValue = oldValue;
      }
   }
}

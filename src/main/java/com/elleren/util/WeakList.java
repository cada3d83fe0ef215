package com.elleren.util;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list that holds its elements weakly. An element that has been collected reads back as null;
 * collected entries are dropped on the next add.
 */
public final class WeakList<L> extends AbstractList<L> {

   private final ArrayList<WeakReference<L>> items = new ArrayList<WeakReference<L>>();

   @Override
   public L get(int index) {
      return items.get(index).get();
   }

   @Override
   public int size() {
      return items.size();
   }

   @Override
   public void add(int index, L element) {
      for (Iterator<WeakReference<L>> it = items.iterator(); it.hasNext();) {
         if (it.next().get() == null) {
            it.remove();
         }
      }
      items.add(Math.min(index, items.size()), new WeakReference<L>(element));
   }

   @Override
   public L remove(int index) {
      return items.remove(index).get();
   }
}

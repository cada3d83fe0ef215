/*
 * Creates threads marked as daemon, so threads from this factory never keep the JVM running on
 * their own.
 */
package com.elleren.util;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
   @Override
   public final Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      thread.setDaemon(true);
      return thread;
   }
}

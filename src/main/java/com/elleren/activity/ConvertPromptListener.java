/*
 * Handles the prompt shown before a log is emailed. The positive button shares an .msl file with
 * the same base name as the selected log if one already exists, and otherwise starts a
 * DatalogConvertTask on the selected file. Any other button, including the keep-as-mdl button,
 * shares the selected file unchanged.
 */
package com.elleren.activity;

import android.content.DialogInterface;

import com.elleren.DatalogConvertTask;
import com.elleren.ElleRenApplication;
import com.elleren.datalog.LogManager;

import java.io.File;

final class ConvertPromptListener implements DialogInterface.OnClickListener {
  final LogFileActionListener actionListener;

  ConvertPromptListener(LogFileActionListener actionListener) {
    this.actionListener = actionListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    String file = actionListener.activity.logFileNames[actionListener.activity.selectedPosition];
    LogManager lm = new LogManager();
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // The text after the last dot is replaced with .msl, so run1.mdl looks for run1.msl in the
        // log directory. A name with no dot gives lastIndexOf -1, and substring then throws.
        File existingFile = new File(ElleRenApplication.getProject().getLogDirectory(),
            file.substring(0, file.lastIndexOf('.')) + ".msl");

        if (existingFile.exists())
          LogManager.shareLog(existingFile.getName(), actionListener.activity);
        else {
          // The task is stored on the activity before execute, and it receives the same selected
          // file name.
          actionListener.activity.logFileDialogHelper =
              new DatalogConvertTask(actionListener.activity);
          actionListener.activity.logFileDialogHelper
              .execute(actionListener.activity.logFileNames[actionListener.activity.selectedPosition]);
        }

        break;
      default:
        LogManager.shareLog(file, actionListener.activity);
        break;
    }
  }
}

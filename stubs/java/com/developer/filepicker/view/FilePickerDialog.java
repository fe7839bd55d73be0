/*
 * Stand-in for the com.developer.filepicker library, which this build cannot fetch. A folder on
 * disk is picked from with the served com.github.angads25:filepicker dialog; a picked document
 * tree (DocumentFile) with a single-choice list of its documents, which hands back the chosen
 * document's uri path.
 */
package com.developer.filepicker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.documentfile.provider.DocumentFile;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

public class FilePickerDialog {
    private final Context context;
    private final DialogProperties properties;
    private final DocumentFile directory;
    private CharSequence title;
    private CharSequence positiveBtnName;
    private DialogSelectionListener listener;

    public FilePickerDialog(Context context, DialogProperties properties) {
        this(context, properties, null);
    }

    public FilePickerDialog(Context context, DialogProperties properties, DocumentFile directory) {
        this.context = context;
        this.properties = properties;
        this.directory = directory;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setPositiveBtnName(CharSequence positiveBtnName) {
        this.positiveBtnName = positiveBtnName;
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (directory == null) {
            com.github.angads25.filepicker.view.FilePickerDialog dialog =
                    new com.github.angads25.filepicker.view.FilePickerDialog(context, properties);
            dialog.setTitle(title);
            dialog.setPositiveBtnName(positiveBtnName);
            dialog.setDialogSelectionListener(listener);
            dialog.show();
            return;
        }
        // This document-tree branch never reads the properties. It offers one document from the
        // tree's top level, with no extension filter and no multiple choice, while the library's
        // dialog applies its properties.
        final DocumentFile[] documents = directory.listFiles();
        String[] names = new String[documents.length];
        for (int i = 0; i < documents.length; i++) {
            names[i] = documents[i].getName();
        }
        final int[] chosen = {-1};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = which;
                    }
                })
                .setPositiveButton(positiveBtnName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chosen[0] >= 0 && listener != null) {
                            listener.onSelectedFilePaths(new String[]{documents[chosen[0]].getUri().getPath()});
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

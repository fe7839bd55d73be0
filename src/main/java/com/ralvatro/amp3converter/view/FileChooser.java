/*
 * Opens file picker dialogs from the filepicker library and hands the chosen file to a Player. Two
 * pickers open a plain file path directly. The third matches the pick against a DocumentFile
 * directory and first copies the matching document into the public Music folder, sending a start
 * and a finish code to the caller's Handler. That method stores the Handler in messageHandler,
 * which sendMessageInt needs. Until then, sendMessageInt throws on the null handler and the
 * exception is swallowed, so nothing is sent.
 */
package com.ralvatro.amp3converter.view;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileChooser
{
MainActivity activity;

    public FileChooser(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * Holds the target of the last copy and persists across picks. If a pick matches no document,
     * the Player is given this earlier value, or "data.dat", which is relative, before any copy.
     */
    String savedFilePath="data.dat";
    Handler messageHandler;
/**
 * Single-file mode means files[0] is the one selected path. The picker starts at the given path,
 * and the choice goes to a Player opened with showPlayer(false).
 */
public void openDialogFileChooser(String fileName)
{
    try
    {

        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File(fileName);
        properties.error_dir = new File("/storage/");
        properties.offset = new File("/mnt");
        properties.extensions = null;
        FilePickerDialog dialog = new FilePickerDialog(activity, properties);
        dialog.setTitle("Select a File");
        dialog.setPositiveBtnName("Play");
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                //files is the array of the paths of files selected by the Application User.
                Player player=new Player(activity, files[0]);
                player.showPlayer(false);
            }
        });
        dialog.show();
    }
    catch (Exception e)
    {
        Log.d("ShowFile", "Exception openDialogFileChooser:"+e.getLocalizedMessage());
    }
}
    /**
     * Same flow as openDialogFileChooser(String), but it always starts at /mnt/ and labels the
     * button "Open".
     */
    public void openDialogFolderChooser() {
        try
        {

            DialogProperties properties = new DialogProperties();
            properties.selection_mode = DialogConfigs.SINGLE_MODE;
            properties.selection_type = DialogConfigs.FILE_SELECT;
            properties.root = new File("/mnt/");
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            properties.extensions = null;
            FilePickerDialog dialog = new FilePickerDialog(activity, properties);
            dialog.setTitle("Select a File");
            dialog.setPositiveBtnName("Open");
            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    //files is the array of the paths of files selected by the Application User.
                    Player player=new Player(activity, files[0]);
                    player.showPlayer(false);
                }
            });
            dialog.show();
        }
        catch (Exception e)
        {
            Log.d("ShowFile", "Exception openDialogFileChooser:"+e.getLocalizedMessage());
        }
    }
    /**
     * Sends numId to the UI thread under the key "encode_mp3_int". Any failure, including a
     * missing handler, is swallowed, so the caller can't tell whether a message was sent.
     */
    public void sendMessageInt(int numId) {

        try {
            Message msg = messageHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("encode_mp3_int", numId);
            msg.setData(bundle);
            // Send the message back to Main UI thread
            messageHandler.sendMessage(msg);
        } catch (Exception e) {
        }
    }
    public void openDialogFileChooser(final DocumentFile directory,  Handler msgHdl)
    {
        try {
            messageHandler=msgHdl;
        // This local path, with its trailing slash, is only the picker's starting folder; the copy
        // target is built separately.
        String EXTERNAL_PATH_SELECTED =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                        +"/amp3converter/";
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File(EXTERNAL_PATH_SELECTED);
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = null;
        FilePickerDialog dialog = new FilePickerDialog(activity, properties, directory);
        dialog.setTitle("Select a File");
        dialog.setPositiveBtnName("Open");
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files)
            {

                    for (DocumentFile file : directory.listFiles())
                {
                    if (file.canRead() && files[0].equals(file.getUri().getPath()))
                    {
                        System.out.println("Thats our file.");
                        ContentResolver contentResolver = activity.getContentResolver();
                        try {
                            if(file.canRead())
                            {
                                // Copy the selected document into the public music folder
                                sendMessageInt(Constants.HANDLE_ENCODE_COPYFILE);
                                // The handler gets one code before the copy and another after it
                                // ends. A failed copy is deleted, so the player finds no file.
                                savedFilePath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()+"/"+file.getName();
                                try (InputStream is = contentResolver.openInputStream(file.getUri());
                                     FileOutputStream fos = new FileOutputStream(savedFilePath)) {

                                    // Only the len bytes actually read are written, so a
                                    // 20000-byte file goes out as 8192, 8192 and 3616 bytes; read
                                    // returns -1 at the end.
                                    byte[] buff = new byte[8192];
                                    int len = 0;
                                    while ((len = is.read(buff)) != -1) {
                                        fos.write(buff, 0, len);
                                    }
                                }
                                sendMessageInt(Constants.HANDLE_ENCODE_FINISH_COPYFILE);

                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            new File(savedFilePath).delete();
                            // The finish code is also sent on failure, so the handler gets its
                            // second message in both outcomes.
                            sendMessageInt(Constants.HANDLE_ENCODE_FINISH_COPYFILE);
                        }
                    }
                }
                // Opens the Player even when nothing matched or the copy failed, using whatever
                // savedFilePath holds at that point; a failed copy is gone, so it can't be played.
                Player player=new Player(activity, savedFilePath);
                player.showPlayer(true);
            }
        });
        dialog.show();
    }
    catch (Exception e)
    {
        Log.d("ShowFile", "Exception openDialogFileChooser:"+e.getLocalizedMessage());
    }
    }


}

/*
 * Starts the app once for a person to inspect. It copies the plain files at the top of the folder
 * named by the "files" property onto the test storage before start(), so they are in place for the
 * first listing. It then prints each tab title, the storage path and one line per browser row.
 * Last, it draws the whole window into a PNG file under target.
 */
package com.ralvatro.amp3converter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvatro.amp3converter.presenter.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: `mvn -q test -Dtest=StartApp -Dfiles=<folder of audio files>` puts the folder's
 * files on the phone's storage, starts the app at its launcher and prints what the main screen
 * shows; the screenshot goes to target/start-screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @Test
    public void startsAndShowsTheStorage() throws Exception {
        String folder = System.getProperty("files");
        // With no property, or a folder that cannot be listed, files is null and the app starts on
        // the storage as it is; subfolders are never copied.
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    Files.copy(file.toPath(), new File(storage, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        MainActivity activity = start();

        TabHost tabHost = activity.findViewById(R.id.tabHost);
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            TextView title = tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            System.out.println("Tab: " + title.getText());
        }
        System.out.println("Storage: " + ((TextView) activity.findViewById(R.id.textViewSdcardPath)).getText());
        for (LinearLayout row : rows()) {
            // A row with an empty size text is printed with a trailing slash; other rows are
            // printed with their size.
            System.out.println("  " + rowName(row) + (rowSize(row).isEmpty() ? "/" : "  " + rowSize(row)));
        }

        // The window is measured and laid out at exactly its current size before drawing, so the
        // bitmap holds the laid-out screen; NATIVE graphics mode makes Canvas draw real pixels.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file lands under the folder named by the basedir system property, which Maven sets
        // to the project folder.
        File png = new File(System.getProperty("basedir"), "target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}

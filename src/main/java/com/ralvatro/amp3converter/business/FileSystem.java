/*
 * Builds the file-browser rows for a MainActivity and tracks the folder being browsed.
 * addFolderToLayout and addFileToLayout each append one row plus a separator to
 * activity.linearFiles. Clicking a folder extends SDCARD_PATH and calls activity.initFileSystem to
 * rebuild the list, while goPreviousFolder trims the last path segment and rebuilds. File rows add
 * or remove SDCARD_PATH + "/" + name in the shared listFilesEncode list. The mount-point methods
 * derive storage roots from ContextCompat.getExternalFilesDirs, and configureStoragePaths picks
 * the starting SDCARD_PATH from them.
 */
package com.ralvatro.amp3converter.business;

import static com.ralvatro.amp3converter.presenter.MainActivity.listFilesEncode;
import static com.ralvatro.amp3converter.utils.Globals.SDCARDS;
import static com.ralvatro.amp3converter.utils.Globals.SEPARATOR_SIZE;
import static com.ralvatro.amp3converter.utils.Globals.SIZE_ICON;
import static com.ralvatro.amp3converter.utils.Globals.styleDark;

import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.presenter.MainActivity;

import java.io.File;

public class FileSystem{
	
	/**
	 * The activity supplies the context for every created view, the linearFiles container, the
	 * scroll view, the window metrics and initFileSystem.
	 */
	MainActivity activity;
	public FileSystem(MainActivity activity){
		this.activity=activity;
	}
	
	public String EXTERNAL_PATH_SELECTED;
	public String INTERNAL_SDCARD_PATH;
	public String EXTERNAL_SDCARD_PATH;
	
	/**
	 * Current folder; click handlers and the selection keys read it when they run, so it must be
	 * set (for example by configureStoragePaths) before rows are clicked.
	 */
	public String SDCARD_PATH=null;
	public String FILE_PATH=null;
	public String FILE_NAME=null;
	
	/**
	 * Scroll offsets for the folder about to be shown; the *_UP_FOLDER pair keeps the parent's
	 * position, one level only, so goPreviousFolder can restore it.
	 */
	public int SCROLL_X=0;
	public int SCROLL_Y=0;
	public int SCROLL_X_UP_FOLDER=0;
	public int SCROLL_Y_UP_FOLDER=0;
	
	public void addFolderToLayout(final String folderName){
		/**
		 * Add a Folder to the fileSystem layout
		 */
		
		LinearLayout laySeparator = new LinearLayout(this.activity);
		laySeparator.setMinimumHeight(SEPARATOR_SIZE);
		laySeparator.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border6_dark_blue));
		
		final LinearLayout fileLayout = new LinearLayout(this.activity);
		fileLayout.setOrientation(LinearLayout.HORIZONTAL);
		final TextView fileNameView=new TextView(this.activity);
		final ImageButton icon=new ImageButton(this.activity);
		
		LinearLayout	linearIcon		=new LinearLayout(this.activity);
		
		// Copies the container's layout params so the icon wrapper gets a valid params object,
		// then forces it to a SIZE_ICON square.
		ViewGroup.LayoutParams linearIconParameters	=		new ViewGroup.LayoutParams(activity.linearFiles.getLayoutParams());
		linearIconParameters.height=SIZE_ICON;
		linearIconParameters.width=SIZE_ICON;
		icon.setMaxHeight(SIZE_ICON);	icon.setMinimumHeight(SIZE_ICON);
		icon.setMaxWidth(SIZE_ICON);		icon.setMinimumWidth(SIZE_ICON);
		
		linearIcon.setLayoutParams(linearIconParameters);
		linearIcon.addView(icon);
		
		icon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.folder2));
		if(styleDark==true)																	fileNameView.setTextColor(Color.parseColor("#BCFCFF"));
		else																						fileNameView.setTextColor(Color.parseColor("#646d77"));
		
		fileNameView.setText(folderName);
		fileNameView.setPadding(20, 0, 0, 0);
		fileLayout.addView(linearIcon);
		fileLayout.addView(fileNameView);
		
		
			
		if(styleDark==true)																	fileLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorfile));
		else																						fileLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_file_white));
			
		
		fileLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Paths are built by plain concatenation, e.g. "/sdcard" plus "Music" gives
				// "/sdcard/Music".
				SDCARD_PATH=SDCARD_PATH+"/"+folderName;
				// Saves the parent's scroll before rebuilding and resets to 0 so the child folder
				// opens at the top.
				SCROLL_X_UP_FOLDER=activity.scrollView.getScrollX();
				SCROLL_Y_UP_FOLDER=activity.scrollView.getScrollY();
				SCROLL_X=0;
				SCROLL_Y=0;
				activity.initFileSystem(SDCARD_PATH);
			}});
		
		// The separator is added after the row, so every row, including the last, is followed by
		// one.
		activity.linearFiles.addView(fileLayout);
		activity.linearFiles.addView(laySeparator);
	}

	/**
	 * Expects name as filename + ":" + length in bytes; builds a row of icon, name, spacer, size
	 * label and checkbox whose selection state is mirrored in listFilesEncode.
	 */
	public void addFileToLayout(final String name){
		
		LinearLayout laySeparator = new LinearLayout(this.activity);
		laySeparator.setMinimumHeight(SEPARATOR_SIZE);
		laySeparator.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.border6_dark_blue));
		
		final LinearLayout fileLayout = new LinearLayout(this.activity);
		fileLayout.setOrientation(LinearLayout.HORIZONTAL);
		final TextView fileNameView=new TextView(this.activity);
		// Empty view that later gets zero height and weight 1, taking the free width so the size
		// label and checkbox sit at the right edge.
		TextView fileName2 = new TextView(this.activity);
		final CheckBox check = new CheckBox(this.activity);
		
		if(styleDark==true)																	fileLayout.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.selectorfile));
		else																						fileLayout.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.selector_file_white));
		
		// Stays the full string if the try block below fails before stripping the ":length"
		// suffix.
		String fileName=name;
		check.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(check.isChecked()==true){
					fileNameView.setTextColor(Color.parseColor("#BCFCFF"));
					// The key is read at click time from the label text, so it matches the key
					// checked when the row is rebuilt.
					listFilesEncode.add(SDCARD_PATH+"/"+fileNameView.getText());
					fileLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selected_file_to_encode));
				}else{
					fileNameView.setTextColor(Color.parseColor("#646d77"));
					listFilesEncode.remove(SDCARD_PATH+"/"+fileNameView.getText());
					if(styleDark==true)																		fileLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorfile));
					else																								fileLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_file_white));
				}
					
			}});
		TextView fileSize=new TextView(this.activity);
		fileSize.setPadding(0, 0, 0, 0);
		if(styleDark==true)	fileSize.setTextColor(Color.parseColor("#BCFCFF"));
		else									fileSize.setTextColor(Color.parseColor("#646d77"));
		
		fileSize.setBackgroundColor(Color.parseColor("#00000000"));
		/**
		 * 
		 * Add the size of the file, we search ":" because the file have the next format filename+":"+filelength
		 * example:   Programming music.3gp:3200
		 */
		try{
			
			// Space kept for the size label and checkbox scales with density, e.g. density 2
			// reserves 150 + 180 px, so on a 1080 px screen the name gets 1080 - SIZE_ICON - 330
			// px.
			Float padding=getDensityScreen()*75;
			Float bottom=getDensityScreen()*90;
		
			
			fileNameView.setWidth(getWidhtResolution()-SIZE_ICON -padding.intValue()-bottom.intValue());
			
			String un="Mb";
			// With no ":", indexOf gives -1 and the whole name is parsed; the number fails to
			// parse, the catch swallows it, and the size label stays empty.
			Double size=new Double(name.substring(name.indexOf(":")+1));

			// Decimal units, e.g. 3200 becomes 3.2 and prints "3.2Kb", 2500000 prints "2.5Mb", 800
			// prints "800.0B"; "%.1f" uses the default locale, so the decimal mark can be a comma.
			if(size>1000000){
				size=size/1000000;
				un="Mb";
			}else if(size>1000){
				size=size/1000;
				un="Kb";
			}else{
				un="B";
			}
			fileSize.setText(String.format("%.1f", size) +un);
			fileSize.setTextSize(10);
			fileName=name.substring(0,name.indexOf(":"));
			
			fileNameView.setText(fileName);
		}catch (Exception e) {
		}
		
		fileNameView.setPadding(20, 0, 0, 0);
	
		Float sizeIcon=60f*getDensityScreen();
		ImageButton icon=new ImageButton(this.activity);
		
		LinearLayout	linearIcon		=new LinearLayout(this.activity);
		
		ViewGroup.LayoutParams linearIconParameters	=		new ViewGroup.LayoutParams(this.activity.linearFiles.getLayoutParams());
		linearIconParameters.height=SIZE_ICON;
		linearIconParameters.width=SIZE_ICON;
		icon.setMaxHeight(SIZE_ICON);	icon.setMinimumHeight(SIZE_ICON);
		icon.setMaxWidth(SIZE_ICON);		icon.setMinimumWidth(SIZE_ICON);
		linearIcon.setLayoutParams(linearIconParameters);
		
		linearIcon.addView(icon);
		
		/**
		 * Drawable icons
		 * Change the background icon of File for a better usability
		 */
		icon.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.datapic2));
		// Lower-casing makes the extension checks case-insensitive; datapic2, set just above,
		// stays when no extension matches.
		applyFileIcon(fileName.toLowerCase(), icon);
	
		icon.setMinimumWidth(SIZE_ICON);	icon.setMinimumHeight(SIZE_ICON);
		

		
		if(styleDark==true)																	fileNameView.setTextColor(Color.parseColor("#BCFCFF"));
		else																						fileNameView.setTextColor(Color.parseColor("#646d77"));
		
		fileNameView.setText(fileName);
		
		
		
		
		// Clicking anywhere on the row toggles the checkbox and the list entry; setChecked does
		// not fire the checkbox's own click listener, so the path is added only once.
		fileLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					if(!check.isChecked()){
						check.setChecked(true);
						fileNameView.setTextColor(Color.parseColor("#BCFCFF"));
						listFilesEncode.add(SDCARD_PATH+"/"+fileNameView.getText());
						fileLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selected_file_to_encode));
					}
					else{
						check.setChecked(false);
						listFilesEncode.remove(SDCARD_PATH+"/"+fileNameView.getText());
						if(styleDark==true){
						
							fileLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorfile));
						}
						else{
														fileNameView.setTextColor(Color.parseColor("#646d77"));
							fileLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_file_white));
						}
					}
			}});
		fileLayout.addView(linearIcon);
		fileLayout.addView(fileNameView);
		fileLayout.addView(fileName2);
		
		fileLayout.addView(fileSize);
		
		fileLayout.addView(check);
		
		this.activity.linearFiles.addView(fileLayout);
		
		this.activity.linearFiles.addView(laySeparator);

		// Read only after addView, because adding to a LinearLayout gives the child
		// LinearLayout.LayoutParams, which this cast needs.
		LinearLayout.LayoutParams par=(LinearLayout.LayoutParams)fileName2.getLayoutParams();
		par.height=0;
		par.weight=1;
		fileName2.setLayoutParams(par);
		/**
		 * after the initialization of the fileSystem we check if the
		 * file was selected by the user and we mark it as selected
		 */
		String f=SDCARD_PATH+"/"+fileName;
		// Restores the checked state when the list is rebuilt, for example after navigating away
		// and back, since the rows are recreated but listFilesEncode persists.
		if(listFilesEncode.contains(f)){
			check.setChecked(true);
			
			fileLayout.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.border_part1));
		}

	}
	
	/**
	 * Uses substring matching on the whole name, and the audio test runs after the video test, so
	 * a name matching both, such as "a.mp4.mp3", ends with the audio icon.
	 */
	private void applyFileIcon(String name, ImageButton icon){
		/**
		 * Choose the file icon to use depending on the file extension
		 */
		if(name.contains(".avi")||name.contains(".mp4")||name.contains(".mpg")||name.contains(".mov")

				||name.contains(".3gp")||name.contains(".3gpp")||name.contains(".m4v")||name.contains(".wmv")||name.contains(".flv")

		){
			if(styleDark==true)
				icon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.videopic2));
			else
				icon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.video_white));
		}
		
		/**
		 * Audio formats
		 */
		if(name.contains(".wav")||name.contains(".aif")||name.contains(".mp3")||name.contains(".pcm")

				||name.contains(".raw")||name.contains(".mp2")||name.contains(".raw")||name.contains(".aac")

				||name.contains(".m4a")||name.contains(".ogg")||name.contains(".au")||name.contains(".flac")

				||name.contains(".m4b")||name.contains(".opus")||name.contains(".oga")||name.contains(".ra")

				||name.contains(".rm")||name.contains(".tta")||name.contains(".voc")||name.contains(".webm")

				||name.contains(".wv") ||name.contains(".wma")
	
		){
			if(styleDark==true)
				icon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.audiopic2));
			else
				icon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.audio_white));
		}
	}
	
	/**
	 * Precedence is internal mount point, then external, then any existing non-empty SDCARD_PATH,
	 * then "/sdcard"; an empty string counts as not found.
	 */
	public void configureStoragePaths() {
		/** If no storage path was found we set SDCARD_PATH to /sdcard **/
		if (INTERNAL_SDCARD_PATH != null && !INTERNAL_SDCARD_PATH.equals(""))
			SDCARD_PATH = INTERNAL_SDCARD_PATH;
		else if (EXTERNAL_SDCARD_PATH != null && !EXTERNAL_SDCARD_PATH.equals(""))
			SDCARD_PATH = EXTERNAL_SDCARD_PATH;
		else if (SDCARD_PATH == null || SDCARD_PATH.equals(""))
      SDCARD_PATH = "/sdcard";
	}
	
	/**
	 * Display scale factor, e.g. 2.0 means 2 px per dp; callers multiply dp amounts by it.
	 */
	public Float getDensityScreen(){
		DisplayMetrics metrics = new DisplayMetrics();
	  	this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	  	return metrics.density;
	}
	
	/**
	 * System.getenv returns null for an unset variable, so SDCARDS can receive null entries.
	 */
	public void getEnvironmentVariable(){
		String ext=System.getenv("EXTERNAL_STORAGE");
		String sec=System.getenv("SECONDARY_STORAGE");
		SDCARDS.add(ext);
		SDCARDS.add(sec);
	}
	
	/**
	 * Screen width in pixels from the default display, used to size the file-name column.
	 */
	public int getWidhtResolution(){
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * Moves up one level, e.g. "/storage/emulated/0/Music" to "/storage/emulated/0", and arms the
	 * activity's double-back-to-exit flag.
	 */
	public void goPreviousFolder(){
		
		/**
		 * Exe to take the previous folder.
		 */
		String path=SDCARD_PATH.substring(0, SDCARD_PATH.lastIndexOf("/"));
	    File directory = new File(path);
	    File[] files = directory.listFiles();
	    // listFiles returns null when the parent does not exist or cannot be read, in which case
	    // the path and list stay unchanged.
	    if(!(files==null)){
	    	SDCARD_PATH=SDCARD_PATH.substring(0, SDCARD_PATH.lastIndexOf("/"));
	    	Log.d("Amp3extract------->","SDCARD_PATH: "+SDCARD_PATH);
	    	SCROLL_X=SCROLL_X_UP_FOLDER;
	    	SCROLL_Y=SCROLL_Y_UP_FOLDER;
	    	activity.initFileSystem(SDCARD_PATH);
	    }
	    
			// Runs whether or not the folder changed; the flag is cleared after 2000 ms, so a
			// second back press must come within that window.
			activity.doubleBackToExitPressedOnce = true;
		    Toast.makeText(activity, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
		    new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	activity.doubleBackToExitPressedOnce=false;
		        }

		    }, 2000);
	}
	
	/**
	 * Strips the app-specific suffix to get the storage root, e.g.
	 * "/storage/emulated/0/Android/data/x/files" becomes "/storage/emulated/0"; with no "Android",
	 * substring throws and "" is returned.
	 */
	public String parseStorageFromExternalFilesDirs(String path){
		String parsed="";
		try{
			parsed=path.substring(0, path.indexOf("Android")-1);
		}catch (Exception e) {
		}
		
		return parsed;
	}
	
	
	/**
	 * Get the path inside external storage
	 */
	public String getExternalMountPoint() {
		// Any exception, including reading dirs[1] when the array is short, leaves this as "".
		String extraExternal="";
		String parsed="";
		try{
			
			File[] dirs = ContextCompat.getExternalFilesDirs(this.activity, null);
			// Index 1 of getExternalFilesDirs is the secondary storage when present, index 0 the
			// primary.
			if(dirs.length>=2){
					parsed = parseStorageFromExternalFilesDirs(dirs[1].getAbsolutePath());//EXTERNAL
					File f = Environment.getExternalStorageDirectory();
					// If the secondary root equals the primary storage directory, the parsed value
					// is recomputed from the same dirs[1] and so stays the same.
					if(f.getAbsolutePath().equals(parsed)){
						if(Environment.isExternalStorageRemovable()){
							if(dirs.length>=2){
								parsed = parseStorageFromExternalFilesDirs(dirs[1].getAbsolutePath());//EXTERNAL
								if(parsed==null)
									parsed="";
							}else
								parsed="";
						}
						
					}else{
						// A removable primary storage is treated as the external one, so its root
						// from dirs[0] is used instead.
						if(Environment.isExternalStorageRemovable()){
							parsed = parseStorageFromExternalFilesDirs(dirs[0].getAbsolutePath());//EXTERNAL
							if(parsed==null)
									parsed="";
						}
						
					}
				}
			// With a single storage that is removable and matches the primary directory, that root
			// is returned directly.
			if( (dirs.length==1||dirs[1]==null) && Environment.isExternalStorageRemovable()){
					File f = Environment.getExternalStorageDirectory();
					
						String p=parseStorageFromExternalFilesDirs(dirs[0].getAbsolutePath());
						if(f.getAbsolutePath().equals(p)){
							return p;
						}
				}
			extraExternal=parsed;
		}catch (Exception e) {
		}
	
		return extraExternal;
	}
	
	/**
	 * Get the path inside internal storage
	 */
	public String getInternalMountPoint() {
		// Returns "" on any failure; exceptions are logged under "ThreadStorage" rather than
		// thrown.
		String extraExternal="";
		String parsed="";
	
			try{
				File[] dirs = ContextCompat.getExternalFilesDirs(this.activity, null);
				
				// Starts from the primary root and switches to dirs[1] when the primary turns out
				// to be removable.
				if(dirs.length!=0){
					parsed =parseStorageFromExternalFilesDirs(dirs[0].getAbsolutePath());//INTERNAL
					File f = Environment.getExternalStorageDirectory();
					// Matching and removable: the primary is external, so the second storage, if
					// any, is taken as internal, otherwise "".
					if(f.getAbsolutePath().equals(parsed)){
						if(Environment.isExternalStorageRemovable()){
							//INTERNAL STORAGE IS EXTERNAL
							if(dirs.length>=2){
								parsed = parseStorageFromExternalFilesDirs(dirs[1].getAbsolutePath());//INTERNAL
								if(parsed==null)
									parsed="";
							}
							else
								parsed="";
						}
						
					}else{
						// Not matching: dirs[1] is used when the primary is removable, otherwise
						// the result is "".
						if(Environment.isExternalStorageRemovable()){
							parsed = parseStorageFromExternalFilesDirs(dirs[1].getAbsolutePath());//INTERNAL
							if(parsed==null)
									parsed="";
							}
						else
							parsed="";
					}
				}
			
			
				// With only a removable primary storage matching dirs[0], no internal storage
				// exists and "" is returned.
				if( (dirs.length==1||dirs[1]==null) && Environment.isExternalStorageRemovable()){
					File f = Environment.getExternalStorageDirectory();
					
						
						String p=parseStorageFromExternalFilesDirs(dirs[0].getAbsolutePath());
						if(f.getAbsolutePath().equals(p)){
							return extraExternal;
						}
				}
				// Reached only when the single-storage case above did not return, so the branch
				// result from dirs is used.
				extraExternal=parsed;
			
			}catch (Exception e) {
				Log.d("ThreadStorage",""+e);
			}
			
		
		return extraExternal;
	}
}

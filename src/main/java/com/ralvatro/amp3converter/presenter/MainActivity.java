/*
 * Hosts the converter's two-tab screen: a file browser for choosing audio and a settings tab for
 * quality, output folder and light or dark style. onCreate builds everything in a fixed order
 * (ads, configuration, views, preferences, style, tabs), and onResume reads the preferences again
 * and reapplies the style. Folder listings run on a ThreadFileList that posts rows back through
 * listFilesHandler, and encoding reports come in through encodeHandler. Both handlers are created
 * with the no-argument Handler constructor on the main thread, so their code may touch views.
 * Shared state lives in static lists and in Globals, which the style and preference code both read
 * and write.
 */
package com.ralvatro.amp3converter.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.adv.AdvAdmob;
import com.ralvatro.amp3converter.adv.AdvShow;
import com.ralvatro.amp3converter.adv.AdvUnity;
import com.ralvatro.amp3converter.adv.WaterfallAdmob;
import com.ralvatro.amp3converter.adv.WaterfallUnity;
import com.ralvatro.amp3converter.business.FileSystem;
import com.ralvatro.amp3converter.business.RequestPermissionMarshMallow;
import com.ralvatro.amp3converter.business.ThreadFileList;
import com.ralvatro.amp3converter.business.ThreadValidate;
import com.ralvatro.amp3converter.utils.Constants;
import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.utils.Utils;
import com.ralvatro.amp3converter.view.AShareDialog;
import com.ralvatro.amp3converter.view.DialogEncode;
import com.ralvatro.amp3converter.view.DialogSelectStyle;
import com.ralvatro.amp3converter.view.Dialogs;
import com.ralvatro.amp3converter.view.Player;
import com.ralvatro.amp3converter.view.ProgressBarCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main Activity with the tabs
 *
 */
public class MainActivity extends AppCompatActivity {

    public boolean doubleBackToExitPressedOnce = false;

    /**
     * Set by exitApp just before finish().
     */
    public Boolean REAL_EXIT_DOIT = false;

    public FileSystem fileSystem;

    /**
     * Created again in initConfig on every onCreate; being static, they are reachable through the
     * class rather than through this instance.
     */
    public static List listFilesError;
    public static List listFilesSucces;

    public  ProgressDialog progressBarCopyFiles;

    /**
     * The only listing thread whose messages listFilesHandler accepts. initFileSystem nulls it
     * before listing, and leaves it null when the folder gives nothing, so rows from an older
     * thread are refused.
     */
    ThreadFileList threadFilelist;

    public ScrollView scrollView;

    public LinearLayout linearFiles;

    public SharedPreferences mPrefs;

    public  TextView textViewFolderDestination;
    public  EditText editTextBitRateHi;
    public  EditText editTextBitRateLow;

    /**
     * Static queue of files picked for encoding. onClickPlay plays its first entry, and
     * HANDLE_FINALIZE empties it.
     */
    public static List listFilesEncode;

    public static Animation animationButtonConvertMove;

    public  static ImageButton iconAdvertissing;
    public static TextView textViewBodyNative;
    public static TextView textViewTitleNative;

    public Bitmap bitmapImageAdNative;

    /**
     * Tree chosen through the system folder picker in onActivityResult; set back to null after a
     * pick with request code 3.
     */
    public DocumentFile pickedDir = null;

    public TextView textViewPrivacyPolicy;

    /**
     * Set in onStart from the "isFirstRun" preference and forced back to false in onResume, so it
     * is true only between onStart and onResume of a first start.
     */
    public static Boolean IS_FIRST_RUN = true;
    public static long timeLastInterstitial = 0;
    /**
     * Cleared in onPause and set again at the end of onResume. onResume logs it before setting it,
     * so the log shows false for any resume that follows a pause.
     */
    public static Boolean FIRST_RESUME = true;

    public  WaterfallAdmob waterfallAdmob;
    public WaterfallUnity waterfallUnity;

    public AdvAdmob advAdmob ;
    AdvUnity advUnity ;
    public AdvShow advShow ;

    public LinearLayout adContainerMain;
    public LinearLayout adContainerSettings;

    Utils utils;

    public CheckBox checkBoxHi;
    public CheckBox checkBoxLow;

    //TAB 2
    RelativeLayout rootLayout;
    Settings settings;
    TextView qualityTitle;
    TextView vbrHiText;
    EditText bitrateHiInput;
    TextView vbrLowText;
    EditText bitrateLowInput;
    TextView privacyTitle;
    TextView sdcardPathText;
    Button convertButton;
    Button beforeButton;
    Button playButton;
    RelativeLayout pathLayout;
    ArrayAdapter sdcardAdapter;

    LinearLayout settingsLayout;
    LinearLayout hiQualityLayout;
    LinearLayout lowQualityLayout;
    LinearLayout styleLayout;

    LinearLayout policyLayout;

    RelativeLayout buttonsLayout;
    Spinner sdcardSpinner;


    /**
     * Last result of File.listFiles in initFileSystem. The spinner reads it right after listing
     * the external card to decide whether to open the folder picker.
     */
    File[] sdcardFiles;


    /** Method that style the tabs.
     */
    private void styleTabs() {
        // Each tab gets a touch listener that runs before the TabHost handles the touch. It saves
        // preferences and, in the light style only, paints the touched tab emerald and the other
        // one white. Returning false leaves the touch unconsumed, so the TabHost still switches
        // tabs. In the dark style the listeners only save preferences.
        final TabHost tabHost = (TabHost) findViewById(R.id.tabHost);

        tabHost.getTabWidget().getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Utils.savePreferences();
                TextView tv1 = (TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title);
                View tabLayout1 = tabHost.getTabWidget().getChildAt(0);
                if (!Globals.styleDark) {
                    tv1.setTextColor(Color.parseColor("#646d77"));
                    tabLayout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_emerald));
                }


                TextView tv2 = (TextView) tabHost.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title);
                View tabLayout2 = tabHost.getTabWidget().getChildAt(1);
                if (!Globals.styleDark) {
                    tv2.setTextColor(Color.parseColor("#646d77"));
                    tabLayout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
                }


                return false;
            }
        });

        tabHost.getTabWidget().getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Utils.savePreferences();
                TextView tv1 = (TextView) tabHost.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title);
                View tabLayout1 = tabHost.getTabWidget().getChildAt(1);
                if (!Globals.styleDark) {
                    tv1.setTextColor(Color.parseColor("#646d77"));
                    tabLayout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_emerald));
                }

                TextView tv2 = (TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title);
                View tabLayout2 = tabHost.getTabWidget().getChildAt(0);
                if (!Globals.styleDark) {
                    tv2.setTextColor(Color.parseColor("#646d77"));
                    tabLayout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
                }


                return false;
            }
        });

        // Every tab gets a margin of 10 on all sides. The first pass stores each tab's stock
        // background and text color in the two-slot arrays, one slot per tab made by createTabs,
        // so a later switch to dark can put them back. In light, every tab is painted white, which
        // is why onCreate follows with styleFirstTab to mark the first one.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {

            View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            params.rightMargin = 10;
            params.leftMargin = 10;
            params.topMargin = 10;
            params.bottomMargin = 10;
            TextView tv = (TextView) tabView.findViewById(android.R.id.title);
            View tabLayout = tabHost.getTabWidget().getChildAt(i);
            if (originalBackgrounds[i] == null) {
                originalBackgrounds[i] = tabLayout.getBackground();
                originalTextColors[i] = tv.getCurrentTextColor();
            }
            if (Globals.styleDark) {
                tv.setTextColor(originalTextColors[i]);
                tabLayout.setBackgroundDrawable(originalBackgrounds[i]);

            } else {
                tv.setTextColor(Color.parseColor("#646d77"));
                tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            }

        }

    }


    @SuppressLint("HandlerLeak")
    public Handler encodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Bundle.getInt returns 0 for a missing key, so a message without "encode_mp3_int",
            // such as ThreadFfmpeg's progress text, falls into the no-op HANDLE_ENCODE_PROGRESS.
            int eventType = msg.getData().getInt("encode_mp3_int");
            switch (eventType) {

                // The current SDCARD_PATH is listed again so that new output files appear. The
                // finished dialog, free rotation, an emptied encode queue and the stop flag for
                // the custom progress bar follow.
                case Constants.HANDLE_FINALIZE:
                    Log.d("Encoder", "Encoder finished.");

                    initFileSystem(fileSystem.SDCARD_PATH);

                    Dialogs dialogResult = new Dialogs(MainActivity.this);
                    dialogResult.createDialogEncodeFinished(encodeHandler);
                    try {
                        // The orientation call is wrapped so that an exception from it cannot skip
                        // the queue clearing and the progress-bar stop below.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    } catch (Exception e) {
                    }
                    listFilesEncode.clear();

                    ProgressBarCustom.THREAD_STOP_PROG_BAR = true;

                    break;

                // COPYFILE and FINISH_COPYFILE pair up around a copy to the external card: the
                // first shows the shared progressBarCopyFiles, and the second dismisses it.
                case Constants.HANDLE_ENCODE_COPYFILE:

                    progressBarCopyFiles.setMessage("Copying audio to external sdcard, please wait...");
                    progressBarCopyFiles.show();


                    break;
                case Constants.HANDLE_ENCODE_FINISH_COPYFILE:

                    progressBarCopyFiles.dismiss();
                    break;

                case Constants.HANDLE_ENCODE_PROGRESS:

                    break;

                // Stops the progress bar and shows the unsupported-file dialog. Unlike
                // HANDLE_FINALIZE, it neither lists the folder again nor clears the encode queue.
                case Constants.HANDLE_ENCODE_ERROR_FILE_NOT_SUPPORTED:
                    ProgressBarCustom.THREAD_STOP_PROG_BAR = true;
                    Dialogs dialogResult2 = new Dialogs(MainActivity.this);
                    dialogResult2.createDialogFileNotSupported();
                    try {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    } catch (Exception e) {
                    }
                    break;

            }

        }


    };

    @SuppressLint("HandlerLeak")
    public Handler listFilesHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Rows of an earlier listing, whose folder is no longer shown, are dropped.
            if (msg.obj != threadFilelist) {
                return;
            }
            // One message may carry a file row, a folder row, the finish marker or several of
            // them; each key that is present is handled in turn, in this order.
            String file_str = msg.getData().getString("file_list_file_str");
            if (file_str != null) {
                fileSystem.addFileToLayout(file_str);
            }

            String dir_str = msg.getData().getString("file_list_dir_str");
            if (dir_str != null) {
                fileSystem.addFolderToLayout(dir_str);
            }

            String finalize_str = msg.getData().getString("file_list_finalize_str");
            if (finalize_str != null) {

                // The scroll waits for the finish marker because rows must already be in the
                // layout before the view can reach an offset inside them. ScrollView clamps
                // offsets beyond its content.
                scrollView.scrollTo(fileSystem.SCROLL_X, fileSystem.SCROLL_Y);


            }

        }

    };

    private Drawable[] originalBackgrounds = new Drawable[2];
    private int[] originalTextColors = new int[2];




    public boolean interstitialLaunched = false;


    /**
     * Shows the native ad icon once it has been loaded.
     */
    private Handler iconLoadedHandler = new Handler() {
        public void handleMessage(Message msg) {

            try {

                // Bundle.getInt gives 0 for a missing key as well, so any message sent here swaps
                // the title and body text for the icon, as long as bitmapImageAdNative is set.
                // When the bitmap is null, nothing changes. Exceptions are swallowed.
                int end = msg.getData().getInt("icon_native_loaded");


                if (end == 0) {

                    if (bitmapImageAdNative != null) {
                        textViewBodyNative.setText("");
                        textViewTitleNative.setText("");
                        textViewTitleNative.setVisibility(View.GONE);
                        iconAdvertissing.setImageBitmap(bitmapImageAdNative);
                        textViewBodyNative.setTextSize(15);
                        textViewBodyNative.setTextColor(Color.WHITE);

                    }
                    return;
                }


            } catch (Exception e) {

            }
        }

    };

    /**
     * Return the path in the high of the phone where are the busybox libs that are needed to convert
     */
    private String getNativeLibraryPath() {
        // Walks the installed applications until it meets this app's own package, then returns its
        // nativeLibraryDir with a trailing slash so callers can append a file name such as
        // libffmpeg.so. It returns null when no entry matches.
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(getPackageName())) {
                return packageInfo.nativeLibraryDir + "/";
            }

        }

        return null;
    }

    /**
     * Initialize the next objects: Admobs,Unity,Interstitials,Waterfall,Banners.
     */
    private void initAds() {


        // The two banner containers are looked up before any ad object is built, so they are in
        // place before banners are requested.
        adContainerMain = (LinearLayout) findViewById(R.id.adContainerMain);
        adContainerSettings = (LinearLayout) findViewById(R.id.adContainerSettings);

        advUnity = new AdvUnity(this);
        advUnity.init();
        advUnity.showBannerMain();
        advUnity.showBannerSettings();

        waterfallAdmob = new WaterfallAdmob(this);
        waterfallUnity = new WaterfallUnity(this);


        advAdmob = new AdvAdmob(this);
        advShow = new AdvShow(this);


    }

    /**
     * Initialize the binary paths, the file lists, the file system, the settings and the preferences.
     */
    private void initConfig() {

        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Utils.getResolutionType(this);

        utils = new Utils(this);

        // These first values stay only if the try block below throws before replacing them.
        // Otherwise the library directory becomes filesDir plus "/lib", and each binary path
        // becomes nativeLibraryDir plus "/" plus its .so name, for example
        // nativeLibraryDir/libffmpeg.so.
        Globals.LD_LIBARY_PATH = getFilesDir().getAbsolutePath();
        Globals.FFMPEG_BINARY = getFilesDir() + "/ffmpeg";
        try {
            Globals.LD_LIBARY_PATH = getFilesDir().getAbsolutePath() + "/lib";
            // getNativeLibraryPath runs once per binary, and each call scans the installed
            // applications again.
            Globals.FFMPEG_BINARY = getNativeLibraryPath() + "libffmpeg.so";
            Globals.BUSYBOX_BINARY = getNativeLibraryPath() + "libbusybox.so";
            Globals.PIDOF_BINARY = getNativeLibraryPath() + "libpidof.so";
            Globals.KILLALL_BINARY = getNativeLibraryPath() + "libkillall.so";
            Globals.KILL_BINARY = getNativeLibraryPath() + "libkill.so";
        } catch (Exception e) {

        }


        // Lists for manage the files
        listFilesEncode = new ArrayList();
        listFilesError = new ArrayList();
        listFilesSucces = new ArrayList();
        fileSystem = new FileSystem(this);


        // Both mount points are resolved before configureStoragePaths runs, and Settings is built
        // only after fileSystem exists.
        fileSystem.INTERNAL_SDCARD_PATH = fileSystem.getInternalMountPoint();
        fileSystem.EXTERNAL_SDCARD_PATH = fileSystem.getExternalMountPoint();


        fileSystem.configureStoragePaths();
        settings = new Settings(this);


        progressBarCopyFiles = new ProgressDialog(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);


    }

    /**
     * Init the views in the tabs in xml by their code.
     */
    private void initViews() {


        // The two entries are matched by position against Constants.SDCARD_INTERNAL and
        // Constants.SDCARD_EXTERNAL in the listener below.
        sdcardAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                new String[]{"Sd Int", "Sd Ext"});

        sdcardSpinner = (Spinner) findViewById(R.id.spinnerSdcards);


        sdcardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sdcardSpinner.setAdapter(sdcardAdapter);

        // A Spinner also reports its starting selection once it is laid out, so this listener
        // produces the first listing as well as later ones.
        sdcardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                // getChildAt returns null when no child sits at that index, so the recoloring is
                // skipped in that case.
                TextView textView = (TextView) arg0.getChildAt(position);
                if (textView != null) {
                    textView.setTextColor(Color.parseColor("#646b99"));
                }

                if (position == Constants.SDCARD_INTERNAL) {
                    fileSystem.SDCARD_PATH = fileSystem.INTERNAL_SDCARD_PATH;
                    initFileSystem(fileSystem.SDCARD_PATH);
                }
                // The external card is listed first so that sdcardFiles reflects it. A null or
                // empty result then opens the system folder picker with request code 3, which
                // onActivityResult answers by listing the chosen folder.
                if (position == Constants.SDCARD_EXTERNAL) {
                    fileSystem.SDCARD_PATH = fileSystem.EXTERNAL_SDCARD_PATH;

                    initFileSystem(fileSystem.SDCARD_PATH);

                    if (sdcardFiles == null || sdcardFiles.length==0){
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, 3);
                    }
                }


            }


            @Override
            public void onNothingSelected(AdapterView<?> arg) {
            }
        });


        linearFiles = (LinearLayout) findViewById(R.id.LinearLayoutFileSystem);
        scrollView = (ScrollView) findViewById(R.id.ScrollViewFileSystem);

        sdcardPathText = (TextView) findViewById(R.id.textViewSdcardPath);

        convertButton = (Button) findViewById(R.id.buttonConvert);
        beforeButton = (Button) findViewById(R.id.buttonBefore);
        playButton = (Button) findViewById(R.id.buttonPlay);

        checkBoxHi = (CheckBox) findViewById(R.id.checkBoxHi);
        checkBoxLow = (CheckBox) findViewById(R.id.checkBoxLow);


        LinearLayout linearLayoutHi = (LinearLayout) findViewById(R.id.linearLayoutHi);
        LinearLayout linearLayoutLow = (LinearLayout) findViewById(R.id.linearLayoutLow);


        editTextBitRateHi = (EditText) findViewById(R.id.editTextBitrateHi);
        editTextBitRateLow = (EditText) findViewById(R.id.editTextBitrateLow);


        pathLayout = (RelativeLayout) findViewById(R.id.linearlayoutPath);


        // A failure to set the orientation is ignored so that the rest of the view setup still
        // runs.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } catch (Exception e) {

        }

        textViewPrivacyPolicy = (TextView) findViewById(R.id.textViewPrivacyPolicy);
        textViewPrivacyPolicy.setText(Constants.MSG_POLICY);


        animationButtonConvertMove = AnimationTools.makeAnimationScaleDownInfinite(this);

        AnimationTools.makeAnimationButtonsBounceStartFromRight(convertButton, 200, 0);
        AnimationTools.makeAnimationButtonsBounceStartFromLeft(playButton);

        buttonsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutButtons);
        settingsLayout = (LinearLayout) findViewById(R.id.linearLayoutSettings);
        hiQualityLayout = (LinearLayout) findViewById(R.id.linearLayoutHiQuality);
        lowQualityLayout = (LinearLayout) findViewById(R.id.linearLayoutLowQuality);
        styleLayout = (LinearLayout) findViewById(R.id.linearLayoutSettingsStylle);
        policyLayout = (LinearLayout) findViewById(R.id.linearLayoutPolicy);


        qualityTitle = (TextView) findViewById(R.id.textViewQualityTitle);
        vbrHiText = (TextView) findViewById(R.id.textViewVbrHi);
        // bitrateHiInput and bitrateLowInput point at the same views as editTextBitRateHi and
        // editTextBitRateLow; applyStyle colors them through these names.
        bitrateHiInput = (EditText) findViewById(R.id.editTextBitrateHi);
        vbrLowText = (TextView) findViewById(R.id.textViewVbrLow);
        bitrateLowInput = (EditText) findViewById(R.id.editTextBitrateLow);
        privacyTitle = (TextView) findViewById(R.id.textViewPrivacyTitle);
        rootLayout =(RelativeLayout)findViewById(R.id.relativeLayoutRoot);


    }

    /**
     * Runtime permissions exist only from Marshmallow on, so earlier versions skip the request.
     * The user's answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RequestPermissionMarshMallow requestPermissionMarshMallow = new RequestPermissionMarshMallow(this);
            if (!requestPermissionMarshMallow.isReadStorageAllowed()) {
                requestPermissionMarshMallow.requestStoragePermission();
            }
        }
    }


    /**
     * Marks the first tab in the light style after styleTabs has painted every tab white. In dark
     * it leaves the tab as styleTabs restored it.
     */
    private void styleFirstTab() {
        TabHost myTabhost = (TabHost) findViewById(R.id.tabHost);

        TextView tv = (TextView) myTabhost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title);
        View tabLayout = myTabhost.getTabWidget().getChildAt(0);
        if (!Globals.styleDark) {
            tv.setTextColor(Color.parseColor("#646d77"));
            tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_emerald));
        }
    }

    private void applyStyle() {

        Typeface fontComic = Typeface.createFromAsset(getAssets(),
                "fonts/mr_robot.ttf");


        RadioButton radioButtonStyle1;   //dark
        RadioButton radioButtonStyle2;   //white
        radioButtonStyle1 = (RadioButton) this.findViewById(R.id.radioButtonStyleDark);
        radioButtonStyle2 = (RadioButton) this.findViewById(R.id.radioButtonStyleWhite);

        // Only the exact value "white" selects the light style, and any other STYLE value selects
        // dark. Both flags and the matching radio button are set, because the branches below and
        // styleTabs read Globals.styleDark.
        if (Globals.STYLE.equals("white")) {
            Globals.styleDark = false;
            Globals.styleWhite = true;
            radioButtonStyle2.setChecked(true);
        } else {
            Globals.styleWhite = false;
            Globals.styleDark = true;
            radioButtonStyle1.setChecked(true);
        }


        TextView textViewStyle = (TextView) this.findViewById(R.id.textViewStyle);

        RadioButton radioButton1 = (RadioButton) this.findViewById(R.id.radioButtonStyleDark);
        RadioButton radioButton2 = (RadioButton) this.findViewById(R.id.radioButtonStyleWhite);

        LinearLayout tab1 = (LinearLayout) this.findViewById(R.id.tab1);
        LinearLayout tab2 = (LinearLayout) this.findViewById(R.id.tab2);

        RelativeLayout pathLayout = (RelativeLayout) this.findViewById(R.id.linearlayoutPath);
        ScrollView scrollViewFiles = (ScrollView) this.findViewById(R.id.ScrollViewFileSystem);
        ScrollView scrollViewSettings = (ScrollView) this.findViewById(R.id.scrollViewSettings);



        if (Globals.styleDark) {

            // A new dropdown resource affects only dropdown rows the adapter creates after this
            // call.
            sdcardAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);

            textViewStyle.setTextColor(Color.parseColor("#BCFCFF"));
            radioButton1.setTextColor(Color.parseColor("#BCFCFF"));
            radioButton2.setTextColor(Color.parseColor("#BCFCFF"));

            tab1.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_gradient_from_white_to_black));
            tab2.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

            scrollViewSettings.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            scrollViewFiles.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));


            pathLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            sdcardPathText.setTextColor(Color.parseColor("#BCFCFF"));


            buttonsLayout.setBackgroundDrawable(null);
            playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            convertButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            playButton.setTextColor(Color.parseColor("#BCFCFF"));
            convertButton.setTextColor(Color.parseColor("#BCFCFF"));

            //Settings
            settingsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            settingsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            hiQualityLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            lowQualityLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            styleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            policyLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialogstyledark));
            qualityTitle.setTextColor(Color.parseColor("#BCFCFF"));
            vbrHiText.setTextColor(Color.parseColor("#BCFCFF"));
            bitrateHiInput.setTextColor(Color.parseColor("#BCFCFF"));
            vbrLowText.setTextColor(Color.parseColor("#BCFCFF"));
            bitrateLowInput.setTextColor(Color.parseColor("#BCFCFF"));
            checkBoxHi.setTextColor(Color.parseColor("#BCFCFF"));
            checkBoxLow.setTextColor(Color.parseColor("#BCFCFF"));
            privacyTitle.setTextColor(Color.parseColor("#BCFCFF"));
            textViewPrivacyPolicy.setTextColor(Color.parseColor("#BCFCFF"));
            rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_root_dark));

        } else {
            sdcardAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_white);

            radioButton1.setTextColor(Color.parseColor("#646d77"));
            radioButton2.setTextColor(Color.parseColor("#646d77"));
            textViewStyle.setTextColor(Color.parseColor("#2F4F4F"));

            tab1.setBackgroundDrawable(null);
            tab2.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));

            scrollViewSettings.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            scrollViewFiles.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));


            pathLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            sdcardPathText.setTextColor(Color.parseColor("#2F4F4F"));

            playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            convertButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            playButton.setTextColor(Color.parseColor("#2F4F4F"));
            convertButton.setTextColor(Color.parseColor("#2F4F4F"));


            //Settings
            settingsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            hiQualityLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            lowQualityLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            styleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));
            policyLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_white));

            qualityTitle.setTextColor(Color.parseColor("#646d77"));
            vbrHiText.setTextColor(Color.parseColor("#646d77"));
            bitrateHiInput.setTextColor(Color.parseColor("#646d77"));
            vbrLowText.setTextColor(Color.parseColor("#646d77"));
            bitrateLowInput.setTextColor(Color.parseColor("#646d77"));
            checkBoxHi.setTextColor(Color.parseColor("#646d77"));
            checkBoxLow.setTextColor(Color.parseColor("#646d77"));
            privacyTitle.setTextColor(Color.parseColor("#646d77"));
            textViewPrivacyPolicy.setTextColor(Color.parseColor("#646d77"));
            rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_root_light));


        }


    }


    /**
     * These handlers have the public void, View-parameter signature that layout onClick attributes
     * require, and each one passes straight to Settings.
     */
    public void clickedCustomRadio(View view) {
        settings.clickedCustomRadio();
    }

    public void clickedDefaultRadioOutput(View view) {
        settings.clickedDefaultRadioOutput();
    }

    public void clickedHiQuality(View view) {
        settings.clickedHiQuality();
    }

    public void clickedLowQuality(View view) {
        settings.clickedLowQuality();
    }


    /**
     * Called from onResume after the preferences are read again, so the two quality checkboxes
     * follow Globals.HI_MODE and Globals.LOW_MODE.
     */
    public void configureObjects() {
        checkBoxHi.setChecked(Globals.HI_MODE);
        checkBoxLow.setChecked(Globals.LOW_MODE);
    }

    public void createTabs() {

        try {
            // Find the TabHost that will contain the Tabs
            TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
            // setup() must run before tabs are added to a TabHost found by id. The file browser
            // becomes index 0 and the settings index 1, the indexes that styleTabs and
            // styleFirstTab use.
            tabHost.setup();

            TabHost.TabSpec tab1 = tabHost.newTabSpec("mitab1");
            TabHost.TabSpec tab2 = tabHost.newTabSpec("mitab2");

            //Place the content and the Descriptions
            tab1.setContent(R.id.tab1);
            tab1.setIndicator(getResources().getString(R.string.choice_file));

            tab2.setContent(R.id.tab2);
            tab2.setIndicator(getResources().getString(R.string.action_settings));

            tabHost.addTab(tab1);
            tabHost.addTab(tab2);
        } catch (Exception e) {
            Log.e("----->>>ERROR GORDO", e.getMessage());
        }


    }

    /**
     * Raises the exit flag before finish(). onBackPressed never calls finish itself; it only shows
     * the exit dialog.
     */
    public void exitApp() {
        REAL_EXIT_DOIT = true;
        finish();
    }


    /**
     * Clears the list and drops the current listing thread first, so its late rows are refused.
     * The back button and path bar get fresh listeners on each call; both step up through
     * Utils.getPathBeforeLevel and list SDCARD_PATH again when it returns 1. File.listFiles gives
     * null for a path that is not a readable directory, and that case or an empty folder returns
     * with no thread and an empty list. Exceptions are logged and leave the list as far as it was
     * cleared.
     */
    public void initFileSystem(String path) {


        try {


            linearFiles.removeAllViews();
            threadFilelist = null;


            sdcardPathText.setText(path);
            sdcardPathText.setScrollContainer(true);
            sdcardPathText.setHorizontalScrollBarEnabled(true);

            beforeButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    int level = Utils.getPathBeforeLevel(MainActivity.this);
                    if (level == 1) {
                        initFileSystem(fileSystem.SDCARD_PATH);
                    }

                }
            });
            pathLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
                public void onClick(View v) {

                    int level = Utils.getPathBeforeLevel(MainActivity.this);
                    if (level == 1) {
                        initFileSystem(fileSystem.SDCARD_PATH);
                    }

                }
            });


            File f = new File(path);
            sdcardFiles = f.listFiles();

            if (sdcardFiles == null || sdcardFiles.length==0) {
                return;
            }



            // For example, a folder with three entries starts one ThreadFileList over those three
            // Files, and their rows come back through listFilesHandler.
            threadFilelist = new ThreadFileList(listFilesHandler, sdcardFiles);
            threadFilelist.start();


        } catch (Exception e) {
            Log.d("Amp3extract", "Exception:" + e.getMessage());
        }

    }

    /**
     * A cancelled or failed picker returns early and changes nothing. Code 2 records an output
     * folder: it keeps the tree in pickedDir, takes lasting read and write access and shows the
     * resolved path. Code 3 answers the spinner's picker: after taking access it lists the chosen
     * folder at once, then clears EXTERNAL_PATH_SELECTED and pickedDir, so that pick drives only
     * this one listing.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 2) {

            Uri treeUri = data.getData();

            pickedDir = DocumentFile.fromTreeUri(this, treeUri);

            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

            this.grantUriPermission(this.getPackageName(), treeUri, takeFlags);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // takePersistableUriPermission keeps the grant across restarts, provided the flags
                // passed are among those the picker granted.
                this.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                fileSystem.EXTERNAL_PATH_SELECTED = Utils.getExternalSdcardFolderFromSAF(treeUri.toString());
                textViewFolderDestination.setText("Destination folder: " + fileSystem.EXTERNAL_PATH_SELECTED);
            }

        } else if (requestCode == 3) {

            Uri treeUri = data.getData();

            pickedDir = DocumentFile.fromTreeUri(this, treeUri);


            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

            this.grantUriPermission(this.getPackageName(), treeUri, takeFlags);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                this.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                fileSystem.EXTERNAL_PATH_SELECTED = Utils.getExternalSdcardFolderFromSAF(treeUri.toString());
                initFileSystem(fileSystem.EXTERNAL_PATH_SELECTED);
                fileSystem.EXTERNAL_PATH_SELECTED = "";
            }
            pickedDir = null;
        }
    }


    /**
     * Show interstitial when back pressed.
     */
    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so back never closes the activity by itself; it shows
        // an interstitial and then the exit dialog.
        advShow.showInterstitial();

        Dialogs dialogResult = new Dialogs(this);
        dialogResult.createDialogExitApp();

    }


    /**
     * onClick button Convert.
     */
    public void onClickConvert(View view) {

        DialogEncode dialogEncode = new DialogEncode(this);
        dialogEncode.createDialogConvert();

    }

    /**
     * onClick button to enable the dark style.
     */
    public void onClickDarkStyle(View view) {
        // The flags and STYLE are set before applyStyle runs, because applyStyle derives the flags
        // again from STYLE. Saving follows so the choice persists, and the folder is listed again
        // so its rows are rebuilt after the change.
        Globals.styleWhite = false;
        Globals.styleDark = true;
        Globals.STYLE = "dark";

        applyStyle();


        Utils.savePreferences();


        styleTabs();


        initFileSystem(fileSystem.SDCARD_PATH);

    }

    /**
     * onClick button to listen the encoded music.
     */
    public void onClickPlay(View view) {
        // Only the first queued file is played. Because HANDLE_FINALIZE empties the queue,
        // pressing play after an encode finishes shows the prompt instead of the player.
        // Exceptions are swallowed.
        try {

            if (listFilesEncode == null || listFilesEncode.size() == 0) {
                Dialogs dialogResult = new Dialogs(this);
                dialogResult.createGeneriDialog("Select files to play please.");
            } else {
                String playerMedia_ = (String) listFilesEncode.get(0);
                Player player = new Player(this, playerMedia_);
                player.showPlayer(false);
            }


        } catch (Exception e) {

        }
    }


    /**
     * onClick button to enable the white style.
     */
    public void onClickWhiteStyle(View view) {
        // Same order as the dark handler. styleTabs runs here without styleFirstTab, so in light
        // both tabs stay white until one is touched.
        Globals.styleWhite = true;
        Globals.styleDark = false;
        Globals.STYLE = "white";

        applyStyle();

        Utils.savePreferences();


        styleTabs();


        initFileSystem(fileSystem.SDCARD_PATH);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ThreadValidate starts before super.onCreate and runs alongside the rest of the setup.
        // The order below matters: initConfig creates utils and fileSystem, initViews finds the
        // views that applyStyle colors, and createTabs must add both tabs before styleTabs and
        // styleFirstTab index them.
        ThreadValidate msg = new ThreadValidate(this);
        msg.start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintab);

        requestStoragePermission();

        initAds();
        initConfig();
        initViews();

        utils.getPreferences();

        applyStyle();


        //Create the 2 tabs, one for the file explorer (1) and other for settings (2).
        this.createTabs();

        //Apply the style to the tabs
        styleTabs();
        styleFirstTab();

        new AShareDialog(this, false).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onPause() {
        // Pairs with onResume, which logs this value before setting it back to true.
        FIRST_RESUME = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the storage request is handled. Once it is granted the list is rebuilt, because
            // the folder could not be read before.
            case Constants.REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initFileSystem(fileSystem.SDCARD_PATH);

                } else {
                    Toast.makeText(this, "Oops you just denied the permission, Amp3converter will not work.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {

        // Preferences are read again and the style is reapplied on every return to the foreground,
        // so settings changed while away take effect. The three flags are reset after the log
        // line, so the log prints their values from before this resume.
        utils.getPreferences();

        applyStyle();

        configureObjects();

        System.out.println("Ads-> FIRST_RESUME->" + FIRST_RESUME + " interstitialLaunched->" + interstitialLaunched);

        FIRST_RESUME = true;
        interstitialLaunched = false;
        IS_FIRST_RUN = false;
        super.onResume();
    }

    @Override
    public void onStart() {
        // This local settings hides the Settings field of the same name for the rest of the
        // method.
        SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        // The flag in "localPreferences" is written false on the first start, so later starts
        // never see true. The first start shows the policy notice, whose Close opens the style
        // chooser.
        if (settings.getBoolean("isFirstRun", true)) {
            IS_FIRST_RUN = true;
            settings.edit().putBoolean("isFirstRun", false).apply();
            new Dialogs(this).createPolicyDialog();
        } else {
            IS_FIRST_RUN = false;
        }

        // getIntent keeps returning the launching intent until setIntent replaces it. A data URI
        // from opening an audio file therefore offers an encode on this and on every later
        // onStart.
        Intent intent = getIntent();
        if (intent != null) {
            Log.d("MainActivity", "> Got intent : " + intent);
            Uri fileUri = intent.getData();
            if (fileUri != null) {
                Dialogs dialogs = new Dialogs(this);
                dialogs.createDialogEncodeFromExternalFileClicked(fileUri, intent);
            }
        }


        // Runs on every start while Globals.STYLE_DIALOG is the empty string. On a first start,
        // the policy dialog and this style chooser are both created in the same onStart.
        if(Globals.STYLE_DIALOG.equals("")){
            DialogSelectStyle dialogSelectStyle = new DialogSelectStyle(this);
            dialogSelectStyle.createDialogSetStyle();
        }




        super.onStart();
    }
}

/*
 * Handles clicks from MainActivity's settings controls. Each method updates the shared static
 * flags in Globals and then calls Utils.savePreferences. The two quality checkboxes are kept
 * exclusive by unchecking the other box in code, and HI_MODE and LOW_MODE are always set as
 * opposites.
 */
package com.ralvatro.amp3converter.presenter;

import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.utils.Utils;

public class Settings {

    MainActivity activity;
    Utils utils;

    public Settings(MainActivity activity) {
        this.activity = activity;
        this.utils = new Utils(activity);
    }

    //High Quality Settings
    public void clickedHiQuality() {
        // Only the other box is changed; the clicked box keeps the state the user gave it.
        activity.checkBoxLow.setChecked(false);
        Globals.HI_MODE = true;
        Globals.LOW_MODE = false;
        utils.savePreferences();
    }

    //Low Quality Settings
    public void clickedLowQuality() {
        activity.checkBoxHi.setChecked(false);
        Globals.HI_MODE = false;
        Globals.LOW_MODE = true;
        utils.savePreferences();
    }

    //Default Output Folder Settings
    public void clickedDefaultRadioOutput() {
        // Only the folder flag changes here, and the quality flags are left as they are.
        Globals.CUSTOM_FOLDER_MODE = false;
        utils.savePreferences();
    }

    //Custom Output Folder Settings
    public void clickedCustomRadio() {
        Globals.CUSTOM_FOLDER_MODE = true;
        utils.savePreferences();
    }

}

/*
 * Shows the light/dark style chooser. createDialogSetStyle first records that the chooser has been
 * shown, then wires each preview image and its checkbox to the same select method, so either one
 * picks a style. selectDarkStyle and selectLightStyle keep exactly one box checked, restyle the OK
 * button and the dialog window, and then call the activity's onClickDarkStyle or
 * onClickWhiteStyle. The window field is filled in onShow, which runs once the dialog is visible,
 * the only time its images and boxes can be clicked.
 */
package com.ralvatro.amp3converter.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.utils.Utils;

public class DialogSelectStyle {
    MainActivity activity;
    Utils utils;
    Button okButton;
    CheckBox lightCheckBox;
    CheckBox darkCheckBox;
    /**
     * Dialog window captured in onShow; both select methods change its background directly.
     */
    Window window;

    public DialogSelectStyle(MainActivity activity) {
        this.activity = activity;
    }

    public void createDialogSetStyle() {
        utils = new Utils(activity);
        // The flag is set and savePreferences is called before the dialog appears, so the chooser
        // counts as shown even if the user closes it without choosing.
        Globals.STYLE_DIALOG = "shown";
        Utils.savePreferences();
        final Dialog ringDialogStyle = new Dialog(activity);
        ringDialogStyle.setTitle("Choose Style");
        ringDialogStyle.setContentView(R.layout.choose_style);
        ringDialogStyle.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ImageView imageViewLight = (ImageView) ringDialogStyle.findViewById(R.id.imageViewLight);
        ImageView imageViewDark = (ImageView) ringDialogStyle.findViewById(R.id.imageViewDark);
        lightCheckBox = (CheckBox) ringDialogStyle.findViewById(R.id.checkBoxLight);
        darkCheckBox = (CheckBox) ringDialogStyle.findViewById(R.id.checkBoxDark);
        okButton = (Button) ringDialogStyle.findViewById(R.id.buttonOkStyle);

        imageViewLight.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {

                                                  selectLightStyle();
                                              }

                                          }
        );
        imageViewDark.setOnClickListener(new View.OnClickListener() {
                                             public void onClick(View v) {

                                                 selectDarkStyle();
                                             }

                                         }
        );


        // Clicking an already checked box unchecks it first; selectLightStyle then checks it
        // again, so one style always stays selected.
        lightCheckBox.setOnClickListener(new View.OnClickListener() {
                                             public void onClick(View v) {

                                                 selectLightStyle();
                                             }

                                         }
        );

        darkCheckBox.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {

                                                selectDarkStyle();
                                            }

                                        }
        );

        // OK only closes the dialog; the style was already applied on each selection.
        okButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {

                                            ringDialogStyle.dismiss();
                                        }

                                    }
        );

        ringDialogStyle.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                window = (((Dialog) dialog).getWindow());

                if (Globals.styleDark)
                    window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                else
                    window.setBackgroundDrawableResource(R.drawable.gradient_emerald);

            }
        });
        ringDialogStyle.show();

    }

    /**
     * Unchecks light first so the pair stays exclusive. It then styles the button and window for
     * dark before calling the activity's handler with a null view.
     */
    private void selectDarkStyle() {
        lightCheckBox.setChecked(false);
        darkCheckBox.setChecked(true);
        okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
        okButton.setTextColor(Color.parseColor("#BCFCFF"));
        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
        activity.onClickDarkStyle(null);
    }

    /**
     * Mirrors selectDarkStyle: emerald window and a white button with grey text, then
     * onClickWhiteStyle with a null view.
     */
    private void selectLightStyle() {
        darkCheckBox.setChecked(false);
        lightCheckBox.setChecked(true);
        window.setBackgroundDrawableResource(R.drawable.gradient_emerald);
        okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
        okButton.setTextColor(Color.parseColor("#646d77"));
        activity.onClickWhiteStyle(null);
    }
}

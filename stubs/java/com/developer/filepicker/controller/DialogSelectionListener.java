/*
 * Stand-in for the com.developer.filepicker library: the listener of the served
 * com.github.angads25:filepicker.
 */
package com.developer.filepicker.controller;

public interface DialogSelectionListener extends com.github.angads25.filepicker.controller.DialogSelectionListener {
}

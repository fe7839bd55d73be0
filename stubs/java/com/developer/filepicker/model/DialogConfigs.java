/*
 * Stand-in for the com.developer.filepicker library: the constants of the served
 * com.github.angads25:filepicker.
 */
package com.developer.filepicker.model;

public abstract class DialogConfigs extends com.github.angads25.filepicker.model.DialogConfigs {
}

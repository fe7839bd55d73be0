/*
 * Stand-in for the com.developer.filepicker library, which this build cannot fetch: its settings
 * are those of the served com.github.angads25:filepicker, which does the work.
 */
package com.developer.filepicker.model;

public class DialogProperties extends com.github.angads25.filepicker.model.DialogProperties {
}

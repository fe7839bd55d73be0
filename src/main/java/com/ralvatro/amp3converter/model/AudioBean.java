/*
 * Plain holder for three audio properties, each stored as a String with a getter and a setter and
 * no checks. Values stay in whatever text form the caller set, and every field is null until it is
 * set.
 */
package com.ralvatro.amp3converter.model;

public class AudioBean {

    String duration;
    String bitrate;
    String audioCodec;

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getDuration() {
        return duration;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}

/*
 * Pairs a phase, START_UPLOAD or END_UPLOAD, with an int eventCode; the constructor accepts any
 * int state.
 */
package cn.com.elmelor.kdy.bean;

public class UploadState {
    static public final int START_UPLOAD = 1;
    static public final int END_UPLOAD = 2;

    public int state = START_UPLOAD;
    public int eventCode = 0;

    public UploadState(int state, int eventCode) {
        this.state = state;
        this.eventCode = eventCode;
    }
}

/*
 * Repeats UploadState's public state and eventCode pair, initialising state from
 * UploadState.START_UPLOAD.
 */
package cn.com.elmelor.kdy.bean;

public class WorkImgState {
    public int state = UploadState.START_UPLOAD;
    public int eventCode = 0;
    public WorkImgState(int state, int eventCode) {
        this.state = state;
        this.eventCode = eventCode;
    }
}

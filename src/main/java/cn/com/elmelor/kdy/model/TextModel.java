package cn.com.elmelor.kdy.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * A title shown by the entry screens' bindings (summaryText) and the content it stands for, e.g.
 * the receiver's region.
 */
public class TextModel extends BaseObservable {

    private String title;
    private String content;

    @Bindable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // 39 is the id the bindings map to the title text.
        notifyPropertyChanged(39);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

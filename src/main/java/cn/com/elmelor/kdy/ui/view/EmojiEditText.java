/*
 * An EditText that rejects any edit inserting two or more characters when one of them falls
 * outside the ranges accepted by isEmoji: it restores the text from before the edit, moves the
 * cursor to the end and shows a toast. beforeTextChanged snapshots the text and onTextChanged
 * checks the inserted span. The suppressChange flag they share keeps the restoring setText from
 * being snapshotted or checked again.
 */
package cn.com.elmelor.kdy.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class EmojiEditText extends EditText {

    private Context context;
    /**
     * Reused, so repeated rejections update one toast instead of creating a new one each time.
     */
    private Toast toast;

    public EmojiEditText(Context context) {
        super(context);
        this.context = context;
        initTextWatcher();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTextWatcher();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initTextWatcher();
    }


    private String lastText;
    /**
     * Set just before the restoring setText and cleared by the onTextChanged that this setText
     * triggers, so only that one programmatic change is skipped.
     */
    private boolean suppressChange;

    private void initTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressChange)
                    return;

                // Snapshot of the text before each user edit. The inserted text is read starting
                // at the change start reported by onTextChanged.
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (suppressChange) {
                        suppressChange = false;
                        return;
                    }

                    // Insertions of a single character are never checked, so an out-of-range
                    // character typed alone is kept.
                    if(count >=2){//表情符号的字符长度最小为2
                        // The inserted text spans count chars from the change start.
                        CharSequence input = s.subSequence(start, start+count);
                        if(containsEmoji(input.toString())){
                            suppressChange = true;
                            showToast("暂不支持输入表情符号");
                            // setText runs this watcher again synchronously; because
                            // suppressChange is set, beforeTextChanged leaves lastText untouched
                            // and onTextChanged only clears the flag.
                            setText(lastText);
                            CharSequence text = getText();
                            if(text instanceof Spannable){
                                Spannable spanText = (Spannable)text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }

                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 检测是否有emoji字符
     * @param source 待检测的字符串
     * @return 含有时返回true
     */
    public static boolean containsEmoji(String source) {
        // An empty string returns false; the first character outside isEmoji's ranges returns true
        // at once.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmoji(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * True for the listed ranges. Surrogate halves (0xD800 to 0xDFFF) lie outside them, so a
     * character stored as a surrogate pair, as most emoji are, makes containsEmoji return true.
     * The same holds for 0xFFFE, 0xFFFF and control characters other than NUL, tab, line feed and
     * carriage return.
     */
    private static boolean isEmoji(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}

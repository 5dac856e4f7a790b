/*
 * Compound input row that inflates a layout holding a text field and a clickable icon, then
 * applies XML attributes to set the hint, hide or replace the icon and whiten the background.
 * Callers work through the wrappers for text, hint, focus and listeners, or reach the child views
 * directly through the getters.
 */
package cn.com.elmelor.kdy.ui.view.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.elmelor.kdy.AttrIds;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.StrUtil;

/**
 * 自定义EditText，封装了输入框的点击事件
 */
public class CustomEditText extends LinearLayout {
	private LinearLayout numberLayout;
	private EditText editText;
	private ImageView clickIcon;

	private Context context;
	/**
	 * Delegates to the two-argument constructor, which inflates the layout and finds the child
	 * views.
	 */
	public CustomEditText(Context context) {
		this(context, null);
		// Runs after delegation, so context is set only when this constructor is used; the
		// two-argument path leaves it null.
		this.context = context;
	}
	public CustomEditText(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the children, so the findViewById calls below
		// resolve inside this view.
		inflater.inflate(R.layout.custom_edt_order, this);

		numberLayout = (LinearLayout) findViewById(R.id.view_ll_order_edt_num);
		editText = (EditText) findViewById(R.id.view_edt_order_edt_num);
		clickIcon = (ImageView) findViewById(R.id.view_edt_order_iv_click);
		readAttributes(attr);
	}

	private void readAttributes(AttributeSet attr) {
		// Layout editor previews skip the styled attributes and show the inflated defaults.
		if (isInEditMode()) {
			return;
		}
		TypedArray a = getContext().obtainStyledAttributes(attr, AttrIds.Styleable.customEditText);
		int id;

		// Index 2 is the hint. It is taken as a string resource when one is given and as a literal
		// string otherwise.
		id = a.getResourceId(2, 0);
		if (id > 0) {
			setHint((String) a.getResources().getText(id));
		} else {
			setHint(a.getString(2));
		}

		// Index 1 true hides the icon, index 3 replaces its image, and index 0 true makes the
		// number row white.
		if (a.getBoolean(1, false)) {
			clickIcon.setVisibility(ImageView.GONE);
		}

		id = a.getResourceId(3, 0);
		if (id != 0) {
			clickIcon.setImageResource(id);
		}
		
		if(a.getBoolean(0, false)){
			numberLayout.setBackgroundColor(Color.WHITE);
		}

		a.recycle();
	}


	public void requestEditFocus() {
		editText.requestFocus();
	}

	public void clear() {
		editText.getText().clear();
	}

	/**
	 * 扫描前清空输入框并获取焦点，扫描结果写回此输入框
	 */
	public void prepareForScan() {
		clear();
		requestEditFocus();
	}

	public EditText getEditText() {
		return editText;
	}

	public ImageView getImageView() {
		return clickIcon;
	}

	public LinearLayout getLinearLayout() {
		return numberLayout;
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setEditText(String editStr) {
		editText.setText(StrUtil.emptyIfNull(editStr));
	}

	public void setEdtFocusChangeListener(OnFocusChangeListener l) {
		editText.setOnFocusChangeListener(l);
	}

	public void setHint(String editStr) {
		editText.setHint(editStr);
	}

	public void setOnClickImageView(View.OnClickListener l) {
		clickIcon.setOnClickListener(l);
		// The touch listener hides the keyboard on press and returns false, so the event still
		// reaches the click listener set above.
		clickIcon.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AppUtil.hideKeyboard(getContext(), v);
				}
				return false;
			}
		});
	}

	public void setText(String editStr) {
		editText.setText(editStr);
		// Moves the cursor to the end of the new text. editStr must not be null, because its
		// length is read.
		editText.setSelection(editStr.length());
	}
}

/*
 * Displays one labelled profile field whose value is typed into an EditText. A length filter and a
 * text watcher restrict that value: the watcher rolls back any edit that leaves characters other
 * than letters, digits and a CJK ideograph range. An editable flag gates input, and setEditable
 * also shows or hides the soft keyboard. Both restrictions are attached in onFinishInflate, so the
 * other methods assume the child views exist.
 */
package com.dralatro.oneononetutor.user.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoItemView extends RelativeLayout {
	private TextView mFieldTextView;
	private EditText mValueEditText;
	private final int MAX_WORD_NUM = 20;
	private InputFilter[] mInputFilter;
	private TextWatcher mWatcher;
	private boolean editable;
	
	public UserInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFieldTextView = (TextView) findViewById(R.id.field_text);
		mValueEditText = (EditText) findViewById(R.id.et_value);
		editable = false;
		
		// The null check keeps a filter that setMaxWord may have built before inflation finished.
		if (mInputFilter == null) {
			mInputFilter = new InputFilter[] {
					new InputFilter.LengthFilter(MAX_WORD_NUM)
			};
		}
		if (mValueEditText != null) {
			mValueEditText.setFilters(mInputFilter);
		}
		if (mWatcher == null) {
			mWatcher = new TextWatcher() {
				
				// Snapshot of the text and the change start, taken before each user edit and used
				// to restore the field if the edit is rejected.
				private int cursor;
				private String text;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Rejecting an edit calls setText, which re-enters this watcher. The flag
					// makes that nested pass skip the snapshot and the check, and only restore the
					// cursor. Example: with "ab" and the cursor at 2, typing "!" records "ab" and
					// 2 and fails the pattern. The field is reset to "ab", and the nested call
					// puts the cursor back at 2 and clears the flag.
					if (!isResetContent) {
						Matcher matcher = pattern.matcher(s.toString());
						if (!matcher.matches()) {
							isResetContent = true;
							mValueEditText.setText(text);
						}
					} else {
						setSelection(cursor);
						isResetContent = false;
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					if (!isResetContent) {
						text = s.toString();// 记录下被改变前编辑框中的内容  
						cursor = start; 
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
		}
		if (mValueEditText != null) {
			mValueEditText.addTextChangedListener(mWatcher);
		}
	}
	
	/**
	 * Set only while a rejected edit is being undone. The pattern is applied with matches() and a
	 * starred class, so the whole value must consist of allowed characters, and an empty value
	 * passes.
	 */
	private boolean isResetContent;  
	//设置正则表达式  
	private String reg = "^[\\u4E00-\\u9FA5A-Za-z0-9]*";  
	//初始化Pattern对象  
	private Pattern pattern = Pattern.compile(reg);
	
	public void setMaxWord(int maxNum) {
		mInputFilter = null;
		// Values outside 4 to 20, such as 2 or 30, fall back to the 20-character default.
		if (maxNum >= 4 && maxNum <= MAX_WORD_NUM) {
			mInputFilter = new InputFilter[] {
					new InputFilter.LengthFilter(maxNum)
			};
		} else {
			mInputFilter = new InputFilter[] {
					new InputFilter.LengthFilter(MAX_WORD_NUM)
			};
		}
		if (mValueEditText != null) {
			mValueEditText.setFilters(mInputFilter);
		}
	}
	
	public void setIMEOptionsNext() {
		if (mValueEditText != null) {
			mValueEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	}
	
	public void setIMEOptionDone() {
		if (mValueEditText != null) {
			mValueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}
	
	public void requestInput() {
		// Does nothing unless editable. setEditable sets the flag before calling this, so that
		// order matters there.
		if (isEditable()) {
			if (mValueEditText.requestFocus()) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mValueEditText, 0);
			}
		}
	}
	
	public void cancelInput() {
		InputMethodManager imm = (InputMethodManager) getContext()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);
	}
	
	public void setSelection(int index) {
		if (index >= 0 && index <= getValueLength()) {
			mValueEditText.setSelection(index);
		}
	}
	
	public void setEditable(boolean isEditable) {
		if (isEditable) {
			editable = true;
			requestInput();
		} else {
			editable = false;
			cancelInput();
			mValueEditText.clearFocus();
		}
	}
	
	public void setContentChangable(boolean b) {
		mValueEditText.setEnabled(b);
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public void setField(int fieldStrResId) {
		mFieldTextView.setText(fieldStrResId);
	}
	
	public void setValue(String fieldValue) {
		if (fieldValue == null) fieldValue = "";
		// Skipping identical text avoids a setText that would run the watcher and move the cursor;
		// null is shown as empty.
		if (!mValueEditText.getText().toString().equals(fieldValue)) {
			mValueEditText.setText(fieldValue);
		}
	}
	
	public String getValue() {
		return mValueEditText.getText().toString();
	}
	
	public int getValueLength() {
		return mValueEditText.getText().length();
	}
	
	public void setValueVisibility(int v) {
		mValueEditText.setVisibility(v);
	}
	
	interface editContentIllegalListener{
		public void upToMaxWord();
		public void illegalInput();
	}
	
	public void setTextColor(int color) {
		mValueEditText.setTextColor(color);
	}
}

/*
 * Keeps numeric input in a fixed template form. Once setNumeralText supplies a template,
 * single-character edits are rewritten so the length and separator positions stay put: typed
 * digits overwrite the next digit, deletions are undone, and changes of two or more characters are
 * rolled back. Without a template, the text is only filtered down to digits, one dot and signs.
 * onTextChanged does all the work, sharing lastText, previousText and ignoreTextChanges with
 * setNumeralText. It writes back either with ignoreTextChanges raised or with lastText already
 * matching, so its own edits do not re-run the rules.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

public class CustomEditTextForNumeral extends EditText implements TextWatcher,
		View.OnKeyListener {

	/**
	 * Each non-digit character of the template, one entry per occurrence; "12:345" gives [":"]. A
	 * digit typed just before one of these skips past it.
	 */
	private ArrayList<String> nonDigitChars = new ArrayList<String>();
	/**
	 * The template as last passed to setNumeralText. Deletions restore the character it holds at
	 * the deleted index, and multi-character changes are measured against its length.
	 */
	private String previousText = new String();
	/**
	 * Raised around the widget's own Editable edits so that the onTextChanged calls they cause
	 * return at once.
	 */
	private boolean ignoreTextChanges = false;
	/**
	 * Text as last accepted. Multi-character changes are reverted to it.
	 */
	private String lastText = "";
	/**
	 * True once setNumeralText received a non-empty string; this selects template mode over plain
	 * filtering.
	 */
	private boolean hasValidNumber = false;

	public CustomEditTextForNumeral(Context context) {
		super(context);
		initListeners();
	}

	public CustomEditTextForNumeral(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	private void initListeners() {
		this.setOnKeyListener(this);
		this.addTextChangedListener(this);
		lastText = new String();
	}

	/**
	 * A null or empty value switches back to filtering mode and leaves the shown text alone.
	 * lastText is set before super.setText, so the callback that setText triggers sees no
	 * difference and returns.
	 */
	public void setNumeralText(String numeralText) {
		if (numeralText == null || numeralText.isEmpty()) {
			hasValidNumber = false;
			return;
		}

		nonDigitChars.clear();
		for (int i = 0; i < numeralText.length(); i++) {
			if (numeralText.charAt(i) < '0' || numeralText.charAt(i) > '9') {
				nonDigitChars.add(String.valueOf(numeralText.charAt(i)));
			}
		}

		hasValidNumber = true;
		lastText = numeralText;
		previousText = numeralText;

		super.setText(numeralText);
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (ignoreTextChanges)
			return;

		if (lastText == null) {
			return;
		}

		// Nothing to do when the text already equals lastText. This is the case for the widget's
		// own super.setText calls, because lastText is updated before each of them.
		if (lastText.compareTo(getText().toString()) == 0) {
			return;
		}

		// With no template, keep digits, the first dot and every '+' or '-', and drop the rest:
		// "1a.2.3-" becomes "1.23-". The cursor is then clamped to the new length.
		if (!hasValidNumber) {
			int selectionStart = getSelectionStart();
			String currentText = getText().toString();
			lastText = "";
			boolean dotInput = false;
			for (int i = 0; i < currentText.length(); i++) {
				char ch = currentText.charAt(i);
				if ((ch >= '0') && (ch <= '9')) {
					lastText += ch;
				}
				if (ch == '.' && !dotInput) {
					lastText += ch;
					dotInput = true;
				}
				if (ch == '+' || ch == '-') {
					lastText += ch;
				}
			}

			super.setText(lastText);
			if (selectionStart > lastText.length()) {
				selectionStart = lastText.length();
			}
			setSelection(selectionStart);
			return;
		}

		// 只有在一个字符进行编辑时才进行以下计算；
		if (((before == 1) && (count == 0))
				|| ((before == 0) && (count == 1))) {

			// 输入与删除的字符数量相同
			if (before == count) {
				return;
			}

			if (before > count) { // char is deleted

				// A single deleted character is put back from previousText at the same index, so
				// backspacing only moves the cursor. Deleting '4' from "12:345" restores "12:345"
				// with the cursor at 4.
				char deletedChar = previousText.charAt(start);
				ignoreTextChanges = true;

				// Insert the same character again
				lastText = getText().toString().substring(0, start) // from
																	// beginning
																	// of the
																	// string
																	// until
																	// start
						+ String.valueOf(deletedChar).toString() // add the
						// removed
						// character
						+ getText().toString().substring(start); // continue up
																	// to the end

				super.setText(lastText);

				// restore position
				if (start != 0)
					this.setSelection(start);

				ignoreTextChanges = false;

				return;
			}
			// char is inserted
			else {

				int selectionStart = getSelectionStart();

				// A character typed at the end that makes the text longer than the template is
				// removed again.
				if ((selectionStart == getText().toString().length())
						&& (getText().toString().length() > previousText
								.length())) {

					ignoreTextChanges = true;
					/*
					 * The user inserted a character at the end of the string;
					 * we remove the last character, which is the one inserted
					 */

					getText().delete(selectionStart - 1, selectionStart);

					ignoreTextChanges = false;

					return;
				}

				// Here typedChar is the character just typed and displacedChar is the one it
				// displaced. For example, typing '9' before ':' in the template "12:345" gives
				// "12:945".
				if (selectionStart != 0
						&& selectionStart < s.length()) {
					// typedChar sits just before the cursor; displacedChar is the character now
					// right after it, which the edit overwrites.
					char typedChar = getText().charAt(
							selectionStart - 1);
					ignoreTextChanges = true;
					char displacedChar = s.charAt(selectionStart);
					if ((typedChar >= '0') && (typedChar <= '9')) {
						// Tracing the example: with the cursor at 3 in "129:345", the '3' at index
						// 4 becomes '9', the inserted copy at index 2 is deleted, and the cursor
						// lands at 4, after the overwritten digit.
						if (nonDigitChars.contains(String.valueOf(displacedChar))) {
							if (selectionStart + 2 <= getText().length()) {
								getText().replace(
										selectionStart + 1,
										selectionStart + 2,
										String.valueOf(typedChar));
							}
							getText().delete(selectionStart - 1,
									selectionStart);
							selectionStart = selectionStart + 1;
							if (selectionStart < previousText
									.length()) {
								setSelection(selectionStart);
							}
						} else {
							// Plain overwrite: typing '7' at index 3 of "12:345" gives "12:7345"
							// with the cursor at 4. The '3' is replaced by '7' and the inserted
							// copy is removed, leaving "12:745".
							if (selectionStart != getText().toString()
									.length()) {
								getText().replace(selectionStart,
										selectionStart + 1,
										String.valueOf(typedChar));
								getText().delete(selectionStart - 1,
										selectionStart);
							}
							setSelection(selectionStart);
						}
					} else {
						// A typed '+' or '-' replaces a sign directly after it; any other typed
						// non-digit is just deleted.
						if ((displacedChar == '+') || (displacedChar == '-')) {
							if ((typedChar == '+')
									|| (typedChar == '-')) {
								getText().replace(selectionStart,
										selectionStart + 1,
										String.valueOf(typedChar));
								setSelection(selectionStart + 1);
							}
						}
						getText().delete(selectionStart - 1,
								selectionStart);
					}
					selectionStart = getSelectionStart();
					// The result is uppercased and written back while changes are still ignored,
					// then the cursor is restored.
					lastText = getText().toString().toUpperCase();
					super.setText(lastText);
					setSelection(selectionStart);
					ignoreTextChanges = false;
				}
				return;
			}
		}

		// Clipboard paste triggers count = 0 before + count > 1 after
		// Text selection + paste triggers before > 1 and after > 1
		if (Math.abs(previousText.length() - s.length()) >= 2) {
			// A change of two or more characters against the template length, as from a paste, is
			// reverted to lastText. The nested callback sees equal text and returns.
			super.setText(lastText);
		}

		// Only reached when no template is set or for multi-character edits; the single-character
		// branches return earlier.
		lastText = getText().toString();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to EditText's normal handling.
		return false;
	}

}

/*
 * A general dialog with a title, a content area, cancel and OK buttons and optional extra buttons,
 * set up through chained setters that return the dialog. The content area shows one view at a
 * time: the message text, a custom view from setContentView2, or a single-line input field built
 * by configureInput. Each of these takes the shared CONTENT_ID. Clicks on cancel and OK run the
 * stored listeners and then dismiss, unless keepOpen is set for OK. The setters dereference views
 * found in setupViews, so they need those fields set first.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrelio.R;

import inputfilter.CharacterFilter;
import inputfilter.CustomLengthFilter;
import hb.StringUtils;

public class PwInfoDialog extends PwDialog implements View.OnClickListener {

	/**
	 * One id given to whichever view fills the content area: the message text, a custom view or
	 * the input field.
	 */
	private static final int CONTENT_ID = R.id.dialog_content_id;
	private TextView titleView, contentView;
	private ScrollView scrollView;
	/**
	 * Created on first need by configureInput or setPasswordMode and reused after that. Null means
	 * the dialog has no input field.
	 */
	private EditText editText = null;
	private ProgressBar progressBar;
	private FrameLayout divider;
	private LinearLayout.LayoutParams dividerParams;
	private Button cancelButton, okButton;
	private FrameLayout titleLine, titleLineSpacer;
	private RelativeLayout contentLayout;
	private LinearLayout buttonLayout;
	private DialogCancelListener cancelListener = null;
	private ConfirmListener okListener = null;
	/**
	 * keepOpen, set by setKeepOpen, makes an OK click leave the dialog showing.
	 */
	private boolean cancelable, keepOpen;
	private int maxHeight = 400;

	private int flags = 0;
	/**
	 * The watcher last added by configureInput, kept so a later call can remove it before adding a
	 * new one.
	 */
	private TextWatcher inputWatcher = null;

	public PwInfoDialog(Context context) {
		super(context, R.style.PwDialog, R.layout.dialog_info);
		Window w = this.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		WindowManager windowsManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		w.setGravity(Gravity.CENTER);
		lp.width =  WindowManager.LayoutParams.WRAP_CONTENT;
		// Half the display height in pixels. For example, a 1920-pixel display gives 960.
		maxHeight  =  (int) (windowsManager.getDefaultDisplay().getHeight()/2f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	public PwInfoDialog setOkText(String txt, ConfirmListener listener) {
		// A null label keeps the button's current text, but the listener is always replaced, so
		// passing null clears it.
		if (txt != null) {
			okButton.setText(txt);
		}
		okListener = listener;
		return this;
	}

	public PwInfoDialog setOkTextSize(int size) {
		okButton.setTextSize(size);

		return this;
	}

	@Override
	public void setupViews() {
		progressBar = findViewById(R.id.dialog_progress);
		titleLineSpacer = findViewById(R.id.titlelinespreate);
		titleLine = findViewById(R.id.titleline);
		titleView = findViewById(R.id.dialog_title);
		contentView = findViewById(R.id.dialog_content);
		scrollView = findViewById(R.id.dialog_scroll);
		// The message text takes the shared content id, the same one later given to a custom view
		// or the input field.
		contentView.setId(CONTENT_ID);
		cancelButton = findViewById(R.id.dialog_cancel);
		okButton = findViewById(R.id.dialog_ok);
		buttonLayout = findViewById(R.id.dialog_btn_layout);
		contentLayout = findViewById(R.id.dialog_content_layout);
		// One params object shared by every divider: 1 pixel wide, full row height and zero
		// weight, so dividers never take extra width.
		dividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public PwInfoDialog addButtonRes(int textId, final android.view.View.OnClickListener listener) {
		return addButton(getContext().getString(textId), listener);
	}

	/**
	 * Each call appends a grey 1-pixel divider and then a button with weight 1, so added buttons
	 * share the leftover row width equally. The listener must not be null, because the click calls
	 * it without a check.
	 */
	public PwInfoDialog addButton(String text, final android.view.View.OnClickListener listener) {
		divider = new FrameLayout(getContext());
		divider.setBackgroundColor(Color.argb(255, 0x66, 0x66, 0x66));
		Button button = new Button(getContext());
		button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already closing.
				PwInfoDialog.this.dismiss();
				listener.onClick(v);
			}
		});
		button.setText(text);
		button.setTextColor(getContext().getResources().getColor(R.color.color_primary_black));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimen_pelrelio_text_small));
		button.setBackgroundResource(R.drawable.dialog_btn_selector);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		buttonLayout.addView(divider, dividerParams);
		buttonLayout.addView(button, buttonParams);
		return this;
	}

	public void clearInput() {
		if (editText != null) {
			editText.setText(null);
		}
	}

	/**
	 * Returns the empty string when no input field has been created.
	 */
	public String getInputText() {
		if (null != editText) {
			return editText.getText().toString();
		} else {
			return "";
		}
	}

	public PwInfoDialog hideCancelButton() {
		cancelButton.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Hides the title row and its spacer together.
	 */
	public PwInfoDialog hideTitle() {
		titleLine.setVisibility(View.GONE);
		titleLineSpacer.setVisibility(View.GONE);
		return this;
	}

	public PwInfoDialog setCancelText(int txtId, DialogCancelListener listener) {
		cancelButton.setText(txtId);
		cancelListener = listener;
		return this;
	}

	/**
	 * Same null rule as setOkText: null text keeps the label, and the listener is still replaced.
	 */
	public PwInfoDialog setCancelText(String txt, DialogCancelListener listener) {
		if (txt != null) {
			cancelButton.setText(txt);
		}
		cancelListener = listener;
		return this;
	}

	public PwInfoDialog setCancelTextSize(int size) {
		cancelButton.setTextSize(size);
		return this;
	}

	public void setCancelableFlag(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public PwInfoDialog setContent(int resid) {
		contentView.setText(resid);
		return this;
	}

	public PwInfoDialog setContent(String content) {
		contentView.setText(content);
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel runs its listener and then breaks out to the dismiss call below the switch.
		case R.id.dialog_cancel:
			if (cancelListener != null)
				cancelListener.onCancel();
			break;
		case R.id.dialog_ok:
			if (okListener != null) {
				okListener.onConfirm();
			}
			// With keepOpen set, OK leaves the dialog showing, and the listener has to close it if
			// that is wanted.
			if (keepOpen) {
				return;
			}
			dismiss();
			return;
		}
		// Reached by cancel and by any other id sent here, so every click except OK always closes
		// the dialog.
		dismiss();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With a cancel listener, Back is consumed and only the listener runs. This method does
		// not dismiss, so the listener decides. Without a listener, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cancelListener != null) {
				cancelListener.onCancel();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Replaces whatever fills the content area with the given view, full width and centered. The
	 * message text leaves the layout, so a later setContent changes a view that is no longer
	 * shown.
	 */
	public PwInfoDialog setContentView2(View convertView) {
		convertView.setId(CONTENT_ID);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.removeAllViews();
		contentLayout.addView(convertView, params);
		return this;
	}

	public PwInfoDialog setTitleText(int resId) {
		titleView.setText(resId);
		return this;
	}

	public PwInfoDialog setTitleText(String txt) {
		titleView.setText(txt);
		return this;
	}

	public PwInfoDialog showInput(boolean show, int hintID) {
		Resources resource = getContext().getResources();
		String hintText = resource.getString(hintID);
		return showInput(show, hintText);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Also writes the title into the dialog's own title view. The title must not be null,
		// since toString is called on it.
		setTitleText(title.toString());
	}

	public PwInfoDialog showInput(boolean show, String hint) {
		// A maxLen of -1 adds no length filter, and a null pattern makes the watcher do nothing.
		return configureInput(show, hint, -1, false, null, null);
	}

	public PwInfoDialog showInputWithFilter(boolean show, String hint, int maxLen, String allowedChars, final String filterPattern) {
		return configureInput(show, hint, maxLen, true, allowedChars, filterPattern);
	}

	/**
	 * With show false nothing changes, and an existing input field stays in place.
	 */
	public PwInfoDialog configureInput(boolean show, String hint, int maxLen, boolean useFilter, String allowedChars, final String filterPattern) {
		if (show) {
			if (editText == null) {
				editText = new EditText(getContext());
				editText.setId(CONTENT_ID);
			}
			editText.setHint(hint);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			editText.setBackgroundDrawable(null);
			editText.setSingleLine();
			// Counts the filters first so the array has no empty slots. Example: maxLen 10 with
			// allowedChars "abc" gives two filters, the length filter at 0 and the character
			// filter at 1. allowedChars alone gives one filter at 0.
			int filterNum = 0;
			if (maxLen > 0) {
				filterNum++;
			}
			if (!TextUtils.isEmpty(allowedChars)) {
				filterNum++;
			}
			InputFilter[] filters = new InputFilter[filterNum];
			int i = 0;
			if (maxLen > 0 ) {
				// useFilter picks CustomLengthFilter over the platform LengthFilter. It is true
				// only when called through showInputWithFilter.
				if (useFilter) {
					filters[0] = new CustomLengthFilter(maxLen);
				} else {
					filters[0] = new InputFilter.LengthFilter(maxLen);
				}
				i++;
			}
			if (!TextUtils.isEmpty(allowedChars)) {
				filters[i] = new CharacterFilter(allowedChars);
			}
			// When there are no filters the call is skipped, so filters from an earlier call stay
			// on the reused field.
			if (filterNum>0) {
				editText.setFilters(filters);
			}
			// Removing the previous watcher keeps repeated calls from stacking several watchers on
			// the reused field.
			if (inputWatcher != null) {
				editText.removeTextChangedListener(inputWatcher);
			}
			editText.addTextChangedListener(inputWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// With no pattern, typed text is left as entered.
					if(TextUtils.isEmpty(filterPattern))return;
					// The whole text is filtered, not only the inserted part, and it is replaced
					// when anything was removed. The setText call fires this watcher again with
					// the filtered text.
					String tempStr =  PwInfoDialog. this.editText.getText().toString();
					String newStr = StringUtils.filter(tempStr, filterPattern);
					if (!tempStr.equals(newStr)) {
						int i = tempStr.length() - newStr.length();
						 PwInfoDialog.this.editText.setText(newStr);
						 // The cursor goes to the end of the insertion minus the removed
						 // characters. For example, typing "c#" at 2 into "ab" with "#" removed
						 // gives 2 + 2 - 1 = 3.
						 PwInfoDialog.this.editText.setSelection(Math.max(0, start + count - i));
					}
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			View lineView = new FrameLayout(getContext());
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			params1.addRule(RelativeLayout.BELOW, editText.getId());
			lineView.setBackgroundColor(Color.argb(255, 0x66, 0x66, 0x66));
			// Clears the content area so that the input field replaces the message text or custom
			// view.
			contentLayout.removeAllViews();
			contentLayout.addView(editText, params);
		}
		return this;
	}

	/**
	 * Moves the cursor to the end after setting the text. Does nothing when no input field exists.
	 */
	public PwInfoDialog setInputText(String txt) {
		if (editText != null) {
			editText.setText(txt);

			Editable etext = editText.getText();
			Selection.setSelection(etext, etext.length());
		}
		return this;
	}

	/**
	 * Creates the field if needed but does not place it in the layout. configureInput does that,
	 * and both methods work on the same field.
	 */
	public void setPasswordMode(boolean pw) {
		if (editText == null) {
			editText = new EditText(getContext());
			editText.setId(CONTENT_ID);
		}
		// true masks the characters. false uses the visible-password input type and shows them.
		if (pw) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		}
	}

	public PwInfoDialog setKeepOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
		return this;
	}

	public PwInfoDialog setOkText(int resId, ConfirmListener listener) {
		okButton.setText(resId);
		okListener = listener;
		return this;
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		setTitleText(titleId);
	}

	// The names other screens call; each one does what the setter beside it names.

	public PwInfoDialog setConfirmButton(int resId, ConfirmListener listener) {
		return setOkText(resId, listener);
	}

	public PwInfoDialog setConfirmButtonText(String txt, ConfirmListener listener) {
		return setOkText(txt, listener);
	}

	public PwInfoDialog setCancelButton(int txtId, DialogCancelListener listener) {
		return setCancelText(txtId, listener);
	}

	public PwInfoDialog setMessage(int resid) {
		return setContent(resid);
	}

	public PwInfoDialog setContentRes(int resid) {
		return setContent(resid);
	}

	public PwInfoDialog setMessageText(String content) {
		return setContent(content);
	}

	public PwInfoDialog setTitleRes(int resId) {
		return setTitleText(resId);
	}

	/**
	 * Sets whether a touch outside the window cancels the dialog.
	 */
	public PwInfoDialog setOutsideCancelable(boolean cancel) {
		setCanceledOnTouchOutside(cancel);
		return this;
	}

	public PwInfoDialog setCustomView(View convertView) {
		return setContentView2(convertView);
	}
}

/*
 * A login screen fragment that switches one layout between three forms: credential entry, the
 * logged-in account view, and a progress panel, all driven by the singleton LoginManager.
 * onCreateView binds and sets up the views, registers the fragment as an observer and picks the
 * first form from the manager's state. Clicks and the Enter key build a UserPasswordProfile, or a
 * PromoCodeProfile when AppConfig enables promo codes, and pass it to LoginManager.login. Results
 * come back through update() as integer codes, and each one posts a form change to the UI thread.
 * The login and promo buttons keep their current mode in their view tags, and onClick reads those
 * tags to decide what a click does.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.activities.ViewerPlusActivity;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.Login;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.loginmanager.profiledata.PromoCodeProfile;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.RichTextUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.UIUtils;
import com.galdaro.visor.wrappers.UIWrapper;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment implements View.OnClickListener, Observer {

	/**
	 * Argument key read in bindViews and initViews. When it is true, the web container gets
	 * wrap-content height, and the don't-show-again button can appear.
	 */
	public static final String AUTO_DIALOG = "AUTO_DIALOG";
	public static final String IS_DIALOG = "IS_DIALOG";

	/**
	 * The form being shown. showLogInForm and showLogOutForm store LOGIN or LOGOUT as the login
	 * button's tag, and onClick reads that tag back. showLoginForm takes no action for
	 * LOGOUT_PROMO.
	 */
	private enum TypeLoginForm {LOGIN, LOGOUT, LOGOUT_PROMO, INPROCESS};
	/**
	 * Stored as the promo button's tag. CHANGE means the field is locked with a code, and a click
	 * unlocks it. VALIDATE means a click submits the code.
	 */
	private enum PromoButtonState {VALIDATE, CHANGE};

	private FrameLayout mContainer;
	private Toolbar mToolbar;
	private RelativeLayout mLoginDefault;

	private Button loginButtonDontShowAgain;

	private TextView mTextTitle;

	private EditText mTextPromoCode;
	private Button mButtonPromoCode;

	private EditText mTextLoginUser;
	private TextView mTextViewLoginUser;
	private EditText mTextLoginPassword;
	private Button mButtonLogin;
	private TextView mTextLoginMessage;

	private RelativeLayout mAccountDescription;

	private LinearLayout mProcessingPanel;

	private TextView mAccountDisplayName;
	private ImageView mAccountIcon;

	private TextView mCustomLoginMessage;

	/**
	 * Created once in onCreate and applied by setEnabledButton to the backgrounds of disabled
	 * buttons.
	 */
	private ColorFilter mGrayscaleFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saturation of 0 strips all colour, so a button with this filter is drawn in grey.
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		mGrayscaleFilter = new ColorMatrixColorFilter(colorMatrix);

		// This looks the toolbar up in the host activity, so onCreate needs the fragment to be
		// attached already.
		mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view =  inflater.inflate(R.layout.fragment_login, container, false);
		// The background image is tiled from the GLOBAL_PAYLOAD resource level instead of being
		// set in the layout.
		UIWrapper.setRepeatedBackgroundByLevel(view, "menu_details_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

		// bindViews must run first, because initViews and showLoginForm dereference the fields it
		// fills.
		bindViews(view);

		initViews(view);

		LoginManager loginManager = LoginManager.getInstance();
		// Holding the manager's monitor keeps registration and the state reads together, relative
		// to other code that also synchronizes on the manager. The in-progress check is made
		// before the logged-in check, so a login that is still running shows the spinner.
		synchronized (loginManager) {
		loginManager.addObserver(this);
		if (loginManager.isLoginInProcess())
			showLoginForm(TypeLoginForm.INPROCESS, loginManager);
		else
		if (loginManager.isLogged())
			showLoginForm(TypeLoginForm.LOGOUT, loginManager);
		else {
			showLoginForm(TypeLoginForm.LOGIN, loginManager);
			}
		}

		return view;
	}

	private void bindViews(View view) {

		mTextTitle = (TextView) view.findViewById(R.id.login_text_title);

		mAccountDescription = (RelativeLayout) view.findViewById(R.id.display_account);
		mAccountDisplayName = (TextView) view.findViewById(R.id.text_login_display_name);

		mTextLoginMessage = (TextView) view.findViewById(R.id.login_text_description);

		mAccountIcon = (ImageView) view.findViewById(R.id.login_account_icon);

		// Messages
		mProcessingPanel = (LinearLayout) view.findViewById(R.id.login_layout_processing);

		// Login
		mTextLoginUser = (EditText) view.findViewById(R.id.login_user_edittext);
		mTextViewLoginUser = (TextView) view.findViewById(R.id.login_user_textview);
		mTextLoginPassword = (EditText) view.findViewById(R.id.login_pass_edittext);
		mButtonLogin = (Button) view.findViewById(R.id.login_button_login);
		mCustomLoginMessage = (TextView) view.findViewById(R.id.login_custom_login_message);
		loginButtonDontShowAgain = (Button) view.findViewById(R.id.login_button_dont_show_again);

		mLoginDefault = (RelativeLayout) view.findViewById(R.id.login_default);
		mContainer = (FrameLayout) view.findViewById(R.id.container_web);

		// The default login panel is made visible on every bind, whatever its visibility in the
		// layout.
		mLoginDefault.setVisibility(View.VISIBLE);

		// A missing arguments bundle counts as not a dialog.
		boolean isDialog = getArguments() != null ? getArguments().getBoolean(AUTO_DIALOG) : false;
		if (isDialog) {
			RelativeLayout.LayoutParams contWebParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mContainer.setLayoutParams(contWebParam);
		}

		// The promo views are looked up only when promo codes are enabled; otherwise
		// mTextPromoCode and mButtonPromoCode stay null. showLogInForm, showLogOutForm,
		// showInProgressForm, clearForm and onDestroyView check for that null.
		if (AppConfig.getInstance().usePromoCode()) {
			mTextPromoCode = (EditText) view.findViewById(R.id.text_promo_code);
			mButtonPromoCode = (Button) view.findViewById(R.id.login_button_promocode);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_button_login:
				// The tag was written by the last form shown. LOGIN submits credentials. Any other
				// value logs out, using the promo path only when the current profile is a
				// PromoCodeProfile that carries a non-empty code.
				TypeLoginForm loginFormType = (TypeLoginForm) mButtonLogin.getTag();
				if (loginFormType == TypeLoginForm.LOGIN) {
					if (AppConfig.getInstance().usePromoCode())
						loginPromoCode();
					else
						loginAction();
				} else {
					LoginManager loginManager = LoginManager.getInstance();
					Login login = loginManager.getCurrentLogin();
					ProfileData profileData = login.getProfileData();
					if (profileData instanceof PromoCodeProfile) {
						PromoCodeProfile promocodeProfile = (PromoCodeProfile) loginManager.getCurrentLogin().getProfileData();
						if (!TextUtils.isEmpty(promocodeProfile.getPromoCode())) {
							logoutPromoCode(loginManager);
						} else {
							logoutNormal(loginManager);
						}
					} else {
						logoutNormal(loginManager);
					}
				}
				break;
			case R.id.login_button_promocode:
				// In CHANGE mode the first click only unlocks the field and switches the button to
				// VALIDATE, so a second click is needed to submit.
				if (mButtonPromoCode.getTag() == PromoButtonState.CHANGE) {
					mTextPromoCode.setEnabled(true);
					mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
					mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
				} else {
					loginPromoCode();
				}
				break;
		}
	}

	private void logoutNormal(LoginManager loginManager) {
		// The manager is told about the logout together with this fragment, and the result comes
		// back through update().
		loginManager.logout(this);
	}

	/**
	 * Keeps the active promo code, wipes the user and password fields, and then submits a new
	 * promo-only login. Dropping the account this way leaves promo access in place. For example,
	 * with code C active, the form is cleared, C is written back, and login runs with an empty
	 * user, an empty password and C.
	 */
	private void logoutPromoCode(LoginManager loginManager) {
		PromoCodeProfile profile = (PromoCodeProfile) loginManager.getCurrentLogin().getProfileData();
		String promocode = profile.getPromoCode();
		clearForm();
		mTextPromoCode.setText(promocode);
		loginPromoCode();
	}

	private void loginAction() {

		// The soft keyboard is hidden only when some view in the activity has focus.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		LoginManager loginManager = LoginManager.getInstance();
		// The progress form is shown before the request starts, which hides the login button so
		// the request cannot be sent twice.
		showLoginForm(TypeLoginForm.INPROCESS, loginManager);
		loginManager.login(new UserPasswordProfile(mTextLoginUser.getText().toString(), mTextLoginPassword.getText().toString()), this);
	}

	/**
	 * Needs mTextPromoCode to be non-null, so it may only run when promo codes are enabled. It
	 * sends the user, password and promo code together, and any of them may be empty.
	 */
	private void loginPromoCode() {

		LoginManager loginManager = LoginManager.getInstance();
		showLoginForm(TypeLoginForm.INPROCESS, loginManager);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		loginManager.login(new PromoCodeProfile(mTextLoginUser.getText().toString(),
				mTextLoginPassword.getText().toString(), mTextPromoCode.getText().toString()), this);
	}

	/**
	 * Synchronized on the fragment, so the posted update runnables and onCreateView cannot
	 * interleave form changes. The LOGOUT branch needs the manager to hold a current login with
	 * profile data.
	 */
	private synchronized void showLoginForm(TypeLoginForm loginFormType, LoginManager loginManager) {
		if (loginFormType == TypeLoginForm.LOGIN) {
			showLogInForm();
		} else
		if (loginFormType == TypeLoginForm.LOGOUT) {
			Login login = loginManager.getCurrentLogin();
			updateAccountDescription(login.getProfileData(), login.getMessage());
			showLogOutForm();
		} else
		if (loginFormType == TypeLoginForm.INPROCESS) {
			showInProgressForm();
		}
	}

	private void showLogInForm() {

		mTextTitle.setText(ResourceResolver.getTextByLevel("text_loginfragment_title"));

		mTextLoginPassword.setVisibility(View.VISIBLE);

		if (mTextPromoCode != null) {
			((RelativeLayout.LayoutParams)mTextPromoCode.getLayoutParams()).addRule(RelativeLayout.BELOW, mButtonLogin.getId());
			mTextPromoCode.setVisibility(View.VISIBLE);
			mTextPromoCode.setEnabled(true);
			mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
			mButtonPromoCode.setVisibility(View.VISIBLE);
			mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
			// The validate button is enabled only when the promo field already holds text.
			// PromoCodeTextChangedListener keeps it updated after that.
			setEnabledButton(!isEmptyEditText(mTextPromoCode), mButtonPromoCode);
		}

		mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login"));
		mButtonLogin.setVisibility(View.VISIBLE);
		mCustomLoginMessage.setVisibility(View.VISIBLE);
		mButtonLogin.setTag(TypeLoginForm.LOGIN);
		((RelativeLayout.LayoutParams)mButtonLogin.getLayoutParams()).addRule(RelativeLayout.BELOW, mTextLoginPassword.getId());
		mAccountDescription.setVisibility(View.GONE);
		mTextLoginMessage.setVisibility(View.GONE);
		mProcessingPanel.setVisibility(View.GONE);
		mTextLoginUser.setVisibility(View.VISIBLE);
		mTextLoginUser.setEnabled(true);
		// INVISIBLE keeps the read-only user label's space in the layout while the editable field
		// is shown in its place.
		mTextViewLoginUser.setVisibility(View.INVISIBLE);
		mTextLoginPassword.setEnabled(true);
		// Login is enabled only when both the user and password fields have at least one
		// character. The two text watchers re-check the same rule on each edit.
		boolean valid = !isEmptyEditText(mTextLoginUser) && !isEmptyEditText(mTextLoginPassword);
		setEnabledButton(valid, mButtonLogin);
	}

	/**
	 * A field counts as empty only when its length is 0, so a single space counts as content.
	 */
	private boolean isEmptyEditText(EditText editText) {
		if (editText.getText().length() >= 1)
			return false;
		return true;
	}

	private void showLogOutFromPromo() {

		((RelativeLayout.LayoutParams)mTextPromoCode.getLayoutParams()).addRule(RelativeLayout.BELOW, mButtonLogin.getId());
		if (!isEmptyEditText(mTextPromoCode)) {
			mTextPromoCode.setEnabled(false);
			mButtonPromoCode.setTag(PromoButtonState.CHANGE);
			mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_change"));
		} else {
			mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
			mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
			mTextPromoCode.setEnabled(true);
		}
		setEnabledButton(true, mButtonPromoCode);

		mTextLoginUser.setEnabled(true);
		mTextLoginPassword.setEnabled(true);
		mTextLoginPassword.setVisibility(View.VISIBLE);

		mButtonLogin.setTag(TypeLoginForm.LOGIN);
		setEnabledButton(true, mButtonLogin);
		mButtonLogin.setVisibility(View.VISIBLE);
		mCustomLoginMessage.setVisibility(View.VISIBLE);
		mTextLoginMessage.setVisibility(View.VISIBLE);
		if (mProcessingPanel.getVisibility() == View.VISIBLE) {
			mProcessingPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the logged-in view. The user is shown in the read-only label and the editable field is
	 * hidden. With promo codes enabled, an empty promo field turns the main button into a LOGOUT
	 * (close) button. A non-empty promo field instead restores password entry and a LOGIN button,
	 * so an account can be added on top of the promo.
	 */
	private void showLogOutForm() {
		mTextLoginUser.setEnabled(false);
		mTextLoginUser.setVisibility(View.INVISIBLE);
		mTextViewLoginUser.setVisibility(View.VISIBLE);

		// The label colour comes from the "loginText" config colour at the global payload level,
		// so it matches the theme and not the layout's colour.
		int loginTextColorValue = UIUtils.getColorIdentifier(AppConfig.getInstance().getColorByLevel("loginText", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD));
		mTextViewLoginUser.setTextColor(loginTextColorValue);

		if (mTextPromoCode != null) {
			((RelativeLayout.LayoutParams)mTextPromoCode.getLayoutParams()).addRule(RelativeLayout.BELOW, mButtonLogin.getId());
			if (!isEmptyEditText(mTextPromoCode)) {
				mTextPromoCode.setEnabled(false);
				mButtonPromoCode.setTag(PromoButtonState.CHANGE);
				mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_change"));
			} else {
				mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
				mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
				mTextPromoCode.setEnabled(true);
			}

			// Example: after an "OKPROMO" result the field still holds the code, so the length is
			// non-zero and the LOGIN branch runs. After a plain account login it is empty, so the
			// close button is shown.
			if (mTextPromoCode.getText().length() == 0) {
				mTextLoginPassword.setVisibility(View.GONE);
				mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login_close"));
				mButtonLogin.setTag(TypeLoginForm.LOGOUT);

			} else {
				mTextLoginPassword.setVisibility(View.VISIBLE);
				mTextLoginPassword.setEnabled(true);
				mTextLoginUser.setEnabled(true);
				mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login"));
				mButtonLogin.setTag(TypeLoginForm.LOGIN);

				((RelativeLayout.LayoutParams)mTextLoginMessage.getLayoutParams()).addRule(RelativeLayout.BELOW, mTextLoginPassword.getId());
			}
		} else {
			// Without promo codes, the logged-in view always offers only the close button, with
			// the message placed under the user field.
			mTextLoginPassword.setVisibility(View.GONE);
			mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login_close"));
			mButtonLogin.setTag(TypeLoginForm.LOGOUT);

			((RelativeLayout.LayoutParams)mTextLoginMessage.getLayoutParams()).addRule(RelativeLayout.BELOW, mTextLoginUser.getId());
		}
		// The logged-in form always enables the main button, whatever the fields contain.
		setEnabledButton(true, mButtonLogin);

		((RelativeLayout.LayoutParams)mButtonLogin.getLayoutParams()).addRule(RelativeLayout.BELOW, mTextLoginMessage.getId());
		mButtonLogin.setVisibility(View.VISIBLE);
		mCustomLoginMessage.setVisibility(View.VISIBLE);
		mTextLoginMessage.setVisibility(View.VISIBLE);
		if (mProcessingPanel.getVisibility() == View.VISIBLE) {
			mProcessingPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Locks input and swaps the button and messages for the progress panel. The promo field is
	 * moved under the panel so it stays visible but disabled.
	 */
	private void showInProgressForm() {
		mTextLoginUser.setEnabled(false);
		mTextLoginPassword.setEnabled(false);
		mButtonLogin.setVisibility(View.GONE);
		mCustomLoginMessage.setVisibility(View.GONE);
		mProcessingPanel.setVisibility(View.VISIBLE);
		mTextLoginMessage.setVisibility(View.GONE);

		if (mTextPromoCode != null) {
			((RelativeLayout.LayoutParams)mTextPromoCode.getLayoutParams()).addRule(RelativeLayout.BELOW, mProcessingPanel.getId());
			mTextPromoCode.setEnabled(false);
		}
	}

	/**
	 * mTextPromoCode is null when promo codes are off, hence the check.
	 */
	private void clearForm() {
		mTextLoginUser.setText("");
		mTextLoginPassword.setText("");
		if (mTextPromoCode != null)
			mTextPromoCode.setText("");
	}

	/**
	 * Fills the title, user label and message for the logged-in view. What it shows depends on the
	 * current login's result code ("OK", "OKPROMO" or "OKALL"), and only UserPasswordProfile data
	 * is read.
	 */
	private void updateAccountDescription(ProfileData profileData, final String message) {
		String loginTitle = ResourceResolver.getTextByLevel("text_loginfragment_title_logged");
		mTextTitle.setText(loginTitle);
		if (profileData instanceof UserPasswordProfile) {
			Login login = LoginManager.getInstance().getCurrentLogin();
			// getCode() must not be null, because equalsIgnoreCase is called on it directly.
			if (login.getCode().equalsIgnoreCase("OK")) {
				mTextLoginUser.setText(((UserPasswordProfile) profileData).getUser());
				mTextViewLoginUser.setText(((UserPasswordProfile) profileData).getUser());
			} else
			if (login.getCode().equalsIgnoreCase("OKPROMO")) {
				// For a promo-only result, the stored user and password are blanked in the profile
				// itself, and the title goes back to the login title.
				PromoCodeProfile promocodeProfile = (PromoCodeProfile) login.getProfileData();
				promocodeProfile.setPassword("");
				promocodeProfile.setUser("");
				mTextLoginUser.setText("");
				mTextLoginPassword.setText("");
				loginTitle = ResourceResolver.getTextByLevel("text_loginfragment_title");
				mTextTitle.setText(loginTitle);
			} else
			if (login.getCode().equalsIgnoreCase("OKALL")){
				mTextLoginUser.setText(((UserPasswordProfile) profileData).getUser());
				// The second setText replaces the first, so the field ends up showing the promo
				// label, a space and the code; the same happens to the label two lines below. The
				// cast needs profileData to be a PromoCodeProfile.
				mTextLoginUser.setText(ResourceResolver.getTextByLevel("text_login_logged_promocode") + " " + ((PromoCodeProfile) profileData).getPromoCode() );
				mTextViewLoginUser.setText(((UserPasswordProfile) profileData).getUser());
				mTextViewLoginUser.setText(ResourceResolver.getTextByLevel("text_login_logged_promocode") + " " + ((PromoCodeProfile) profileData).getPromoCode() );
			}
			mTextLoginUser.setEnabled(false);
		}

		if (!TextUtils.isEmpty(message)) {
			// The message may hold the two characters backslash and n, which are turned into real
			// line breaks here. An empty or null message leaves the previous text in place.
			mTextLoginMessage.setText(message.replace("\\n", "\n"));
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		final LoginManager loginManager = LoginManager.getInstance();
		synchronized (loginManager) {
			// The fragment registers with the manager again each time a result arrives, under the
			// manager's monitor.
			loginManager.addObserver(this);
		}

		// When the fragment is not attached, getActivity() would return null, so the result is
		// dropped.
		if (!isAdded()) {
			return;
		}

		// arg must be an Integer. 1 means logged in, -2 a refused login with a message, -3 a
		// connection error, and 2 a completed logout. Any other code is ignored.
		switch ((Integer)arg) {
			case 1:
				getActivity().runOnUiThread(new Runnable() {
					// After a successful login, the account view is shown, any server message
					// appears as a dialog, and then the host's onKioskClicked runs. That call
					// requires the host to be a ViewerPlusActivity.
					public synchronized void run() {
						showLoginForm(TypeLoginForm.LOGOUT, loginManager);

						String message = loginManager.getCurrentLogin().getMessage();

						if (message != null && !message.isEmpty()) {
							String messageImportant = ResourceResolver.getTextByLevel("text_loginfragment_title");
							String messageDesc = message.replace("\\n", "\n");
							UIUtils.showAlertDialog(LoginFragment.this.getContext(), messageImportant, messageDesc);
						}

						((ViewerPlusActivity) getActivity()).onKioskClicked();
					}
				});
				break;
			case -2:
				// Read here, before later observers of the same result (a kiosk taking it for a
				// dead session) log out and clear it.
				final String message = loginManager.getCurrentLogin().getMessage();
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showLoginForm(TypeLoginForm.LOGIN, loginManager);

						if (message != null && !message.isEmpty()) {
							// The server message for a refused login is shown under the
							// billing-warning title, and the form goes back to credential entry.
							String messageImportant = ResourceResolver.getTextByLevel("text_dialog_billing_warning");
							String messageDesc = message.replace("\\n", "\n");
							UIUtils.showAlertDialog(LoginFragment.this.getContext(), messageImportant, messageDesc);
						}
					}
				});
				break;
			case -3:
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showLoginForm(TypeLoginForm.LOGIN, loginManager);
						String messageImportant = ResourceResolver.getTextByLevel("text_loginfragment_title");
						// A connection failure always shows the fixed error text, because there is
						// no server message to show.
						String messageDesc = ResourceResolver.getTextByLevel("literal_login_error_http");
						UIUtils.showAlertDialog(LoginFragment.this.getContext(), messageImportant, messageDesc);
					}
				});
				break;
			case 2:
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// The fields are cleared first, so the login form comes up empty after a
						// logout.
						clearForm();
						showLoginForm(TypeLoginForm.LOGIN, loginManager);
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing focus and hiding the keyboard stops it staying open over the next screen.
		clearFocusAndHideKeyboard();
	}

	public void clearFocusAndHideKeyboard() {
		mTextLoginUser.clearFocus();
		mTextLoginPassword.clearFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the user field's window token, which is valid while the view is attached, so it is
		// called from onPause.
		imm.hideSoftInputFromWindow(mTextLoginUser.getWindowToken(), 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LoginManager loginManager = LoginManager.getInstance();
		// Unregistering stops later login results from reaching views that are already destroyed.
		loginManager.deleteObserver(this);

		mTextLoginUser.addTextChangedListener(null);
		mTextLoginPassword.setOnKeyListener(null);
		if (mTextPromoCode != null)
			mTextPromoCode.addTextChangedListener(null);
	}

	/**
	 * The button's background must not be null, because its colour filter is set directly.
	 * Disabled buttons are drawn grey, and enabled buttons have the filter removed.
	 */
	private void setEnabledButton(boolean enabled, Button button) {
		if (enabled) {
			button.setEnabled(true);
			button.getBackground().setColorFilter(null);
		} else {
			button.setEnabled(false);
			button.getBackground().setColorFilter(mGrayscaleFilter);
		}
	}

	private class UserTextChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			boolean valid = !isEmptyEditText(mTextLoginUser) && !isEmptyEditText(mTextLoginPassword);
			setEnabledButton(valid, mButtonLogin);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private class PasswordTextChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			boolean valid = !isEmptyEditText(mTextLoginUser) && !isEmptyEditText(mTextLoginPassword);
			setEnabledButton(valid, mButtonLogin);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private class PromoCodeTextChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the new text directly, so the validate button is enabled as soon as one
			// character is present.
			boolean valid = s.length() > 0;
			setEnabledButton(valid, mButtonPromoCode);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Attached to both the password and promo fields. Enter submits the same way the login button
	 * does, but only when the user field has text; otherwise the key passes on unhandled.
	 */
	private class EnterKeyListener implements View.OnKeyListener {

		public boolean onKey(View v, int keyCode, KeyEvent paramKeyEvent) {
			if (isEmptyEditText(mTextLoginUser))
				return false;
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (AppConfig.getInstance().usePromoCode())
					loginPromoCode();
				else
					loginAction();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Holds the activity weakly, so the spans placed into the custom message do not keep the
	 * activity alive.
	 */
	static class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, CustomURLSpan> {

		private WeakReference<FragmentActivity> mWeakRefActivity;
		public URLSpanConverter(FragmentActivity activity) {
			mWeakRefActivity = new WeakReference<>(activity);
		}
		@Override
		public CustomURLSpan convert(URLSpan spanSrc) {
			return new CustomURLSpan(spanSrc.getURL(), mWeakRefActivity.get());
		}
	}

	/**
	 * Link span that opens the URL in WebActivity with autoscale set, instead of the default link
	 * handling.
	 */
	@SuppressLint("ParcelCreator")
	static class CustomURLSpan extends URLSpan {

		private WeakReference<FragmentActivity> mWeakRefActivity;

		public CustomURLSpan(String url) {
			super(url);
		}

		public CustomURLSpan(String url, FragmentActivity activity) {
			super(url);
			mWeakRefActivity = new WeakReference<>(activity);
		}

		public CustomURLSpan(Parcel src) {
			super(src);
		}

		@Override
		public void onClick(View widget) {
			// If the activity has already been collected, the click does nothing.
			final FragmentActivity activity = mWeakRefActivity.get();
			if (activity != null) {
				activity.startActivity(
						new Intent(activity, WebActivity.class)
								.putExtra("uri_web", getURL())
								.putExtra("autoscale", true)
				);
			}
		}
	}

	/**
	 * The configured message is parsed as HTML. Its links are replaced with CustomURLSpan so they
	 * open in WebActivity, and LinkMovementMethod makes them respond to taps. An empty message
	 * hides the view.
	 */
	private void setCustomLoginMessage() {

		String customMessage = AppConfig.getInstance().getCustomLoginMessage();
		if (TextUtils.isEmpty(customMessage)) {
			mCustomLoginMessage.setVisibility(View.GONE);
		} else {
			mCustomLoginMessage.setMovementMethod(LinkMovementMethod.getInstance());
			Spanned spanned = Html.fromHtml(customMessage);
			mCustomLoginMessage.setText(RichTextUtils.replaceAll(spanned, URLSpan.class,
					new URLSpanConverter(getActivity())));

		}
	}

	/**
	 * Fills in the text, icons and backgrounds from ResourceResolver and attaches the listeners.
	 * The promo part needs bindViews to have run with promo codes enabled.
	 */
	private void initViews(View view) {

		mTextTitle.setText(ResourceResolver.getTextByLevel("text_loginfragment_title"));

		setCustomLoginMessage();

		TextView sendLoginData = (TextView) view.findViewById(R.id.login_text_sendData);
		sendLoginData.setText(ResourceResolver.getTextByLevel("text_login_process"));

		mTextLoginUser.setCompoundDrawablesWithIntrinsicBounds(ResourceResolver.getDrawableByLevel(this.getActivity(), "menu_login_user.png", ResourceResolver.Level.GLOBAL_PAYLOAD), null, null, null);
		mTextLoginUser.addTextChangedListener(new UserTextChangedListener());
		mTextLoginPassword.addTextChangedListener(new PasswordTextChangedListener());

		mTextLoginUser.setHint(ResourceResolver.getTextByLevel("text_login_user"));
		UIWrapper.setBackground(mTextLoginUser, "menu_login_textedit_bg.9.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
		mTextLoginPassword.setTypeface(Typeface.DEFAULT);
		mTextLoginPassword.setCompoundDrawablesWithIntrinsicBounds(ResourceResolver.getDrawableByLevel(this.getActivity(), "menu_login_lock.png", ResourceResolver.Level.GLOBAL_PAYLOAD), null, null, null);
		UIWrapper.setBackground(mTextLoginPassword, "menu_login_textedit_bg.9.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
		mTextLoginPassword.setHint(ResourceResolver.getTextByLevel("text_login_password"));

		mTextLoginPassword.setOnKeyListener(new EnterKeyListener());

		mButtonLogin.setOnClickListener(this);
		mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login"));

		UIWrapper.setBackground(mButtonLogin, "menu_login_boton_bg.9.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

		if (AppConfig.getInstance().usePromoCode()) {
			mTextPromoCode.setHint(ResourceResolver.getTextByLevel("text_login_promo_code"));
			mTextPromoCode.setOnKeyListener(new EnterKeyListener());
			mTextPromoCode.addTextChangedListener(new PromoCodeTextChangedListener());

			mButtonPromoCode.setOnClickListener(this);
			// Sets the button's hint, not its text. The visible text is set later by the form
			// methods.
			mButtonPromoCode.setHint(ResourceResolver.getTextByLevel("button_promocode_validate"));

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCustomLoginMessage.getLayoutParams();
			// With promo codes enabled, the custom message is placed under the promo button
			// instead of where the layout puts it.
			layoutParams.addRule(RelativeLayout.BELOW, mButtonPromoCode.getId());
		}

		boolean showAutoLoginDisableButton = false;
		// The option is looked up twice: once to check it is present, and once to read its value.
		if (VisorApp.getInstance().config.getOptionValueBoolean("showAutoLoginDisableButton", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD) != null){
			showAutoLoginDisableButton = VisorApp.getInstance().config.getOptionValueBoolean("showAutoLoginDisableButton", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
		} else {
			// A missing option means the don't-show-again button is allowed.
			showAutoLoginDisableButton = true;
		}

		boolean isDialog = getArguments() != null && getArguments().getBoolean(AUTO_DIALOG, false);

		if (isDialog && showAutoLoginDisableButton) {
			loginButtonDontShowAgain.setVisibility(View.VISIBLE);
			loginButtonDontShowAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Assumes a LoadingDialogFragment tagged "loadingDialog" is in the activity's
					// fragment manager. It is dismissed allowing state loss, and -1L is saved as
					// the last-shown value.
					LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("loadingDialog");
					loadingDialogFragment.dismissAllowingStateLoss();
					SharedPreferencesWrapper.saveLastLoginDialogShown(-1L);
				}
			});
		}
	}
}

/*
 * Shows a login screen whose form is an HTML page rendered in a WebView from the "login.mustache"
 * template, with a native panel and promo-code controls around it. The fragment observes
 * LoginManager: onCreateView registers it and picks the first form from the manager's state, and
 * update() later redraws the form when the manager reports a numeric result code. The page reports
 * back through LoginJSInterface into jsHandler, whose type strings are matched to JSTypes and
 * routed to login, sign-up, logout, dismissal or promo-code actions. A processing panel covers the
 * screen until onLoadFinished hides it and reveals the WebView.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.R;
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
import com.galdaro.visor.web.LoginJSInterface;
import com.galdaro.visor.web.VisorWebClient;
import com.galdaro.visor.wrappers.UIWrapper;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.CompileListener;
import es.galdaro.webwrapper.webbridge.BaseWrapperBridge;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A UI to perform a user login
 */
@SuppressLint("ValidFragment")
public class CustomLoginFragment extends Fragment implements View.OnClickListener, Observer, LoginJSInterface.LoginWebProvider {
	
	public static String TAG = "CustomLoginFragment";
	
	/**
	 * Stored as the promo button's tag; enum constants are singletons, so onClick can compare the
	 * tag with ==.
	 */
	private enum PromoButtonState {
		VALIDATE, CHANGE
	}
	
	enum TypeLoginForm {
		LOGIN, LOGOUT, LOGOUT_PROMO, INPROCESS
	}
	
	/**
	 * Shown while a request runs or a page is loading; hidden again by onLoadFinished or
	 * showLogOutForm.
	 */
	private LinearLayout mProcessingPanel;
	private RelativeLayout mAccountDescription;
	private RelativeLayout mContainer;
	private TextView mTextTitle;
	private TextView mAccountDisplayName;
	private TextView mTextLoginMessage;
	/**
	 * Both promo-code fields stay null unless AppConfig enables promo codes, because bindViews
	 * looks them up only in that case.
	 */
	private EditText mTextPromoCode;
	private ImageView mAccountIcon;
	private Button mButtonPromoCode;
	/**
	 * Built once in onCreate and applied by setEnabledButton to grey out a disabled button's
	 * background.
	 */
	private ColorFilter mGrayscaleFilter;
	private WebView webView;
	public static final String IS_DIALOG = "IS_DIALOG";
	public static final String AUTO_DIALOG = "AUTO_DIALOG";
	
	
	private BaseWrapperBridge baseWrapperBridge;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Creates a grayscale filter
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps every color to its gray level, so the resulting filter renders a
		// drawable in grayscale.
		cm.setSaturation(0);
		
		mGrayscaleFilter = new ColorMatrixColorFilter(cm);
	}
	
	/**
	 * Must run before showLoginForm or onLoadFinished, which use webView, mProcessingPanel and
	 * mContainer without null checks.
	 */
	private void bindViews(View view) {
		//Views
		mTextTitle = (TextView) view.findViewById(R.id.login_text_title);
		mAccountDescription = (RelativeLayout) view.findViewById(R.id.display_account);
		mAccountDisplayName = (TextView) view.findViewById(R.id.text_login_display_name);
		mTextLoginMessage = (TextView) view.findViewById(R.id.login_text_description);
		mAccountIcon = (ImageView) view.findViewById(R.id.login_account_icon);
		mProcessingPanel = (LinearLayout) view.findViewById(R.id.login_layout_processing);

		webView = (WebView) view.findViewById(R.id.webView);

		mContainer = (RelativeLayout) view.findViewById(R.id.fragment_login_container);

		// The WebView stays hidden and the processing panel visible until onLoadFinished, so no
		// half-loaded page is shown.
		webView.setVisibility(View.GONE);
		// A transparent background lets the fragment's own tiled background show through the page.
		webView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mProcessingPanel.setVisibility(View.VISIBLE);
		webSettings(webView);

		webView.setWebViewClient(new VisorWebClient(getActivity()));

		if (AppConfig.getInstance().usePromoCode()) {
			mTextPromoCode = (EditText) view.findViewById(R.id.text_promo_code);
			mButtonPromoCode = (Button) view.findViewById(R.id.login_button_promocode);
		}
    }

	/**
	 * JavaScript must be on for the template page to run its scripts; form-data saving is off, so
	 * the WebView does not store what is typed into the login fields.
	 */
	private void webSettings(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		webSettings.setSaveFormData(false);
	}


	private void initViews(View view) {
		TextView textView = (TextView) view.findViewById(R.id.login_text_sendData);
		textView.setText(ResourceResolver.getTextByLevel("text_login_process"));
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		int idLayout;
		// AUTO_DIALOG chooses the dialog layout, and showLogInForm and onLoadFinished read the
		// same flag to adapt the page and the container height.
		if (getArguments() != null &&  getArguments().getBoolean(AUTO_DIALOG)) {
			 idLayout = R.layout.fragment_login_dialog;
		} else {
			 idLayout = R.layout.fragment_login;
		}
		View view = inflater.inflate(idLayout, container, false);
		
		UIWrapper.
				setRepeatedBackgroundByLevel(view, "menu_details_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
		
		bindViews(view);
		initViews(view);
		
		//Reset state
		final LoginManager loginManager = LoginManager.getInstance();
		// Registration and the state check run under the manager's monitor, the same lock
		// java.util.Observable uses for its own observer bookkeeping; the form drawn here reflects
		// the state at the moment of registering.
		synchronized (loginManager) {
			loginManager.addObserver(this);
			if (loginManager.isLoginInProcess()) {
				showLoginForm(TypeLoginForm.INPROCESS, loginManager);
			} else if (loginManager.isLogged()) {
				showLoginForm(TypeLoginForm.LOGOUT, loginManager);
			} else {
				showLoginForm(TypeLoginForm.LOGIN, loginManager);
			}
		}

		baseWrapperBridge = new BaseWrapperBridge(webView, new LoginJSInterface(this));

		return view;
	}
	
	/**
	 * Reads the code of the current login, so it expects the current profile to be a
	 * PromoCodeProfile and the promo field to be bound; it then clears the field, puts the same
	 * code back and submits it again.
	 */
	private void logoutPromoCode(final LoginManager loginManager) {
		String promoCode = ((PromoCodeProfile) loginManager.getCurrentLogin().getProfileData()).getPromoCode();
		clearForm();
		mTextPromoCode.setText(promoCode);
		loginPromoCode();
	}
	
	private void logoutNormal(final LoginManager loginManager) {
		loginManager.logout(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case (R.id.login_button_promocode):
				// Only an explicit CHANGE tag re-enables editing; VALIDATE or a button with no tag
				// yet falls through to submitting the code.
				if (mButtonPromoCode.getTag() == PromoButtonState.CHANGE) {
					//Set edit text enabled
					mTextPromoCode.setEnabled(true);
					//change button state
					mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
					mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
				} else {
					loginPromoCode();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Hides the soft keyboard first, using the focused view's window token; with no focused view
	 * the keyboard step is skipped.
	 */
	private void loginAction(final String login, final String password) {
		//hide the keyboard now.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getActivity().getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		final LoginManager loginManager = LoginManager.getInstance();
		//change the form
		showLoginForm(TypeLoginForm.INPROCESS, loginManager);
		//Let's try to login
		loginManager.login(new UserPasswordProfile(login, password), this);
	}
	
	
	
	/**
	 * Synchronized on the fragment, so calls from update and from this fragment's own handlers
	 * render one at a time; LOGOUT_PROMO matches no branch and draws nothing.
	 */
	private synchronized void showLoginForm(TypeLoginForm typeForm, LoginManager loginManager) {
		if (typeForm == TypeLoginForm.LOGIN) {
			showLogInForm();
		} else if (typeForm == TypeLoginForm.LOGOUT) {
			Login login = loginManager.getCurrentLogin();
			updateAccountDescription(login.getProfileData(), login.getMessage());
		} else if (typeForm == TypeLoginForm.INPROCESS) {
			showInProgressForm();
		}
	}
	
	private void showLogInForm() {

		// Each key fills a placeholder in login.mustache; keys left out, such as the promo or
		// sign-up entries, leave those parts of the page empty.
		HashMap<String, Object> map = new HashMap<>();
		map.put("isAndroid", true);
		map.put("isDialog", getArguments() != null && getArguments().getBoolean(AUTO_DIALOG, false));
		map.put("showLoginView", true);
		map.put("textButtonLogin", ResourceResolver.getTextByLevel("button_login"));
		map.put("textHintUser", ResourceResolver.getTextByLevel("text_login_user"));
		map.put("textHintPassword", ResourceResolver.getTextByLevel("text_login_password"));
        map.put("customLoginMessage", AppConfig.getInstance().getCustomLoginMessage());
		map.put("textLabelTitle", ResourceResolver.getTextByLevel("text_loginfragment_title"));

		if (AppConfig.getInstance().usePromoCode()) {
			map.put("textHintPromoCode", ResourceResolver.getTextByLevel("text_login_promo_code"));
			map.put("textButtonValidateCode", ResourceResolver.getTextByLevel("button_promocode_validate"));
		}

		// The sign-up button is offered only when the configured URL is non-null and non-empty; an
		// empty string behaves like no URL.
		if (AppConfig.getInstance().getURLService("signUpUrl", ConfigCompacter.Source.COMMON) != null && AppConfig.getInstance().getURLService("signUpUrl", ConfigCompacter.Source.COMMON).length() > 0) {
			map.put("signupUrl", AppConfig.getInstance().getURLService("signUpUrl", ConfigCompacter.Source.COMMON));
			map.put("textButtonSignUp", ResourceResolver.getTextByLevel("button_signup"));
		}

		Boolean showAutoLoginDisable = VisorApp.getInstance().config.getOptionValueBoolean("showAutoLoginDisableButton", ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
		// A missing option counts as true, so the "don't show again" button appears by default;
		// only an explicit false hides it.
		if (showAutoLoginDisable == null || showAutoLoginDisable) {
			showAutoLoginDisable = true;
		} else {
			showAutoLoginDisable = false;
		}
		// The button is added only when the screen runs as the automatic dialog and the option
		// allows it.
		if (getArguments() != null && getArguments().getBoolean(AUTO_DIALOG, false)  && showAutoLoginDisable) {
			map.put("textDontShow", ResourceResolver.getTextByLevel("button_disable_autologin"));
		}

		WebWrapper.getInstance().compile("login.mustache", map, new CompileListener() {
			@Override
			public void onCompileFinish(String compileTemplate) {
				// false clears the in-memory resource cache but keeps files on disk.
				webView.clearCache(false);
				// The base URL points to the app's files directory plus "/webapp/", so relative
				// asset paths in the compiled HTML resolve to files stored there.
				webView.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/webapp/", compileTemplate, "text/html", "utf-8", null);
			}
		});
	}
	
	/**
	 * Returns true only for a field whose text has length 0; whitespace counts as text.
	 */
	private boolean isEmptyEditText(EditText editText) {
		if (editText.getText().length() > 0) {
			return false;
		} else {
			return true;
		}
	}
	
	private void showLogOutForm(String userName) {

		HashMap<String, Object> map = new HashMap<>();
		map.put("isAndroid", true);
		map.put("showLogoutView", true);
		map.put("textButtonLogout", ResourceResolver.getTextByLevel("button_login_close"));
		map.put("textUserName", userName);

		WebWrapper.getInstance().compile("login.mustache", map, new CompileListener() {
			@Override
			public void onCompileFinish(String compileTemplate) {
				webView.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/webapp/", compileTemplate, "text/html", "utf-8", null);
			}
		});

		if (mProcessingPanel.getVisibility() == View.VISIBLE) {
			mProcessingPanel.setVisibility(View.GONE);
		}
    }
	
	
	private void showInProgressForm() {
		mProcessingPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The logout view is drawn only for a user/password profile whose login code equals "OK",
	 * compared ignoring case; for any other profile or code the screen is left as it is.
	 */
	private void updateAccountDescription(ProfileData profileData, String message) {
		String loggedText = ResourceResolver.getTextByLevel("text_loginfragment_title_logged");
		if (profileData instanceof UserPasswordProfile && LoginManager.getInstance().getCurrentLogin().getCode().equalsIgnoreCase("OK")) {
			showLogOutForm(((UserPasswordProfile) profileData).getUser());
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		final LoginManager loginManager = LoginManager.getInstance();
		
		synchronized (loginManager) {
			loginManager.addObserver(this);
		}
		
		// Nothing to do when the fragment is not attached
		if (!isAdded()) {
			return;
		}
		
		// The payload must be an Integer, or the cast fails; codes other than 1, 2, -2 and -3 are
		// ignored. Each branch posts its view work to the UI thread.
		switch ((Integer) data) {
			// Switches to the logged-in view and shows the login message if it has any; a message
			// containing the literal two characters backslash and n, such as "Hi\nAll", is split
			// onto two lines.
			case 1:
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoginForm(TypeLoginForm.LOGOUT, loginManager);
						String message = loginManager.getCurrentLogin().getMessage();
						if (message != null && !message.isEmpty()) {
							
							String title = ResourceResolver.getTextByLevel("text_loginfragment_title");
							message = message.replace("\\n", "\n");
							UIUtils.showAlertDialog(getContext(), title, message);
						}
					}
				});
				break;
			// Empties the promo field and shows the login form again.
			case 2:
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						clearForm();
						showLoginForm(TypeLoginForm.LOGIN, loginManager);
					}
				});
				break;
			// Returns to the login form and shows the message under the billing-warning title,
			// with the same newline handling as code 1.
			case -2:
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoginForm(TypeLoginForm.LOGIN, loginManager);
						String message = loginManager.getCurrentLogin().getMessage();
						if (message != null && !message.isEmpty()) {
							String title = ResourceResolver.getTextByLevel("text_dialog_billing_warning");
							message = message.replace("\\n", "\n");
							UIUtils.showAlertDialog(getContext(), title, message);
						}
					}
				});
				break;
			// Returns to the login form and always shows the fixed HTTP error text, whatever the
			// login's message.
			case -3:
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						showLoginForm(TypeLoginForm.LOGIN, loginManager);
						
						String title = ResourceResolver.getTextByLevel("text_loginfragment_title");
						String message = ResourceResolver.getTextByLevel("literal_login_error_http");
						UIUtils.showAlertDialog(getContext(), title, message);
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
		clearFocusAndHideKeyboard();
	}
	
	/**
	 * A null filter removes the grayscale, so a re-enabled button gets its original colors back.
	 */
	private void setEnabledButton(final boolean enable, Button button) {
		if (enable) {
			button.setEnabled(true);
			button.getBackground().setColorFilter(null);
		} else {
			button.setEnabled(false);
			button.getBackground().setColorFilter(mGrayscaleFilter);
		}
	}
	
	/**
	 * The page's own form is compiled anew with the login view; only the native code field keeps
	 * text.
	 */
	private void clearForm() {
		if (mTextPromoCode != null) {
			mTextPromoCode.setText("");
		}
	}
	
	public void clearFocusAndHideKeyboard() {
		// Clearing focus first lets the keyboard be hidden using the WebView's window token, which
		// covers input typed into the page.
		webView.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LoginManager loginManager = LoginManager.getInstance();
		// Pairs with addObserver in onCreateView so the manager stops notifying, and holding, a
		// fragment whose views are gone.
		loginManager.deleteObserver(this);
	}

	@Override
	public void onLoadFinished() {
		boolean isDialog = false;
		if (getArguments() != null) {
			isDialog = getArguments().getBoolean(AUTO_DIALOG);
		}
		final boolean finalIsDialog = isDialog;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProcessingPanel.setVisibility(View.GONE);
				if (finalIsDialog) {
					// Only the dialog layout gets its height adjusted; the full-screen layout
					// shows the WebView right away.
					mContainer.getViewTreeObserver().addOnPreDrawListener(
							new ViewTreeObserver.OnPreDrawListener() {

								@Override
								public boolean onPreDraw() {
									// Gets executed once the view is drawn and each element has its final height
									// it may occur twice, so we remove the listener
									if (mContainer.getMeasuredHeight() != 0) {
										mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
										mContainer.getLayoutParams();
										FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
												FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
										mContainer.setLayoutParams(params);
									}

									// Returns false so the current draw is canceled and another is scheduled right a way.
									return false;
								}
							});
				}
				webView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void jsHandler(String type, String data) {
		// The type must equal a JSTypes constant name exactly, such as "onLogin", or valueOf
		// throws IllegalArgumentException.
		switch (JSTypes.valueOf(type)) {
			case onLogin:
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject != null){
						// Both "user" and "password" must be present; if either is missing, get
						// throws JSONException, the stack trace is printed and no login starts.
						onLogin(jsonObject.get("user").toString(), jsonObject.get("password").toString());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case onSignUp:
				onSignUp();
				break;
			case onLogout:
				onLogout();
				break;
			case onDontShow:
				onDontShow();
				break;
			case onPromoCode:
				onPromoCode(data);
				break;
			default:
				break;
		}
	}

	/**
	 * The page sends its form as onLogin does, with the code under "promocode".
	 */
	private void onPromoCode(final String data) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// optString returns "" for a missing key, so an incomplete form still produces
					// a profile rather than failing.
					JSONObject form = new JSONObject(data);
					showLoginForm(TypeLoginForm.INPROCESS, LoginManager.getInstance());
					LoginManager.getInstance().login(new PromoCodeProfile(form.optString("user"), form.optString("password"),
							form.optString("promocode")), CustomLoginFragment.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * The code of the native field alone: the user and password belong to the page's form.
	 */
	private void loginPromoCode() {
		showLoginForm(TypeLoginForm.INPROCESS, LoginManager.getInstance());
		LoginManager.getInstance().login(new PromoCodeProfile("", "", mTextPromoCode.getText().toString()), this);
	}

	private void onLogout() {
		logoutNormal(LoginManager.getInstance());
	}

	/**
	 * Expects a LoadingDialogFragment under the tag "loadingDialog"; it dismisses it even after
	 * state has been saved, then stores -1L through saveLastLoginDialogShown.
	 */
	private void onDontShow() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) fm.findFragmentByTag("loadingDialog");
		loadingDialogFragment.dismissAllowingStateLoss();
		SharedPreferencesWrapper.saveLastLoginDialogShown(-1L);
	}

	private void onSignUp() {
		// The sign-up URL is passed both as the page to load and as its name.
		Intent intent = new Intent(getActivity(), WebActivity.class).putExtra("fromcustombutton", false);
		intent.putExtra("uri_web", AppConfig.getInstance().getURLService("signUpUrl",ConfigCompacter.Source.COMMON));
		intent.putExtra("autoscale", true);
		intent.putExtra("uri_name", AppConfig.getInstance().getURLService("signUpUrl",ConfigCompacter.Source.COMMON));
		startActivity(intent);
	}

	private void onLogin(final String user, final String password) {
		// loginAction touches views and the keyboard, so it is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginAction(user, password);
			}
		});
	}

	/**
	 * Constant names double as the type strings the page sends to jsHandler, so renaming one
	 * breaks the page's calls.
	 */
	private enum JSTypes {
		onLogin,
		onSignUp,
		onLogout,
		onDontShow,
		onPromoCode;
	}

	private class PromoCodeTextChangedListener implements TextWatcher {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The promo button is enabled only while the field has at least one character;
			// clearing it greys the button out again.
			final boolean isNotEmpty = s.length() > 0;
			setEnabledButton(isNotEmpty, mButtonPromoCode);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
	 * Custom URLSpan to open a WebActivity
	 */
	@SuppressLint("ParcelCreator")
	static class CustomURLSpan extends URLSpan {
		
		/**
		 * A weak reference, so a span kept in text does not keep the activity alive; a collected
		 * activity makes onClick do nothing.
		 */
		private WeakReference<FragmentActivity> mWeakRefActivity;
		
		public CustomURLSpan(Parcel src) {
			super(src);
		}
		
		public CustomURLSpan(String url) {
			super(url);
		}
		
		public CustomURLSpan(String url, FragmentActivity activity) {
			super(url);
			mWeakRefActivity = new WeakReference<>(activity);
		}
		
		@Override
		public void onClick(View widget) {
			FragmentActivity activity = mWeakRefActivity.get();
			if (activity != null) {
				activity.startActivity(new Intent(activity, WebActivity.class)
						.putExtra("uri_web", getURL())
						.putExtra("autoscale", true));
			}
		}
	}
	
	static class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, CustomURLSpan> {
		
		private WeakReference<FragmentActivity> mWeakRefActivity;
		
		public URLSpanConverter(FragmentActivity activity) {
			mWeakRefActivity = new WeakReference<>(activity);
		}
		
		@Override
		public CustomURLSpan convert(URLSpan urlSpan) {
			
			// If the activity has already been collected, the new span holds a reference to null
			// and its clicks are ignored.
			return new CustomURLSpan(urlSpan.getURL(), mWeakRefActivity.get());
		}
	}
}

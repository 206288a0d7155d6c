/*
 * Shows a list of notification groups the user can switch on or off. The list is downloaded
 * through MASPreferences each time the fragment resumes, and the selected and unselected sets are
 * saved on pause. The downloaded NotificationGroupsModel is shared: the item-click listener
 * toggles its entries and persistPreferences saves them. The adapter exists only after a
 * successful download. A hidden tap sequence also runs: ten quick taps on the list fetch a device
 * ID over HTTP and show the reply, and in debug builds five taps on that text switch the MAS
 * service URL and reveal an editor for a custom one.
 */
package com.galdaro.mas.android.library.v3.notificationpreference;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.mas.android.library.BuildConfig;
import com.galdaro.mas.android.library.R;
import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.mas.android.library.v3.notificationpreference.adapter.NotificationAdapter;
import com.galdaro.mas.android.library.v3.notificationpreference.model.NotificationGroupsModel;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationsFragment extends Fragment {
	/**
	 * Milliseconds, applied to both the connection timeout and the socket read timeout of the
	 * device-ID request.
	 */
	private static final int TIMEOUT = 5000;
	/**
	 * Number of list taps needed, each within 300 ms of the previous one, before the device-ID
	 * request runs.
	 */
	private static final int CLICKS_FOR_DEVICE_ID = 10;
	private static final int CLICKS_FOR_MAS_DEBUG_URL = 5;

	private ListView mListView;
	private ProgressBar mLoadingBar;
	private TextView textView;

	private TextView deviceIdTextMASDebug;
	private View debugTextMASUrlView;
	private EditText debugMASUrlEditText;
	private Button debugMASButton;

	private NotificationAdapter mAdapter;

	/**
	 * Counts down once per list tap and is reset to 10 by debugCountDown. Once it reaches zero it
	 * only goes lower, so the device-ID request fires at most once per fragment instance.
	 */
	private int clicksForDeviceId = CLICKS_FOR_DEVICE_ID;
	/**
	 * Counts down once per tap on the device-ID text and is never reset, so only the fifth tap can
	 * make it zero.
	 */
	private int clicksForMASDebugURL = CLICKS_FOR_MAS_DEBUG_URL;

    
    private MASPreferences preferences;
    
    /**
     * Stays an empty model until the first download succeeds, when showNotifications replaces it.
     * Item clicks and persistPreferences both read whichever instance is current.
     */
    private NotificationGroupsModel notificationsGrouped = new NotificationGroupsModel();
    
    
    /** Arguments keyword **/ 
    private static final String PREF_CATEGORY_LAYOUT = "preference_group_arg";
    private int preferenceCategoryLayout = R.layout.preference_category;
    
    public static final String LOG_TAG = "NotificationsFragment";

	/**
	 * Tap window: each list ACTION_UP restarts this 300 ms timer, and if it runs out the tap count
	 * starts over. Example: nine taps 100 ms apart leave the count at 1; a 400 ms pause then lets
	 * onFinish reset it to 10.
	 */
	private CountDownTimer debugCountDown = new CountDownTimer(300, 50) {

		public void onTick(long millisUntilFinished) {}

		@Override
		public void onFinish() {
			// A count at zero or below is left alone, so after the request has fired the negative
			// count never climbs back to zero.
			if (clicksForDeviceId > 0)
				clicksForDeviceId = CLICKS_FOR_DEVICE_ID;
		}
	};
	
	/**
	 * Stores the layout in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment, so onCreate can read it back.
	 */
	public static NotificationsFragment newInstance(int preferenceLayout){
		NotificationsFragment fragment = new NotificationsFragment();
		Bundle args = new Bundle();
		args.putInt(PREF_CATEGORY_LAYOUT, preferenceLayout);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(PREF_CATEGORY_LAYOUT)){
			preferenceCategoryLayout = getArguments().getInt(PREF_CATEGORY_LAYOUT);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notification, container, false);

		mapGUI(v);
		initViews();

		// Must be set before onResume starts GetNotificationsTask, whose background step calls
		// preferences. onCreateView precedes onResume in the fragment lifecycle.
		preferences = MASClient.MAS().getMASPreferences();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts a fresh download on every resume; its result replaces the list shown.
		new GetNotificationsTask().execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		persistPreferences();
	}
	
	/**
	 * Saves the current model's selected and unselected sets. With no adapter yet, meaning no
	 * download has succeeded, nothing is saved.
	 */
	public void persistPreferences() {
		if (mAdapter == null)
			return;
		preferences.save(notificationsGrouped.getNotificationSelected(),
				notificationsGrouped.getNotificationUnSelected());
	}
	
	private void mapGUI(View v){
		mListView = (ListView) v.findViewById(R.id.fragment_pushnotifications_list);
		mLoadingBar = (ProgressBar) v.findViewById(R.id.fragment_pushnotifications_loadingbar);
		textView = (TextView) v.findViewById(R.id.fragment_pushnotifications_textView);
		deviceIdTextMASDebug = (TextView) v.findViewById(R.id.deviceIdTextMASDebug);
		debugTextMASUrlView = v.findViewById(R.id.debugTextMASUrlView);
		debugMASUrlEditText = (EditText) v.findViewById(R.id.debugMASUrlEditText);
		debugMASButton = (Button) v.findViewById(R.id.debugMASButton);
	}
	
	private void initViews() {
        mListView.setVisibility(View.GONE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The adapter updates the row first. Then the persisted flag for the same value is
            	// flipped in the shared model, which persistPreferences later saves.
            	mAdapter.onClick(position, view, id);
            	String value = mAdapter.getItem(position).getValue();
            	boolean persist = !notificationsGrouped.isNotificationPersisted(value);
            	notificationsGrouped.setNotificationPersisted(persist,value);
            	Log.e("CONT",""+ notificationsGrouped.getNotificationSelected().size());
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		        // Only finger lifts count as taps. Returning false leaves the event to the
		        // ListView, so scrolling and item clicks still work.
		        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
		            debugCountDown.cancel();
		            debugCountDown.start();
		        
					clicksForDeviceId--;
					if (clicksForDeviceId == 0) {
						debugCountDown.cancel();
						new GetDeviceIdTask().execute();
					}
		        }

		        return false;
			}
		});
	}
	
    private void showNotifications(NotificationGroupsModel groupsModel) {
        // Model, adapter and list all switch to the new result here, and the loading bar stays
        // hidden from now on.
        notificationsGrouped = groupsModel;
        mLoadingBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // getActivity is non-null here because GetNotificationsTask checks it before calling this
        // method.
        mAdapter = new NotificationAdapter(getActivity().getLayoutInflater(), notificationsGrouped, preferenceCategoryLayout);
        mListView.setAdapter(mAdapter);
	}
    
    private void showError() {
        mLoadingBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }
    
	public class GetNotificationsTask extends AsyncTask<Void, Void, NotificationGroupsModel> {
        @Override
        protected NotificationGroupsModel doInBackground(Void... params) {
            return preferences.downloadNotifications();
        }

        @Override
        protected void onPostExecute(NotificationGroupsModel groupsModel) {
            // The fragment may have been detached during the download; without an activity, no
            // view is touched.
            if (getActivity() == null)
                return;
            if (groupsModel == null) {
                showError();
				/* Si devuelve null borramos last-modified */
                NotificationPreferencesWrapper.deleteLastModified(NotificationsFragment.this.getActivity());
            } else {
                showNotifications(groupsModel);
            }
        }
    }

	public class GetDeviceIdTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Stays empty on a non-2xx status or any exception, and that empty text is still
			// shown.
			String response = "";

			// Instantiate an HttpClient
			AndroidHttpClient client = AndroidHttpClient.newInstance("");
			HttpParams parameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(parameters, TIMEOUT);
			// Path segments: the app secret from MASClient, a literal 0, then the ID from
			// PM_UUID.getID().
			HttpGet request = new HttpGet("https://service.example/rest/" + MASClient.MAS().getAppSecret() + "/0/" + PM_UUID.getID());

			// Execute the method.
			HttpResponse httpResponse;

			try {
				httpResponse = client.execute(request);

				// Checks if the response from the server has a correct HTTP status code.
				if (199 < httpResponse.getStatusLine().getStatusCode() && httpResponse.getStatusLine().getStatusCode() < 300) {
					response = Utils.getResponseBody(httpResponse.getEntity().getContent());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.close();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			Log.d("LOGTAG", "response : " + response);

			// Runs on the UI thread; the text becomes visible even when the response is empty.
			deviceIdTextMASDebug.setText(response);
			deviceIdTextMASDebug.setVisibility(View.VISIBLE);

			deviceIdTextMASDebug.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap lowers the shared counter. On exactly the fifth tap, a debug build
					// points MAS at a fixed URL and swaps the ID text for the URL editor.
					clicksForMASDebugURL--;
					// The switch to a debug service is left to debug builds.
					if (clicksForMASDebugURL == 0 && BuildConfig.DEBUG) {
						Toast.makeText(getActivity(), "MAS apuntando a http://10.10.10.222:8080/registrareventos", Toast.LENGTH_LONG).show();
						// The same fixed URL is applied and prefilled in the editor, so the field
						// starts in step with the active setting.
						MASClient.MAS().setServiceUrl("http://10.10.10.222:8080/registrareventos");
						deviceIdTextMASDebug.setVisibility(View.GONE);
						debugTextMASUrlView.setVisibility(View.VISIBLE);
						debugMASUrlEditText.setVisibility(View.VISIBLE);
						debugMASUrlEditText.setText("http://10.10.10.222:8080/registrareventos");
						debugMASButton.setVisibility(View.VISIBLE);
						debugMASButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Empty input is refused with a toast. Any other text becomes the
								// service URL unchanged and is echoed back.
								if (debugMASUrlEditText.getText().toString().isEmpty())
									Toast.makeText(getActivity(), "La url no es válida", Toast.LENGTH_LONG).show();
								else {
									MASClient.MAS().setServiceUrl(debugMASUrlEditText.getText().toString());
									Toast.makeText(getActivity(), "MAS apuntando a " + debugMASUrlEditText.getText().toString(), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			});
		}

	}

}

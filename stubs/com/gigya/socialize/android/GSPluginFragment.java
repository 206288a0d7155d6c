// Stand-in for the Gigya SDK's plugin fragment (a sign-in service, not rebuilt here): instead of
// the service's web screen-set it shows a small form (email, first and last name). Submitting it
// signs in at once: GSAPI gets a new session and its listeners get the user, whose UID is the
// email and whose "profile" is a JSON string with the fields the app reads.
package com.gigya.socialize.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSPluginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GSPluginFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PLUGIN = "plugin";
    private static final String ARG_PARAMS = "params";
    private static final String LOGIN_PROVIDER = "site";

    private GSPluginListener mPluginListener;
    private EditText mEmail;
    private EditText mFirstName;
    private EditText mLastName;

    /**
     * The fullScreen argument is ignored in this stub, unlike the Gigya SDK, where it sets whether
     * the plugin fills the screen.
     */
    public static GSPluginFragment newInstance(String plugin, GSObject params, boolean fullScreen) {
        GSPluginFragment fragment = new GSPluginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PLUGIN, plugin);
        args.putString(ARG_PARAMS, params.toJsonString());
        fragment.setArguments(args);
        return fragment;
    }

    public void setPluginListener(GSPluginListener pluginListener) {
        mPluginListener = pluginListener;
    }

    /**
     * This stub has an empty body, so the flag does nothing, unlike the Gigya SDK, which uses it
     * to show or hide a loading indicator while the plugin loads.
     */
    public void setShowLoadingProgress(boolean showLoadingProgress) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getContext());
        title.setText(getArguments().getString(ARG_PLUGIN) + " " + screenSet());
        form.addView(title);

        mEmail = addField(form, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mFirstName = addField(form, "First name", InputType.TYPE_CLASS_TEXT);
        mLastName = addField(form, "Last name", InputType.TYPE_CLASS_TEXT);

        Button submit = new Button(getContext());
        submit.setText("Sign in");
        submit.setOnClickListener(this);
        form.addView(submit);

        if (mPluginListener != null) {
            mPluginListener.onLoad(this, event("load"));
        }
        return form;
    }

    private EditText addField(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    @Override
    public void onClick(View view) {
        String email = mEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            mEmail.setError("Required");
            if (mPluginListener != null) {
                GSObject error = event("error");
                error.put("errorMessage", "missing email");
                mPluginListener.onError(this, error);
            }
            return;
        }
        String firstName = mFirstName.getText().toString().trim();
        JSONObject profile = new JSONObject();
        try {
            profile.put("email", email);
            profile.put("firstName", firstName);
            profile.put("lastName", mLastName.getText().toString().trim());
            profile.put("nickname", firstName);
            profile.put("photoURL", "");
            profile.put("profileURL", "");
            profile.put("thumbnailURL", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GSObject user = new GSObject();
        user.put("UID", email);
        user.put("loginProvider", LOGIN_PROVIDER);
        user.put("profile", profile.toString());

        if (mPluginListener != null) {
            mPluginListener.onEvent(this, event("login"));
        }
        GSSession session = new GSSession(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        GSAPI.getInstance().login(session, LOGIN_PROVIDER, user);
    }

    private String screenSet() {
        try {
            return new JSONObject(getArguments().getString(ARG_PARAMS)).optString("screenSet");
        } catch (JSONException e) {
            return "";
        }
    }

    private GSObject event(String name) {
        GSObject event = new GSObject();
        event.put("eventName", name);
        return event;
    }
}

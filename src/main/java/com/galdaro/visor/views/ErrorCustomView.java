/*
 * Shows an error screen inside a given container. It clears the container, inflates the error
 * layout into it, and sets the message text. When a link is given, a button is shown: the
 * KEY_RESTART value resets the app, and any other value is opened as a URI with ACTION_VIEW. The
 * button is tinted with the configured navigationBar color if one is set.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.config.ConfigCompacter;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.UIUtils;

public class ErrorCustomView extends View {

  /**
   * A sentinel link value that makes the button restart the app instead of opening a URI.
   */
  public static final String KEY_RESTART = "key_restart";
  private String mMessage = "";
  private String mLink = "", mButtonMessage = "";
  private View mView = null;
  private Context mContext;

  public ErrorCustomView(Context context) {
    super(context);
  }

  public ErrorCustomView(Context context, ViewGroup viewgroup, String message) {
    this(context, viewgroup, message, null, null);
  }

  public ErrorCustomView(Context context, ViewGroup viewgroup, String message, String link, String buttonMessage) {
    super(context);
    // The container is emptied first, so the error layout replaces whatever it showed before.
    if (viewgroup != null)
      viewgroup.removeAllViews();
    mContext = context;
    mMessage = message;
    // A null link keeps the empty default, and an empty link leaves the button in its
    // layout-defined state in initView.
    if(link != null)
    {
      mLink = link;
    }
    if(link != null)
    {
      mButtonMessage = buttonMessage;
    }
    initView(viewgroup);
  }

  /**
   * The layout is inflated only on the first call. With a non-null container, View.inflate
   * attaches the layout to it and returns the container, so the lookups below search the
   * container.
   */
  public void initView(ViewGroup viewgroup) {
    if (mView == null)
      mView = View.inflate(mContext, R.layout.invalid_config_fragment, viewgroup);
    TextView messageTextView = (TextView) mView.findViewById(R.id.error_textview);
    messageTextView.setText(mMessage);

    Button messageButton = (Button) mView.findViewById(R.id.error_button);
    if (!mLink.isEmpty()) {
      messageButton.setVisibility(View.VISIBLE);
      messageButton.setText(mButtonMessage);
      messageButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (mLink.equals(KEY_RESTART)) {
            VisorApp.getInstance().resetApp(mContext, false);
          } else {
            // Throws ActivityNotFoundException if no activity handles the parsed URI.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
            mContext.startActivity(i);
          }
        }
      });
    }
    // The tint is applied even when the button is not shown.
    String navigationBarColor = AppConfig.getInstance().getColorByLevel("navigationBar",
        ConfigCompacter.Source.COMMON, ResourceResolver.Level.GLOBAL_PAYLOAD);
    if (!TextUtils.isEmpty(navigationBarColor)) {
      messageButton.setBackgroundColor(UIUtils.getColorIdentifier(navigationBarColor));
    }
  }
}

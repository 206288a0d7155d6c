// Stand-in for the Gigya SDK's plugin listener (the sign-in service can't be had here): told by
// GSPluginFragment when its form is shown and when it is submitted.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;

public interface GSPluginListener {

    void onLoad(GSPluginFragment pluginFragment, GSObject event);

    void onError(GSPluginFragment pluginFragment, GSObject event);

    void onEvent(GSPluginFragment pluginFragment, GSObject event);
}

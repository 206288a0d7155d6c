/*
 * Builds Gigya screen-set plugin fragments for the login/registration screen and the
 * profile-update screen, with the screen-set names taken from AppConfig.
 */
package com.galdaro.visor.loginmanager.gigya;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;
import com.galdaro.visor.flowmanager.AppConfig;

public class GigyaFragmentChooser {

    public static GSPluginFragment getGigyaLoginFragment(GigyaPluginListener infoListener){
        GSObject registerParams = new GSObject();

        registerParams.put("screenSet", AppConfig.getInstance().getGigyaRegistrationLoginScreen());

        registerParams.put("sessionExpiration", -2);

        GSPluginFragment gsPluginFragment = GSPluginFragment.newInstance("accounts.screenSet", registerParams, false);
        // infoListener may be null, which is what the logout path in GigyaAccountsListener passes.
        gsPluginFragment.setPluginListener(infoListener);
        gsPluginFragment.setShowLoadingProgress(true);
        return gsPluginFragment;

    }

    /**
     * Unlike the login fragment, this one gets no sessionExpiration, listener or loading-progress
     * setting.
     */
    public static GSPluginFragment getGigyaProfileFragment(){
        GSObject registerParams = new GSObject();
        registerParams.put("screenSet", AppConfig.getInstance().getGigyaProfileUpdateScreen());

        return GSPluginFragment.newInstance("accounts.screenSet", registerParams, false);

    }

}

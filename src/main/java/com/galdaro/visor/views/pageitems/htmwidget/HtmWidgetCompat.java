/*
 * Picks which HtmWidgetView subclass renders an Htmwidget page item, using the activity instance
 * from IPVDualPagerActivity.getInstance() as the context. With the flag on and a non-empty script,
 * the result is HtmWidgetViewJSTrick. With the flag on and no script, it is HtmWidgetView16 on
 * Jelly Bean or higher, otherwise HtmWidgetView8. With the flag off, it is HtmWidgetView16
 * whatever the version.
 */
package com.galdaro.visor.views.pageitems.htmwidget;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Htmwidget;

public class HtmWidgetCompat {

    public static HtmWidgetView newInstance(Htmwidget aHtmwidget, ViewPagerPage.ParentInfo aInfo, String aJavascript,
            boolean aUseJavascriptTrick) {
        if (aUseJavascriptTrick) {
            // A null script and an empty one are treated alike, so HtmWidgetViewJSTrick only ever
            // receives a script of length one or more.
            if (aJavascript != null && aJavascript.length() > 0) {
                return new HtmWidgetViewJSTrick(IPVDualPagerActivity.getInstance(), aHtmwidget, aInfo, aJavascript);
            } else {
                if (VersionUtils.isJellyBeanOrHigher()) {
                    return new HtmWidgetView16(IPVDualPagerActivity.getInstance(), aHtmwidget, aInfo);
                } else {
                    return new HtmWidgetView8(IPVDualPagerActivity.getInstance(), aHtmwidget, aInfo);
                }
            }
        } else {
            return new HtmWidgetView16(IPVDualPagerActivity.getInstance(), aHtmwidget, aInfo);
        }
    }
}

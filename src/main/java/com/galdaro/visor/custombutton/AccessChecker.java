package com.galdaro.visor.custombutton;

import com.galdaro.visor.billing.DBWrapper;
import com.galdaro.visor.lateralmenu.LateralMenuItem;
import com.galdaro.visor.loginmanager.LoginManager;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.Inventory;

public class AccessChecker {

    private Inventory mInventory;

    public AccessChecker(Inventory inventory) {
        mInventory = inventory;
    }

    /***
     * Mira si un ITEM es accesible al usuario, se validan las siguientes condiciones en estricto
     * orden:
     *
     * 1- Si el item no es un botón personalizado puede entrar sin problemas.
     * 2- Si el item no tiene condiciones de acceso.
     * 3- Si el usuario tiene alguna de las suscripciones del item.
     * 4- Si el usuario tiene una suscripción de Google Play que cubre algún código ArS del item.
     * 5- Se comprueban los productos comprados.
     *
     *
     * @param item
     * @return true si el ITEM es accesible
     */
    public boolean isAccessible(LateralMenuItem item) {

        if (isNotCustomButtonType(item)) return true;

        if (hasNoConditions(item)) return true;

        if (hasAccessBySubscriptions(item)) return true;

        if (hasAccessByGooglePlaySubscriptions(item)) return true;

        if (hasAccessByProdCodes(item)) return true;

        return false;
    }

    private boolean hasAccessByProdCodes(LateralMenuItem item) {
        return DBWrapper.havePurchasedSomething(item.getGooglePlayShopsCodes(), item.getAvailableHours());
    }

    private boolean hasNoConditions(LateralMenuItem item) {
        return item.getSubscriptionCodes().size() == 0 &&
                item.getArsCodes().size() == 0 && item.getGooglePlayShopsCodes().size() == 0;
    }

    private boolean isNotCustomButtonType(LateralMenuItem item) {
        return item.getTag() != LateralMenuItem.ITEM_TAG.CUSTOM_BUTTON;
    }

    private boolean hasAccessBySubscriptions(LateralMenuItem item) {
        boolean accesible_by_subcriptions = false;
        int number = item.getSubscriptionCodes().size();

        for (int i = 0; !accesible_by_subcriptions && i < number; i++) {
            accesible_by_subcriptions = LoginManager.getInstance()
                    .isAccessible(item.getSubscriptionCodes().get(i));
        }
        return accesible_by_subcriptions;
    }

    private boolean hasAccessByGooglePlaySubscriptions(LateralMenuItem item) {
        boolean accesible_by_subcriptions_access_list = false;
        if (userHasPurchaseSubscriptions()) {
            int number = item.getArsCodes().size();
            List<String> ownedSkus = mInventory.getAllOwnedSkus("subs");
            for (int i = 0; !accesible_by_subcriptions_access_list && i < number; i++) {
                String entitlement = item.getArsCodes().get(i);
                String[] ename = entitlement.split("\\.");
                for (int j = 0; j < ownedSkus.size() && !accesible_by_subcriptions_access_list; j++) {
                    String sub = ownedSkus.get(j);
                    String[] sname = sub.split("\\.");
                    accesible_by_subcriptions_access_list = isAccessible(sname, ename);
                }
            }
        }
        return accesible_by_subcriptions_access_list;
    }

    private boolean userHasPurchaseSubscriptions() {
        return mInventory != null && mInventory.getAllOwnedSkus("subs").size() > 0;
    }

    /***
     *
     * Si en el item hay una propiedad de visualización por suscripción ars.publisher.product,
     * el usuario deberá tener esa suscripción o alguna de inferior exclusividad.
     * Tiene acceso si itemArs es un prefijo de userArs. Se admite además el comodín *, siempre
     * refiere ramas, no hojas, excepto al final:
     *
     * Según esto, un usuario con product=ribbon.world.weekly podrá visualizar un item
     * ars.publisher=* o ars.publisher.product=ribbon.*
     *
     * @param userArs ArS suscripción del usuario
     * @param itemArs Punto que se quiere comprobar
     * @return true si el usuario tiene acceso al item
     */
    private static boolean isAccessible(String[] userArs, String[] itemArs) {
        int length, i = 0;
        boolean accesible = true;
        if (itemArs.length < userArs.length) length = itemArs.length;
        else length = userArs.length;

        while (i < length) {
            if (itemArs[i].equals("*")) {
                accesible = true;
                i = length;
            } else if (!userArs[i].equals(itemArs[i])) {
                accesible = false;
                i = length;
            }
            i++;
        }

        /**
         * Si el item es más largo que la suscripción del usuario, solo hay acceso si el siguiente
         * segmento del item es el comodín *.
         */
        if (itemArs.length > userArs.length && accesible) {
            accesible = itemArs[userArs.length].equals("*");
        }
        return accesible;
    }
}

// Stand-in for OpenIAB's IabException (a billing service, not rebuilt here): the checked error a
// synchronous inventory query may throw; the stand-in never throws it.
package org.onepf.oms.appstore.googleUtils;

public class IabException extends Exception {
}

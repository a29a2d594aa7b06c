/* Stand-in for Play services' Plus API, which no registry here serves: only its names. */
package com.google.android.gms.plus;

public final class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
}

// Stand-in for the Facebook Android SDK (sign-in service; the served SDK is built on the old support library): signs in a local account.
package com.facebook;

public class FacebookException extends RuntimeException {
}

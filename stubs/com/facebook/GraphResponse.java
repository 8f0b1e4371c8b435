// Stand-in for the Facebook Android SDK (sign-in service; the served SDK is built on the old support library): signs in a local account.
package com.facebook;

/** The response of a GraphRequest; the code reads the JSON object handed to the callback instead. */
public class GraphResponse {
    GraphResponse() {
    }
}

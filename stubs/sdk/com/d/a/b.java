// Stand-in for the Umeng analytics SDK (not served here): the calls the app makes, recording nothing.
package com.d.a;

import android.content.Context;

public class b {
    /** Turns the SDK's debug log on or off. */
    public static void a(boolean debug) {
    }

    /** An event with its label. */
    public static void a(Context context, String event, String label) {
    }

    /** A page starts. */
    public static void a(String page) {
    }

    /** A page ends. */
    public static void b(String page) {
    }

    /** The session pauses. */
    public static void a(Context context) {
    }

    /** The session resumes. */
    public static void b(Context context) {
    }
}

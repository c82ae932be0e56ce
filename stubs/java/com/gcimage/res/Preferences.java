// Stand-in for the host program's settings store: hands on to java.util.prefs.
package com.gcimage.res;

public class Preferences {
	public static java.util.prefs.Preferences getSystemStore() {
		return java.util.prefs.Preferences.userRoot().node("com/gcimage");
	}
}

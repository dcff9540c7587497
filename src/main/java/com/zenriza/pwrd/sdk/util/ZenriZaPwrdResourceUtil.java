/*
 * Looks up resource ids at run time by name and type in the context's own package, so callers need
 * no generated R class; each typed getter only fixes the type string passed to one shared lookup.
 */
package com.zenriza.pwrd.sdk.util;

import android.content.Context;

/**
 * Finds the app's resource ids by name; a name that the app does not hold gives 0.
 */
public class ZenriZaPwrdResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// A 0 result must be checked by the caller: findViewById(0) gives null and
		// setContentView(0) throws.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

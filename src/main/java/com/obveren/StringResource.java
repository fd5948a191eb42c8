/*
 * Resolves a string resource at run time by its name in the given package, rather than by a
 * compiled id.
 */
package com.obveren;

import android.content.Context;

public class StringResource {
	
	private Context context;
	private String packageName;
	
	public StringResource(Context ctx, String pck) {
		context = ctx;
		packageName = pck;
	}
	
	public String getString(String resourceName) {
		return context.getResources().getString(context.getResources().getIdentifier(resourceName, "string", packageName));
	}

}

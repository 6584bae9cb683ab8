/*
 * Declares the app's custom permission name as a compile-time string constant.
 */
package com.tellarel.crush.soft.things;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.tellarel.crash.soft.things.permission.C2D_MESSAGE";
	}
}

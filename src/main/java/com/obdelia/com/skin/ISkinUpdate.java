/*
 * Single-method callback, updateTheme, for objects that refresh their theme.
 */
package com.obdelia.com.skin;

public interface ISkinUpdate {
		
	public void updateTheme();
	
}

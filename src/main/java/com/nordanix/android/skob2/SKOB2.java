/*
 * Game entry class that takes all its behaviour from GameLet without additions.
 */
package com.nordanix.android.skob2;

import com.nordanix.android.GameLet;

public class SKOB2 extends GameLet {
}

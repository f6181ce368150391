/*
 * Stand-in for the card library's card header, which no registry here serves: a small working
 * replacement under the names the fragments use. See README.md, "Stand-ins".
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	/** The title. */
	public String A;
	/** The layout inflated for the header. */
	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * Fills the inflated header view.
	 */
	public void a(View view) {
	}
}

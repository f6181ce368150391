/*
 * Stand-in for the card library's card, which no registry here serves: a small working
 * replacement under the names the fragments use. See README.md, "Stand-ins".
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2 {
	/** The card's context. */
	protected Context v;

	public b_2(Context context) {
		v = context;
	}

	/**
	 * Adds the card's views to the view that shows it; a plain card has none.
	 */
	public void render(ViewGroup parent) {
	}
}

/*
 * Stand-in for the card library's card with a list, which no registry here serves: a small
 * working replacement under the names the fragments use. See README.md, "Stand-ins".
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	/** A row of the list. */
	public interface c_2 {
	}

	/** Called when a row is tapped. */
	public interface d_2 {
		void a(c_2 row);
	}

	/** A row that calls its listener when tapped. */
	public static class a_3 implements c_2 {
		protected final b_2 parentCard;
		private d_2 listener;

		public a_3(b_2 parentCard) {
			this.parentCard = parentCard;
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	private i header;
	private List<c_2> rows;

	public a_2(Context context) {
		super(context);
	}

	/** Builds the header. */
	protected abstract i a();

	/** Sets the card up before its header and rows are built. */
	protected abstract void b();

	/** Builds the rows. */
	protected abstract List<c_2> c();

	/** The layout of a row. */
	public abstract int d();

	/** Fills the inflated view of a row. */
	public abstract View a(c_2 row, View view);

	/** Whether the card may be swiped away: the view that shows it has no swipe, so nothing. */
	protected void a(boolean swipeable) {
	}

	/** Builds the card: setup, header, rows. */
	public void w() {
		b();
		header = a();
		rows = c();
	}

	@Override
	public void render(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (header != null) {
			View view = inflater.inflate(header.layoutId, parent, false);
			header.a(view);
			parent.addView(view);
		}
		for (final c_2 row : rows) {
			View view = a(row, inflater.inflate(d(), parent, false));
			if (row instanceof a_3 && ((a_3) row).listener != null) {
				view.setOnClickListener(clicked -> ((a_3) row).listener.a(row));
			}
			parent.addView(view);
		}
	}
}

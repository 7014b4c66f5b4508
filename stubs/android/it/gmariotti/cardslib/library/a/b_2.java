// Stand-in for the card library's card, under the obfuscated name the app calls (a_2 extends it).
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public abstract class b_2 {
    /** The Context the card was made for. */
    protected final Context v;

    protected b_2(Context context) {
        v = context;
    }

    /** Adds the card's views to the card view that shows it. */
    public abstract void render(ViewGroup cardView);
}

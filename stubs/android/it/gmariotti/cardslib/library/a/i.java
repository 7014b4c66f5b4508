// Stand-in for the card library's card header, under the obfuscated name the app calls: a layout,
// a title A, and a(View) that fills the header once its layout is inflated.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public final int layoutRes;

    /** The title. */
    public String A;

    public i(Context context, int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /** Fills the inflated header layout; a header subclass shows its title and icon there. */
    public void a(View view) {
    }
}

// Stand-in for the card library's card with a list, under the obfuscated names the app calls:
// w() builds it from the header a(), the setup b() and the rows c(); each row is inflated from
// d() and filled by a(row, view), and a tap on a row goes to that row's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.support.v4.view.ViewCompat;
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

    /** Told when a row is tapped. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that can be tapped. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        /**
         * In this stub the parent card is ignored, while the library's default list object keeps
         * it as its parent card.
         */
        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    private i header;
    private List<c_2> rows;
    private boolean shadow;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    /** Whether the card casts a shadow. */
    protected void a(boolean shadow) {
        this.shadow = shadow;
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    @Override
    public void render(ViewGroup cardView) {
        LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
        ViewCompat.setElevation(cardView, shadow ? 4 * cardView.getResources().getDisplayMetrics().density : 0);
        View headerView = inflater.inflate(header.layoutRes, cardView, false);
        header.a(headerView);
        cardView.addView(headerView);
        for (final c_2 row : rows) {
            View rowView = a(row, inflater.inflate(d(), cardView, false));
            if (row instanceof a_3) {
                rowView.setOnClickListener(view -> {
                    if (((a_3) row).listener != null) {
                        ((a_3) row).listener.a(row);
                    }
                });
            }
            cardView.addView(rowView);
        }
    }
}

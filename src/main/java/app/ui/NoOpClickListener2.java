/*
 * A single shared click listener whose onClick does nothing; the private constructor makes
 * INSTANCE the only one.
 */
package app.ui;

import android.view.View;

public final class NoOpClickListener2 implements View.OnClickListener {

    public static final NoOpClickListener2 INSTANCE = new NoOpClickListener2();

    private NoOpClickListener2() {

    }

    @Override
    public final void onClick(View view) {
    }
}

/*
 * Click-listener type for special buttons; it adds nothing beyond onClick.
 */
package widgets;

import android.view.View;

public interface SpecialButtonClickListener extends View.OnClickListener {

    @Override
    void onClick(View v);
}

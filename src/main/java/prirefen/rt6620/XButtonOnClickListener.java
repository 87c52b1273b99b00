package prirefen.rt6620;

import android.view.View;

/**
 * Action of a type 7 XButton, called after the click sound.
 */
public interface XButtonOnClickListener {
    void onClick(View v);
}

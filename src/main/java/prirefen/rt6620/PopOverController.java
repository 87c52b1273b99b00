/*
 * Opens a sender button's buttonGroup as a popover: the entries move into the shared popLayout,
 * which is placed near the sender and kept inside bounds, and popOutView is made visible. The
 * static currentPop lets only one be open, since showing a new popover first closes the old one
 * without animation. Each entry is switched to type 7, so its click runs choose, which sends that
 * entry's message through XButton.delegate, stores the index as the sender's value and fades the
 * popover out.
 */
package prirefen.rt6620;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

/**
 * Shows a sender's buttonGroup in the shared popLayout inside the shared popOutView, placed near
 * the sender within bounds. Choosing an entry sends its id, makes it the sender's value and
 * closes. The open one is kept in currentPop.
 */
public class PopOverController {
    public static PopOverController currentPop;

    public XButton senderButton;
    public boolean isShowing;

    private final Rect bounds;
    private final RelativeLayout popOutView;
    private final ViewGroup popLayout;

    public PopOverController(Activity activity, RelativeLayout screen, XButton sender, Rect bounds,
            RelativeLayout popOutView, ViewGroup popLayout, ViewGroup mainView) {
        this.senderButton = sender;
        this.bounds = bounds;
        this.popOutView = popOutView;
        this.popLayout = popLayout;
    }

    public void showPopOverView() {
        // The layout is shared, so the previous popover must be closed before its entries are
        // replaced.
        if (currentPop != null)
            currentPop.dismissPopOverView(false);

        popLayout.removeAllViews();
        for (int i = 0; i < senderButton.buttonGroup.size(); i++) {
            // A final copy of i, so each listener keeps its own entry's index.
            final int index = i;
            XButton entry = senderButton.buttonGroup.get(i);
            // Type 7 makes the entry's performClick play the click and call this listener rather
            // than send a message itself.
            entry.xButtonType = 7;
            entry.setXButtonOnClickListener(new XButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(index);
                }
            });
            // A view can have only one parent; addView throws IllegalStateException for an entry
            // still attached to an earlier layout.
            if (entry.getParent() != null)
                ((ViewGroup) entry.getParent()).removeView(entry);
            popLayout.addView(entry);
        }

        // Below the sender when it fits, otherwise above it, kept inside bounds.
        popLayout.measure(0, 0);
        int width = popLayout.getMeasuredWidth();
        int height = popLayout.getMeasuredHeight();
        int[] sender = new int[2];
        int[] origin = new int[2];
        senderButton.getLocationInWindow(sender);
        popOutView.getLocationInWindow(origin);
        // Window positions are turned into offsets inside popOutView, because the margins below
        // are measured from it.
        int x = sender[0] - origin[0];
        int y = sender[1] - origin[1] + senderButton.getHeight();
        // Example: sender at window y 300, popOutView at y 100, sender height 50 gives y 250; with
        // height 200 and bounds.bottom 400, 450 overflows, so y becomes 200 - 200 = 0, above the
        // sender.
        if (y + height > bounds.bottom)
            y = sender[1] - origin[1] - height;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example: x 500, width 200, bounds 0 to 600 gives min(500, 400) = 400, so the right edge
        // stays at 600; a popover wider than bounds is pinned to bounds.left.
        params.leftMargin = Math.max(bounds.left, Math.min(x, bounds.right - width));
        params.topMargin = Math.max(bounds.top, y);
        popLayout.setLayoutParams(params);

        // Stops a fade-out left running from an earlier dismiss before the view is shown again.
        popOutView.clearAnimation();
        popOutView.setVisibility(View.VISIBLE);
        isShowing = true;
        currentPop = this;
    }

    private void choose(int index) {
        // The entry itself is sent, so its own messageId (set by setMessageGroup) is the command.
        XButton.delegate.sendMessage(senderButton.buttonGroup.get(index));
        // The index doubles as the sender's image state.
        senderButton.setValueForState(index);
        dismissPopOverView(true);
    }

    public void dismissPopOverView(boolean animated) {
        if (animated) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(300);
            popOutView.startAnimation(fadeOut);
        } else {
            // Without animation, any running fade is stopped so the view vanishes at once.
            popOutView.clearAnimation();
        }
        popOutView.setVisibility(View.INVISIBLE);
        isShowing = false;
        currentPop = null;
    }
}

package prirefen.rt6620;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that shows one image per state and acts by xButtonType: 6 sends messageId, 5 sends
 * firstMessageId on press and secondMessageId on release, 2 opens its popover of buttonGroup,
 * 7 calls its XButtonOnClickListener. Every tap first plays the click sound.
 */
public class XButton extends Button {
    public static XButtonDelegate delegate;

    public int messageId, firstMessageId, secondMessageId, xButtonType, value;
    public List<XButton> buttonGroup = new ArrayList<XButton>();
    public PopOverController popOverController;

    private int[] images = new int[0];
    private XButtonOnClickListener xButtonOnClickListener;

    public XButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (xButtonType != 5) {
            delegate.playSound();
            if (xButtonType == 6) {
                delegate.sendMessage(this);
            } else if (xButtonType == 2) {
                if (delegate.popOverClick(this) == 0)
                    popOverController.showPopOverView();
            } else if (xButtonType == 7) {
                xButtonOnClickListener.onClick(this);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (xButtonType == 5) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                delegate.playSound();
                messageId = firstMessageId;
                delegate.sendMessage(this);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                messageId = secondMessageId;
                delegate.sendMessage(this);
            }
        }
        return super.onTouchEvent(event);
    }

    /** Stores v and shows image v; a state with no image keeps the current picture. */
    public void setValueForState(int v) {
        value = v;
        if (v >= 0 && v < images.length)
            setBackgroundResource(images[v]);
    }

    /** Marks the group entry that matches value as chosen (1), the others normal (0). */
    public void updateSmallButton() {
        for (int i = 0; i < buttonGroup.size(); i++)
            buttonGroup.get(i).setValueForState(i == value ? 1 : 0);
    }

    public void setImageGroup(int... images) {
        this.images = images;
    }

    public void removeImageGroup() {
        images = new int[0];
    }

    /** One entry per two images (normal, chosen), shown in this button's popover. */
    public void setButtonGroupImages(int... images) {
        buttonGroup.clear();
        for (int i = 0; i + 1 < images.length; i += 2) {
            XButton button = new XButton(getContext(), null);
            button.setImageGroup(images[i], images[i + 1]);
            button.setValueForState(0);
            buttonGroup.add(button);
        }
    }

    public void setMessageGroup(int[] messageGroup) {
        for (int i = 0; i < buttonGroup.size(); i++)
            buttonGroup.get(i).messageId = messageGroup[i];
    }

    public void setXButtonOnClickListener(XButtonOnClickListener l) {
        xButtonOnClickListener = l;
    }
}

package prirefen.rt6620;

/**
 * What an XButton asks of the activity: send its message, allow its popover (0 opens), play the
 * click sound.
 */
public interface XButtonDelegate {
    void sendMessage(XButton xButton);

    int popOverClick(XButton xButton);

    void playSound();
}

package utility;

/**
 * Back handling of the screen on show
 */

public interface OnBackPressedListener {
    void doBack();
}

package utility;

/**
 * Closes the left menu drawer
 */

public interface CloseDrawer {
    void onCloseDrawer();
}

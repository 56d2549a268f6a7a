package utility;

/**
 * Reloads the screen on show from the header's refresh icon
 */

public interface FragmentRefreshListener {
    void onRefresh();
}

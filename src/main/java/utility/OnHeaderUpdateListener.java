package utility;

/**
 * Lets a fragment set the host's header text and icons
 */

public interface OnHeaderUpdateListener {
    void doUpdateHeader(String header_txt, boolean is_iv_back, boolean is_location, boolean is_refresh, boolean is_logout);
}

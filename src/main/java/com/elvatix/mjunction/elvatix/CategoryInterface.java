/*
 * Callback through which an implementer receives a category id string.
 */
package com.elvatix.mjunction.elvatix;

public interface CategoryInterface {
    void getCategoryId(String id);
}

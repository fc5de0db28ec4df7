/*
 * Single-method callback interface whose noItem takes no arguments and returns nothing.
 */
package com.calvedor.sender.interf;

public interface NoItemListener {
    void noItem();
}

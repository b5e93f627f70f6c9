package com.ralvinex.adapter;

/**
 * Told by AccountAdapter when a row's delete icon removed an account.
 */
public interface DropDownListener {
    void updateDrop();

    void OnCbClearCurAccount(String account);
}

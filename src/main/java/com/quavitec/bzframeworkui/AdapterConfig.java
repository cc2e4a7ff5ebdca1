/*
 * Callbacks a list screen supplies: view setup and each adapter position's type.
 */
package com.quavitec.bzframeworkui;

public interface AdapterConfig<Data> {
    void initViews();

    int getItemType(int adapterPosition);
}

package com.quavitec.bzframeworkui;

/**
 * Marker for sticky grid fragments; adds nothing to AdapterConfig.
 */
public interface GridContract<Adapter, Data> extends AdapterConfig<Data> {
}

/*
 * Marker type for recycler list fragments that joins AdapterConfig and adds no members.
 */
package com.quavitec.bzframeworkui;

public interface RecyclerContract extends AdapterConfig {
}

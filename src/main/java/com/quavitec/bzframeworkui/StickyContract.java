/*
 * Marker type for sticky-header lists that joins AdapterConfig and adds no members.
 */
package com.quavitec.bzframeworkui;

public interface StickyContract extends AdapterConfig {
}

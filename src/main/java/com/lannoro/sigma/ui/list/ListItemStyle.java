package com.lannoro.sigma.ui.list;

/**
 * Row kinds of a list adapter; adapters with headers or sections override these.
 */
public interface ListItemStyle {

    default boolean isHeaderViewType(int position) {
        return false;
    }

    default boolean isSectionViewType(int viewType) {
        return false;
    }
}

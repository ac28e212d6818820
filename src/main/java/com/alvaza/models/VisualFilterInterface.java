/*
 * Lets callers replace a timeline's visual filter list, change one filter by id or by config, and
 * read the list back; any change may be refused.
 */
package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/**
 * Marks the timelines (video and image) that take visual filter configs.
 */
public interface VisualFilterInterface {
    void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException;

    void changeFilter(int id, float... values) throws InvalidArgumentException;

    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException;

    List<VisualFilterConfig> getFilterList();
}

/*
 * Shared contract for type entries: id, display name, drawable id.
 */
package com.lanbenia.shiwu.data.model;

public interface TypeInterface {

    public int getId();

    public String getTypeName();

    public int getTypeIcon();
}

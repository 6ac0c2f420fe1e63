/*
 * Stand-in for the large-list library's list type, which no registry serves: a plain List.
 */
package com.zoho.commons.ds.collection;

import java.util.List;

public interface BigList<E> extends List<E> {
}

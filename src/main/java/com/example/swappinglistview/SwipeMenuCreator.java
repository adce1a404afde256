/*
 * Callback contract: an implementer receives a SwipeMenu through create and returns nothing.
 */
package com.example.swappinglistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}

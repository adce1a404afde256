package com.example.swappinglistview;

/**
 * Menu shown behind a swiped list row; a SwipeMenuCreator fills it.
 */
public class SwipeMenu {

}

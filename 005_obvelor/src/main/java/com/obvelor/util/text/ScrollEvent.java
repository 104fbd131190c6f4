/*
 * Plain holder of vertical and horizontal scroll values passed to listeners.
 */
package com.obvelor.util.text;

public class ScrollEvent {
    int verticalFirst;
    int verticalVisible;
    int verticalCount;
    int horzWidth;
    int horzOffset;
    int horzCharWidth;
}

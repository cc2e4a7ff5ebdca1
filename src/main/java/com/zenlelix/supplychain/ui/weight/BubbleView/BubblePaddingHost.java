/*
 * Declares one setter that takes left, top, right and bottom padding, plus one getter for each
 * side.
 */
package com.zenlelix.supplychain.ui.weight.BubbleView;

interface BubblePaddingHost {
    void setSuperPadding(int pLeft, int pTop, int pRight, int pBottom);

    int getSuperPaddingLeft();

    int getSuperPaddingTop();

    int getSuperPaddingRight();

    int getSuperPaddingBottom();
}

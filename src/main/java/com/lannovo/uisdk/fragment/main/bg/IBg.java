/*
 * Declares the four background edit callbacks: rotate, two mirror flips, and delete.
 */
package com.lannovo.uisdk.fragment.main.bg;

public interface IBg {

    void onRotate();
    void onMirrorUpDown();
    void onMirrorLeftright();
    void onDelete();
}

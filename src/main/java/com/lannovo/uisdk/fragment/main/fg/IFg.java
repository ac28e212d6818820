/*
 * Extends Ioff with one accessor that returns the top media as a CollageInfo.
 */
package com.lannovo.uisdk.fragment.main.fg;

import com.lannovo.uisdk.Interface.Ioff;
import com.lannovo.uisdk.bean.model.CollageInfo;

public interface IFg extends Ioff {
    CollageInfo getTopMedia();
}

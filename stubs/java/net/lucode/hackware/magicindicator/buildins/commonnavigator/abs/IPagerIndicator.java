// Stand-in for MagicIndicator's IPagerIndicator (not served): an indicator that follows the titles' positions and the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<Rect> titleBounds);
}

// Stand-in for MagicIndicator's IPagerTitleView (not served): a title that follows selection and page scrolling.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent);

    void onEnter(int index, int totalCount, float enterPercent);
}

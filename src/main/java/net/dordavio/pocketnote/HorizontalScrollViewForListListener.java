/*
 * Callbacks from the horizontal list scroller, with direction passed as 1 for right and -1 for
 * left.
 */
package net.dordavio.pocketnote;

public interface HorizontalScrollViewForListListener
{
    public void scrollHorizontal(int direction);

    // リストボタンを左または右にクリックした場合の処理
    public void changeListButton(int direction);
}

/*
 * Keypad navigation over a ListCanvas whose CachedPage holds Event items. Up and down keys move
 * the selection among selectable items, or scroll by scrollStep when no candidate is found; left
 * and right keys jump to a neighbour only when it shares the selected item's row. All of this
 * reads page.visibleIndices, so updateVisibleItems must run after the item array changes. The
 * state shared by every method is canvas.scrollOffset (zero or negative, clamped at 0 on the way
 * up), page.selectedIndex and each item's selected flag. Page keys and scrollBy move page.cursor
 * and reopen the page set through DisplayState.
 */
package com.zalvodor.app.nav;

import javax.microedition.lcdui.Canvas;

import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.ui.menu.ViewHelper;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.res.StringUtil;

public class ItemNavigator {
    /**
     * Amount added to or taken from scrollOffset per up or down press when no item can take the
     * selection.
     */
    public static int scrollStep = 10;
    // keypad key codes
    public static final int[] keys = {Canvas.KEY_NUM5, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_NUM0};

    /**
     * Returns true when the key was consumed; the selected item's own handler gets the first
     * chance at it.
     */
    public static boolean handleKey(final int keyCode, final ListCanvas canvas) {
        if (canvas == null || canvas.page == null) return false;
        final CachedPage page = canvas.page;
        final Event[] items = page.pages;
        // An empty item array leaves every key unhandled.
        if (items.length <= 0) return false;
        int idx = findSelectedIndex(canvas);
        final int viewH = DisplayState.viewHeight;
        if (idx > -1 && items[idx].handler.handleKeyPress(items[idx], keyCode, canvas)) {
            return true;
        }
        // Down key (KEY_NUM8 or its Settings alternative).
        if (keyCode == Settings.keys[2] || keyCode == keys[2]) {
            Event lastItem = items[items.length - 1];
            int back = 1;
            // Finds the last non-null item; since back starts at 1, the first pass re-reads the
            // final slot before stepping back.
            while (lastItem == null) {
                lastItem = items[items.length - back];
                back++;
            }
            // True when the list is already scrolled to its end: with viewHeight 200, margin 5,
            // last bottom 300 and scrollOffset -110, 190 <= 190 holds.
            final boolean fitsOnScreen = canvas.scrollOffset + lastItem.handler.bottom(lastItem) <= viewH - (DisplayState.margin * 2);
            // The down key passes true for the up argument.
            int next = findNextItem(keyCode, canvas, true, items, fitsOnScreen);
            // The candidate is the item page.selectedIndex still records, but its flag was cleared
            // (scrollToItem does this once it leaves view), so the press scrolls instead of
            // reselecting it.
            if (page.selectedIndex >= 0 && page.selectedIndex == next && !items[page.selectedIndex].selected) {
                next = -1;
                canvas.repaint();
            }
            if (next == -1) {
                // At the end there is nothing to scroll, but the key is still consumed.
                if (fitsOnScreen) return true;
                canvas.scrollOffset -= ItemNavigator.scrollStep;
                final int lastBottom = lastItem.handler.bottom(lastItem);
                // Clamps so the last item's bottom lands 2 above the bottom margin line:
                // viewHeight 200, margin 5, lastBottom 300, offset -110 gives 190 < 192, so offset
                // becomes -(300-200+10)-2 = -112.
                if (canvas.scrollOffset + lastBottom < viewH - (DisplayState.margin * 2) + 2) {
                    canvas.scrollOffset = (lastBottom - viewH + (DisplayState.margin * 2)) * -1 - 2;
                }
                // With -1 this falls back to the flagged item and deselects it if scrolling moved
                // it out of view.
                scrollToItem(next, canvas);
                canvas.repaint();
                return true;
            } else {
                // The old flag is cleared before page.selectedIndex moves, so at most one item
                // stays flagged.
                if (page.selectedIndex >= 0) {
                    items[page.selectedIndex].selected = false;
                }
                page.selectedIndex = next;
                items[next].selected = true;
                scrollToItem(next, canvas);
                canvas.repaint();
                return true;
            }
        }
        else if (keyCode == Settings.keys[1] || keyCode == keys[1]) {
            // For the up key the list counts as fitting once it is scrolled to the top, which
            // makes every selectable item a candidate.
            final boolean fitsOnScreen = canvas.scrollOffset >= 0;
            final int next = findNextItem(keyCode, canvas, false, items, fitsOnScreen);
            if (next == -1) {
                canvas.scrollOffset += ItemNavigator.scrollStep;
                // scrollOffset never goes above 0, so the first item cannot be pulled below the
                // top.
                if (canvas.scrollOffset > 0) canvas.scrollOffset = 0;
                scrollToItem(next, canvas);
                canvas.repaint();
                return true;
            } else {
                if (page.selectedIndex >= 0) {
                    items[page.selectedIndex].selected = false;
                }
                page.selectedIndex = next;
                items[next].selected = true;
                scrollToItem(next, canvas);
                canvas.repaint();
                return true;
            }
        }
        else if (idx > -1 && (keyCode == Settings.keys[3] || keyCode == keys[3] || keyCode == Settings.keys[4] || keyCode == keys[4])) {
            int search = idx + (((keyCode == Settings.keys[4] || keyCode == keys[4])) ? 1 : -1);
            final boolean down = keyCode == Settings.keys[4] || keyCode == keys[4];
            while (search >= 0 && search < items.length && items[search] != null) {
                if (items[search].selectable) {
                    int upper = search, lower = idx;
                    if (search > idx) {upper = idx; lower = search;}
                    // Moves only if the two items overlap vertically (upper bottom below lower
                    // top), i.e. sit on one row; the first selectable neighbour on another row
                    // ends the search unhandled.
                    if (items[upper].handler.bottom(items[upper]) > items[lower].handler.top(items[lower])) {
                        // page.selectedIndex is assumed to equal idx here; it is not checked
                        // for -1.
                        items[page.selectedIndex].selected = false;
                        page.selectedIndex = search;
                        items[search].selected = true;
                        scrollToItem(search, canvas);
                        canvas.repaint();
                        return true;
                    }
                    else return false;
                }
                search += (down) ? 1 : -1;
            }
        }
        return false;
    }

    /**
     * Returns the items index to select next, or -1 so the caller scrolls instead. With
     * fitsOnScreen every selectable index is a candidate; otherwise up=true keeps items starting
     * at or below the view top and ending in its upper half, and up=false keeps items in the lower
     * half, with extra rules for items at least half a view tall. When it returns a different
     * index it clears the old item's selected flag itself.
     */
    private static int findNextItem(final int keyCode, final ListCanvas canvas, final boolean up, final Event[] items, final boolean fitsOnScreen) {
        int i = -1;
        // Positive distance the content is scrolled, because scrollOffset is zero or negative.
        final int scrollOffs = canvas.scrollOffset * -1;
        final int viewH = DisplayState.viewHeight;
        int selectedIndex = -1;
        int[] idxList = new int[0];
        final int[] visible = canvas.page.visibleIndices;
        if (fitsOnScreen) {
            idxList = visible;
        }
        for (int k = 0; k < visible.length; k++) {
            final int idx = visible[k];
            final Event e = items[idx];
            if (e == null) continue;
            // Notes the flagged item even when fitsOnScreen skips the geometric filter below.
            if (e.selected) {
                selectedIndex = idx;
            }
            if (fitsOnScreen) continue;
            if (up) {
                if (e.handler.top(e) >= scrollOffs && (e.handler.bottom(e) - scrollOffs <= viewH / 2 || (e.handler.bottom(e) - e.handler.top(e) >= viewH / 2 && e.handler.top(e) < scrollOffs + viewH / 2))) {
                    idxList = StringUtil.append(idxList, idx);
                }
            }
            else {
                if ((e.handler.top(e) - scrollOffs >= viewH / 2 && e.handler.bottom(e) - scrollOffs < viewH - 10) || (e.handler.bottom(e) - e.handler.top(e) >= viewH / 2 && e.handler.bottom(e) - scrollOffs < viewH && e.handler.bottom(e) - scrollOffs > viewH / 2 - 10)) {
                    idxList = StringUtil.append(idxList, idx);
                }
            }
        }

        if (idxList.length <= 0) {
            return -1;
        }

        if (keyCode == Settings.keys[2] || keyCode == keys[2]) {
            // Down: no candidate lies past the selection.
            if (selectedIndex > -1 && idxList[idxList.length - 1] <= selectedIndex) {
                return -1;
            }
            else if (selectedIndex == -1) {
                for (i = 0; i < idxList.length; i++) {
                    if (isItemVisible(items[idxList[i]], canvas)) break;
                }
                if (!(i < idxList.length && isItemVisible(items[idxList[i]], canvas))) return -1;
                return idxList[i];
            }
            else {
                for (int l = 0; l < idxList.length; l++) {
                    // Takes the candidate after the selection; i stays -1 if the selection is
                    // absent from idxList or is its last entry, and that -1 is returned after the
                    // flag is cleared below.
                    if (idxList[l] == selectedIndex && l + 1 < idxList.length) {i = idxList[l + 1];}
                }
                if (i == selectedIndex) {
                    return -1;
                }
                else {
                    if (selectedIndex != -1) {
                        items[selectedIndex].selected = false;
                    }
                    return i;
                }
            }
        }
        else if (keyCode == Settings.keys[1] || keyCode == keys[1]) {
            // Up: no candidate lies before the selection.
            if (selectedIndex > -1 && idxList[0] >= selectedIndex) {
                return -1;
            }
            else if (selectedIndex == -1) {
                // Scans from the end, taking the last candidate that isItemVisible accepts.
                for (int l = 1; l <= idxList.length; l++) {
                    if (!isItemVisible(items[idxList[idxList.length - l]], canvas)) continue;
                    i = idxList.length - l;
                    break;
                }
                if (!(i > -1 && isItemVisible(items[idxList[i]], canvas))) return -1;
                return idxList[i];
            }
            else {
                for (int l = 0; l < idxList.length; l++) {
                    // Takes the candidate just before the selection, but only while the selected
                    // item itself is visible.
                    if (idxList[l] != selectedIndex || (l - 1 < 0 || l - 1 >= idxList.length) || !isItemVisible(items[idxList[l]], canvas)) continue;
                    i = idxList[l - 1];
                }
                // When the selection is the final array slot and no predecessor was found, the
                // last visible candidate is used.
                if (i == -1 && selectedIndex == items.length - 1 && isItemVisible(items[idxList[idxList.length - 1]], canvas)) {
                    i = idxList[idxList.length - 1];
                }
                if (i == selectedIndex) {
                    return -1;
                }
                else {
                    if (selectedIndex != -1) {
                        items[selectedIndex].selected = false;
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only selectable items (those in visibleIndices) are checked; returns the first flagged
     * index, or -1.
     */
    private static int findSelectedIndex(final ListCanvas canvas) {
        for (int l = 0; l < canvas.page.visibleIndices.length; l++) {
            final Event item = canvas.page.pages[canvas.page.visibleIndices[l]];
            if (item != null && item.selected) return canvas.page.visibleIndices[l];
        }
        return -1;
    }

    /**
     * Despite the name, collects every non-null selectable index whatever its position on screen,
     * rebuilt from empty each call.
     */
    public static void updateVisibleItems(final CachedPage page, final ListCanvas canvas) {
        final Event[] pages = page.pages;
        page.visibleIndices = new int[0];
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) continue;
            if (pages[i].selectable) {
                page.visibleIndices = StringUtil.append(page.visibleIndices, i);
            }
        }
    }

    /**
     * Two rules: fully within the view, or at least half a view tall with its bottom past the
     * middle minus 10 and its top above the bottom minus 20. With viewHeight 200 and scrollOffset
     * -50, an item spanning 30 to 180 passes the second rule: 150 >= 100, 130 > 90, 30 < 230.
     */
    public static boolean isItemVisible(final Event item, final ListCanvas canvas) {
        if (item == null) return false;
        final int scrollOffs = canvas.scrollOffset * -1;
        final int viewH = DisplayState.viewHeight;
        final int top = item.handler.top(item);
        final int bottom = item.handler.bottom(item);
        if (top >= scrollOffs && bottom - scrollOffs < viewH) {
            return true;
        }
        if (bottom - top >= viewH / 2 && bottom - scrollOffs > viewH / 2 - 10 && top < scrollOffs + viewH - 20) {
            return true;
        }
        return false;
    }

    public static boolean handlePageKey(final int keyCode, final ListCanvas canvas) {
        if (canvas.page != null) {
            // Previous page set, only when the cursor is above 0.
            if ((keyCode == Settings.keys[3] || keyCode == keys[3]) && canvas.page.cursor > 0) {
                // previous
                canvas.page.cursor--;
                if (canvas.page.cursor < 0) {
                    canvas.page.cursor = 0;
                    return true;
                }
                DisplayState.openPageSet(canvas);
                canvas.repaint();
                return true;
            }
            else if ((keyCode == Settings.keys[4] || keyCode == keys[4]) && (canvas.page.cursor + 1) < canvas.page.count()) {
                // next
                canvas.page.cursor++;
                final int count = canvas.page.count() - ((canvas.page.header != null) ? 1 : 0);
                if (canvas.page.cursor >= count) {
                    canvas.page.cursor = count - 1;
                    return true;
                }
                DisplayState.openPageSet(canvas);
                canvas.repaint();
                return true;
            }
        }
        // Back key: the menu canvas reopens its form; any other canvas goes through ViewHelper.
        if (keyCode == Settings.keys[7] || keyCode == keys[7] || keyCode == ItemNavigator.backKey) {
            // back
            final ClientMidlet instance = ClientMidlet.instance;
            if (canvas.equals(instance.menu)) {
                instance.showForm(instance.menu.pages);
            }
            else {
                ViewHelper.showPageOnDisplay(canvas);
            }
            return true;
        }
        return false;
    }
    /**
     * Equals keys[7], which is already set because static initializers run in textual order.
     */
    public static final int backKey = keys[7];

    public static boolean scrollBy(final ListCanvas canvas, final int gameAction, final int rawKey, final int numRepeats, final int x) {
        // The decoded pair is a key group and an amount; group 0 means the input is not for this
        // view.
        final int[] res = DisplayState.decode(15, gameAction, rawKey, numRepeats, x);
        int keyGroup = res[0];
        final int amount = res[1];
        if (keyGroup == 0) return false;

        // multiples of 7 move the cursor, multiples of 5 scroll up, the rest scroll down
        boolean scroll = true;
        // 7 is tested first, so 35 moves the cursor instead of scrolling.
        if (keyGroup % 7 == 0) {scroll = false;}
        else if (keyGroup % 5 == 0) {keyGroup *= -1;}
        final Event[] items = canvas.page.pages;
        if (scroll) {
            final int viewH = DisplayState.viewHeight;
            if (keyGroup < 0) {
                canvas.scrollOffset += amount;
                if (canvas.scrollOffset > 0) canvas.scrollOffset = 0;
            }
            else {
                Event last = items[items.length - 1];
                int back = 2;
                // The last item may be null, as handleKey allows; the walk back finds the last
                // non-null one.
                while (last == null) {
                    last = items[items.length - back];
                    back++;
                }
                // Already scrolled to the end, so a downward scroll changes nothing but still
                // counts as handled.
                if (canvas.scrollOffset + last.handler.bottom(last) <= viewH - (DisplayState.margin * 2)) return true;
                canvas.scrollOffset -= amount;
                final int lastBottom = last.handler.bottom(last);
                if (canvas.scrollOffset + lastBottom < viewH - (DisplayState.margin * 2) + 2) {
                    canvas.scrollOffset = (lastBottom - viewH + (DisplayState.margin * 2)) * -1 - 2;
                }
            }
        }
        else {
            // Unlike handlePageKey there is no guard before the move; stepping past either end is
            // clamped and returns without reopening the page set.
            if (keyGroup < 0) {
                canvas.page.cursor--;
                if (canvas.page.cursor < 0) {
                    canvas.page.cursor = 0;
                    return true;
                }
            }
            else {
                canvas.page.cursor++;
                final int count = canvas.page.count() - ((canvas.page.header != null) ? 1 : 0);
                if (canvas.page.cursor >= count) {
                    canvas.page.cursor = count - 1;
                    return true;
                }
            }
            DisplayState.openPageSet(canvas);
            canvas.repaint();
            return true;
        }
        // After scrolling, deselects the selected item if it has left the view.
        scrollToItem(canvas.page.selectedIndex, canvas);
        canvas.repaint();
        return true;
    }

    /**
     * Never changes scrollOffset; it only clears the selected flag of an item no longer visible,
     * leaving page.selectedIndex unchanged, which handleKey's down branch checks for.
     */
    private static void scrollToItem(int index, final ListCanvas canvas) {
        if (index < 0) index = findSelectedIndex(canvas);
        if (index < 0) return;
        if (canvas.page.pages[index] == null) return;
        final boolean visible = isItemVisible(canvas.page.pages[index], canvas);
        if (!visible) {
            canvas.page.pages[index].selected = false;
        }
    }

    public static boolean dispatchKeyPair(final int keyCode, final int state, final ListCanvas canvas) {
        if (canvas == null || canvas.page == null) return false;
        final Event[] pages = canvas.page.pages;
        boolean start = true;
        // visibleIndices entries are assumed non-null since updateVisibleItems skips nulls.
        // Returns true on the first indexed handling; a second plain hit ends the search with
        // false.
        for (int pos = 0; pos < canvas.page.visibleIndices.length; pos++) {
            final Event e = pages[canvas.page.visibleIndices[pos]];
            if (e.handler.contains(e, keyCode, state, canvas)) {
                // pos is the position within visibleIndices, not the items index.
                if (e.handler.handlePointer(e, keyCode, state, canvas, pos)) return true;
                if (!start) return false;
                start = false;
            }
        }
        return false;
    }
}

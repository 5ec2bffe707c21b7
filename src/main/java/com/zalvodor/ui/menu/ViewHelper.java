/*
 * Builds and drives a full-screen icon menu kept on the shared MenuCanvas as parallel per-item
 * arrays (labels, images, image ids, enabled flags, commands), plus a rows table of item indices.
 * initMenu fills these through addItem, insertRow and insertItem, and it must run first because it
 * sets the appContext the other methods read. showPage enables or disables the page-dependent
 * commands for the page shown beneath the menu. paintMenu draws the selected item in a center
 * column, with previous-row items to its left, next-row items to its right and the rest of its row
 * below, and records a hit box for each. handleKey moves the selection through findItem, and
 * handlePointer moves it through those hit boxes; both run the selected item's command.
 */
package com.zalvodor.ui.menu;

import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.settings.BackAction;
import com.zalvodor.settings.Command;
import com.zalvodor.settings.EmptyAction;
import com.zalvodor.settings.Link;
import com.zalvodor.settings.ReloadAction;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ViewHelper
{
	// [0] = negated row, [1] = item index
	public static int[]
		backCommandId = {-2,0},
		popupCommandId = {-2,0},
        gridCommandId = {-3,0},
        hintCommandId = {-3,0},
        toggleCommandId = {-3,0},

        indexPageId = {-1,0},
        courseCommandId = {-1,0},
        bookCommandId = {-3,0},
        contactCommandId = {-1,0},
        settingsCommandId = {-1,0},
        helpCommandId = {-1,0},
        contactPageId = {-1,0},
        mailCommandId = {-1,0},
        exitCommandId = {-4,0}
    ;

	/**
	 * When false, the next paintMenu call redraws the page and dotted backdrop and resets the
	 * selection to item 0. showPage clears it, and paintMenu sets it once the backdrop is drawn.
	 */
	public static boolean needsRedraw = false;
	/**
	 * How many items paintMenu looks up on each side of the center, following previous and next
	 * rows outward.
	 */
	public static int columnCount = 2;
	/**
	 * Pixel gap between labels, images and frame edges in paintMenu; it also sets the center
	 * column width (2*5+36 = 46).
	 */
	public static int padding = 5;
	public static int visibleItemCount = 3;

    /**
     * Set by initMenu. refreshState, paintMenu and addItem read the menu through it, so initMenu
     * must run before them.
     */
    static ClientMidlet appContext;

	public static void initMenu(){
        //init menu
        appContext = ClientMidlet.instance;
		MenuCanvas menu = appContext.menu;
        ListCanvas mainScreen = appContext.mainScreen;
        int menuRows = 5;

        // Set before any item is added, because the label widths measured at the end of this
        // method use it.
        menu.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        String menuHeader = ResourceHelper.loadString(ResourceHelper.headerLabelId);
        // The header goes in first, so from empty arrays it takes index 0 in row 0, and the loop
        // fills rows 1 to 4: course to contactPage get 1-7, back and popup 8-9, book, grid, hint
        // and toggle 10-13, and exit 14.
        addItem(menuHeader, null, 24, null,-1, null, null, 0);

        // Each command pair is matched against -i, so its [0] picks loop row 1..4, and the index
        // returned by addItem is stored in [1]. Items that share a row are added in the order of
        // these ifs, not in the order of the declarations. Example: exitCommandId {-4,0} lands in
        // row 4, which insertRow(1) then shifts to row 5.
        for(int i=1;i<menuRows;i++) {
    		if( i*-1 == courseCommandId[0] )
    			courseCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.indexLabelId), null,
    				4, null, -1, new Link("y", "index.xml"), mainScreen, i);
    		
    		if( i*-1 == mailCommandId[0] )
    			mailCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.mailLabelId), null,
    				2, null, -1, new Link("m|"+appContext.userId[0], ResourceHelper.loadString(ResourceHelper.mailStringId)), mainScreen, i);

    		if( i*-1 == indexPageId[0] )
    			indexPageId[1] = addItem(ResourceHelper.loadString(ResourceHelper.homeLabelId), null,
    				21, null, -1, new Link("0", "0"), mainScreen, i);

    		if( i*-1 == settingsCommandId[0] )
    			settingsCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.settingsLabelId), null,
    				13, null, -1, new Link("y", "einstellungen.xml"), mainScreen, i);

    		if( i*-1 == contactCommandId[0] )
    			contactCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.contactLabelId), null,
    				28, null, -1, new Link("1", "0"), mainScreen, i);

    		if( i*-1 == helpCommandId[0] )
    			helpCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.helpLabelId), null,
    				10, null, -1, new Link("y", "help.xml"), mainScreen, i);

    		if( i*-1 == contactPageId[0] )
    			contactPageId[1] = addItem(ResourceHelper.loadString(ResourceHelper.contactPageLabelId), null,
    				16, null, -1, new Link("y", "kontakt.xml"), mainScreen, i);


    		if( i*-1 == backCommandId[0] )
    			backCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.backLabelId), null,
    				7, null, -1, new Link("n", "-1"), null, i);

    		if( i*-1 == popupCommandId[0] )
    			popupCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.popupLabelId), null,
    				9, null, -1, new Link("n", "popup"), null, i);

    		if( i*-1 == bookCommandId[0] )
    			bookCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.bookLabelId), null,
    				28, null, -1, new Link("x", "book"), null, i);

    		if( i*-1 == gridCommandId[0] )
    			gridCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.gridLabelId), null,
    				8, null, -1, new EmptyAction(), null, i);

    		if( i*-1 == hintCommandId[0] )
    			hintCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.hintLabelId), null,
    				11, null, -1, new BackAction(), null, i);

    		if( i*-1 == toggleCommandId[0] )
    			toggleCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.toggleLabelId), null,
    				22, null, -1, new ReloadAction(true), null, i);

    		if( i*-1 == exitCommandId[0] )
    			exitCommandId[1] = addItem(ResourceHelper.loadString(ResourceHelper.exitLabelId), null,
    				14, null, -1, new Link("y", "exit"), null, i);

        }

        //insert an empty row for the icon menu
        insertRow(1);

        //Add menu items
        insertItem(1, 0, ResourceHelper.loadString(ResourceHelper.courseTabLabelId), null,null,new Link("m", "course/courses.php"), 501,504);
        // Each tab takes the next index (15 to 19) and its given column of row 1. Their positive
        // image ids make insertItem pass no image, so addItem loads the cached icon.
        insertItem(1, 1, ResourceHelper.loadString(ResourceHelper.messagesTabLabelId), null,null,new Link("m", "msg/messages.php"), 508,507);
        insertItem(1, 2, ResourceHelper.loadString(ResourceHelper.poolTabLabelId), null,null,new Link("y", "pool.xml"), 502,505);
        insertItem(1, 3, ResourceHelper.loadString(ResourceHelper.communityTabLabelId), null,null,new Link("m", "com/community.php"), 511,512);
        insertItem(1, 4, ResourceHelper.loadString(ResourceHelper.extrasTabLabelId), null,null,new Link("y", "extras.xml"), 503,506);
        
        //disable the mail item
        menu.enabled[mailCommandId[1]] = false;
        
        // calculate menu item width
        menu.itemWidth = ResourceHelper.getIcon(4).getWidth();
        // itemWidth starts at the width of icon 4 and grows to the widest label; paintMenu adds 20
        // to it for the frame width.
        for (int i = 0; i < menu.labels.length; i++) {
            menu.itemWidth = Math.max(menu.itemWidth, menu.font.stringWidth(menu.labels[i]));
        }
	}

	/**
	 * Inserts an empty row at pos and moves the rows from pos onward down
	 * by one. Example: rows [A,B,C] with pos 1 become [A,[],B,C]. If pos is past the end, empty
	 * rows are appended until index pos exists.
	 */
	public static void insertRow(int pos)
	{
        MenuCanvas menu = ClientMidlet.instance.menu;

        int[][] rows = menu.rows;
		// Past-the-end case: nothing needs shifting. Example: with 2 rows and pos 3, two empty
		// rows are appended, giving 4.
		if (rows.length <= pos) {
			for (; pos >= rows.length; rows = StringUtil.appendRow(rows, new int[0])) {
			}
			menu.rows = rows;
			return;
		}

		int[][] tmpRows = new int[rows.length + 1][];
		System.arraycopy(rows, 0, tmpRows, 0, pos);
		System.arraycopy(rows, pos, tmpRows, pos + 1, rows.length - pos);
		tmpRows[pos] = new int[0];
		menu.rows = tmpRows;
	}


	
    /**
     * Places a new item at column index of row pos, which must already exist, and sends the item
     * data to addItem. When id (or focused_id) is positive, the matching image is left null so
     * addItem resolves it from the id; otherwise it is built from the byte arrays.
     */
    public static void insertItem(int pos, int index, String label, byte[] bytes, byte[] focused_bytes, ResultView link, int id, int focused_id)
    {
        //make sure we create enough entries in rows for the new menu entry
    	MenuCanvas menu = ClientMidlet.instance.menu;
        int[][] rows = menu.rows;

        // Pads the row with -1 placeholders until column index exists, so only an occupied cell
        // makes the row grow below.
        while (rows[pos].length <= index) {
            rows[pos] = StringUtil.appendInt(rows[pos], -1);
        }
        menu.rows = rows;

        //make sure the target cell is empty - if not we need to shift the row
        int[] row = rows[pos];
        // An occupied cell moves right together with everything after it, and the freed cell keeps
        // the int default until newItem is written there. Example: [4,5] with index 0 becomes
        // [0,4,5].
        if (row[index] != -1) {
            int[] tmpRow = new int[row.length+1];
            System.arraycopy(row, 0, tmpRow, 0, index);
            System.arraycopy(row, index, tmpRow, index+1, row.length-index);
            menu.rows[pos] = tmpRow;
        }

        //add the entry at the end of the row, then resize & position it correctly
        int newItem = addItem(label,
                        (id>0)?null:ImageLoader.createImageFromBytes(bytes,1),
                        id,
                        (focused_id>0)?null:ImageLoader.createImageFromBytes(focused_bytes,2),
                        focused_id,
                        link,
                        ClientMidlet.instance.mainScreen,
                        pos);
        // addItem has appended newItem at the end of the row. Unless that end already is column
        // index, the row is resized to one less than its length and cell index is overwritten.
        // Example from initMenu: row 1 starts empty, is padded to [-1], and addItem makes it
        // [-1,15], so it is resized to length 1 and cell 0 gets 15.
        if (index != menu.rows[pos].length - 1) {
            menu.rows[pos] = StringUtil.resize(menu.rows[pos], menu.rows[pos].length - 1);//make sure the rows has the size we need
            menu.rows[pos][index] = newItem; // replace the right item with our new one
        }
    }


    /**
     * Records page as the menu's current page and recomputes which context commands are enabled.
     * counter limits retries: on an ArrayIndexOutOfBoundsException the menu is rebuilt and the
     * call is repeated with 99, so a second failure only prints.
     */
    private static void refreshState(ListCanvas page, int counter) {
        MenuCanvas menu = appContext.menu;
    	try {
            menu.currentPage = page;
            // All six page-dependent commands start disabled, so with no page, or a page without
            // content, only the fixed commands stay usable.
            menu.enabled[backCommandId[1]] = false;
        	menu.enabled[popupCommandId[1]] = false;
            menu.enabled[gridCommandId[1]] = false;
            menu.enabled[hintCommandId[1]] = false;
            menu.enabled[toggleCommandId[1]] = false;
            menu.enabled[bookCommandId[1]] = false;

            if (page == null || page.page == null) {
    			return;
    		}
    		CachedPage currentPage = page.page;

        	// Booking is offered only when all of these hold: the page config allows it, url and
        	// cacheKey are both non-empty, the key does not start with '#' or '1', and the page is
        	// not the pair url index.xml with key y.
        	if (currentPage.config.bookEnabled && !StringUtil.isEmpty(currentPage.url)
    		 && !StringUtil.isEmpty(currentPage.cacheKey)
        	 && currentPage.cacheKey.charAt(0) != '#' && currentPage.cacheKey.charAt(0) != '1'
        	 && (currentPage.url.compareTo("index.xml")!=0 || currentPage.cacheKey.compareTo("y")!=0) )
        	{
    			menu.enabled[bookCommandId[1]] = true;
    		} else {
    			menu.enabled[bookCommandId[1]] = false;
    		}

    		// Back and popup need count() above 1.
    		if (currentPage.count() > 1) {
    			menu.enabled[backCommandId[1]] = true;
    			menu.enabled[popupCommandId[1]] = true;
    		}

    		// A toggle page enables toggle and grid and skips the hint test; the grid flag below
    		// can enable grid on its own.
    		if ((currentPage.flags & ImageCache.FLAG_TOGGLE) == ImageCache.FLAG_TOGGLE) {
    			menu.enabled[toggleCommandId[1]] = true;
    			menu.enabled[gridCommandId[1]] = true;
    		} else if ((currentPage.flags & ImageCache.FLAG_HINT) == ImageCache.FLAG_HINT) {
    			menu.enabled[hintCommandId[1]] = true;
    		}

    		if ((currentPage.flags & ImageCache.FLAG_GRID) == ImageCache.FLAG_GRID) {
    			menu.enabled[gridCommandId[1]] = true;
    		}
        } catch (ArrayIndexOutOfBoundsException e) {
			// The retry passes 99, so at most one rebuild happens per showPage call.
			if (counter > 10) {
				e.printStackTrace();
				return;
			}

            // rebuild the menu from scratch and try once more
            menu.rows = new int[0][];
            menu.enabled = null;
            menu.imageIds = null;
            menu.focusedImageIds = null;
            menu.images = null;
            menu.focusedImages = null;
            menu.labels = null;
            menu.commands = null;

            initMenu();

			refreshState(page, 99);
        } catch (Exception e) {
			e.printStackTrace();
        }
	}

	/**
	 * Refreshes the enabled commands for page and clears needsRedraw, so the next paint draws the
	 * page and backdrop again and starts on item 0.
	 */
	public static void showPage(ListCanvas page) {
        refreshState(page, 0);
        ViewHelper.needsRedraw = false;
	}

    /**
     * Same as showPage, then makes the menu canvas the displayed screen.
     */
    public static void showPageOnDisplay(ListCanvas page) {
        showPage (page);
    	appContext.display.setCurrent(appContext.menu);
    }









    /**
     * Paints the menu
     */
	public static void paintMenu(Graphics g) {
		MenuCanvas menu = appContext.menu;

		int width = menu.getWidth();
		int height = menu.getHeight();
		int x = width / 2;
		int y = 0;
		// Runs once after each showPage: the page is drawn underneath, with DisplayState.dirty
		// cleared before and after. Then a grey 2x2 dot every 8 pixels from (5,5) shades it.
		if (!ViewHelper.needsRedraw) {
			if (menu.currentPage != null) { // draw the current page underneath
				DisplayState.dirty = false;
				DisplayState.draw(menu.currentPage, g);
				DisplayState.dirty = false;
			}

			g.setGrayScale(128);
			g.setClip(0, 0, menu.getWidth(), menu.getHeight());
			for (int dotX = 5; dotX < width; dotX += 8) {
				for (int dotY = 5; dotY < height; dotY += 8) {
					g.fillRect(dotX, dotY, 2, 2);
				}
			}

			ViewHelper.needsRedraw = true;
			// -1 makes the code below select item 0. -2 never equals an item index, so
			// getItemImage cannot reuse the previous currentImage.
			menu.selectedIndex = -1;
			menu.renderedIndex = -2;
		}

		if (menu.selectedIndex < 0) {
			menu.selectedIndex = 0;
		}
		int selectedIndex = menu.selectedIndex;

		// renderedIndex is set right after this, so later paints with the same selection reuse
		// this image.
		menu.currentImage = getItemImage(selectedIndex, menu, true);
		int c = selectedIndex;
		menu.renderedIndex = c;
		int itemImageWidth = menu.currentImage.getWidth();
		int itemImageHeight = menu.currentImage.getHeight();
		Font font = menu.font;

		int columnCount = ViewHelper.columnCount;
		Image[] leftImages = new Image[columnCount];
		Image[] rightImages = new Image[columnCount];
		menu.leftHits = new int[columnCount][];
		menu.rightHits = new int[columnCount][];

		//next image
		int f = -1;
		// Each side walks outward from the center: left follows previous rows and right follows
		// next rows, each step taking the first enabled item of that row. Once a lookup gives -1,
		// that side stays empty. Each hit entry holds left, top, right, bottom and item index; [4]
		// is filled here and the bounds are filled when drawn.
		int leftItem = c;
		int rightItem = c;
		while (++f < columnCount) {
			if (leftItem >= 0) {
				leftItem = findItem(0, leftItem, menu);
			}
			if (leftItem >= 0) {
				leftImages[f] = getItemImage(leftItem, menu, false);
			}
			if (rightItem >= 0) {
				rightItem = findItem(1, rightItem, menu);
			}
			if (rightItem >= 0) {
				rightImages[f] = getItemImage(rightItem, menu, false);
			}

			menu.leftHits[f] = new int[5];
			menu.rightHits[f] = new int[5];

			menu.leftHits[f][4] = leftItem;
			menu.rightHits[f][4] = rightItem;
		}

		//when the rows wrap around, the first left image is also
		//the last right image, so draw one column less
		if (columnCount > 1 && leftImages[0].equals(rightImages[columnCount - 1])) {
			columnCount--;
		}

		//get the images below the center
		y = findItem(-2, c, menu) - 1;
		// y is the number of other enabled items in the selected item's row. Example: on the tab
		// row with all five enabled, 5 - 1 = 4 images are stacked below the center, each the next
		// enabled item in the row.
		Image[] topImages = new Image[y];
		menu.lowerHits = new int[topImages.length][];

		int totalImageHeight = 0;
		int lowerItem = c;
		for (int i = 0; i < topImages.length; i++) {
			if (lowerItem >= 0) {
				lowerItem = findItem(3, lowerItem, menu);
			}
			if (lowerItem >= 0) {
				topImages[i] = getItemImage(lowerItem, menu, false);
				if (topImages[i] != null) {
					totalImageHeight = totalImageHeight + (topImages[i].getWidth() + ViewHelper.padding);
				}
			}
			menu.lowerHits[i] = new int[5];
			menu.lowerHits[i][4] = lowerItem;
		}

		// The frame is the widest label plus 20, at least 150 and at most the canvas width minus
		// 10. The upper clamp runs last, so it wins on narrow screens. The height is fixed at 120
		// and the frame is centered vertically.
		int menuFrameWidth = menu.itemWidth+20;
        int menuFrameHeight = 120;
		if (menuFrameWidth < 150) {
			menuFrameWidth = 150;
		}
		if (menuFrameWidth > menu.getWidth()-10 ) {
			menuFrameWidth = menu.getWidth()-10;
		}

		y = (height - menuFrameHeight) / 2;

		// width of the center column and height of the header box
		int miniWidth = ViewHelper.padding*2 + 36;
        // With padding 5 and 36-pixel icons, the column is 46 wide and the header box is 51 plus
        // one font height tall.
        int miniHeight = ViewHelper.padding*3 +  36 + font.getHeight();


		// The two white boxes form the frame: a full-width header box for the label and a narrow
		// column for the images.
		g.setGrayScale(255);
        g.fillRoundRect((width - menuFrameWidth) / 2, y, menuFrameWidth, miniHeight, 15, 15);
		g.fillRoundRect(width / 2 - miniWidth / 2, y, miniWidth, menuFrameHeight, 15, 15);

        g.setGrayScale(0);
        g.drawRoundRect(width / 2 - miniWidth / 2, y, miniWidth, menuFrameHeight, 15, 15);
		g.drawRoundRect((width - menuFrameWidth) / 2, y, menuFrameWidth, miniHeight, 15, 15);

        // Painted white where the column and header meet, covering parts of the outlines just
        // drawn there.
        g.setGrayScale(255);
        g.fillRect(width / 2 - miniWidth / 2 + 1, y + 5, miniWidth - 1, miniHeight);
        g.fillRect(width / 2 - miniWidth / 2, y + 1, miniWidth + 5, miniHeight - 1);

        // Everything drawn from here on is clipped to the frame rectangle, so side images that
        // reach past it are cut off.
        g.setClip((width-menuFrameWidth)/2, y, menuFrameWidth, menuFrameHeight);
		g.setGrayScale(0);

		int textTop = y + ViewHelper.padding;

		g.setFont(font);
		g.drawString(menu.labels[selectedIndex], width / 2, textTop, Graphics.HCENTER | Graphics.TOP);
        int imageTop = textTop + (font.getHeight()+ ViewHelper.padding);
		g.drawImage(menu.currentImage, x, imageTop, Graphics.HCENTER | Graphics.TOP);


		// Left, top, right and bottom of the center image; handlePointer runs the selected command
		// when a tap falls inside.
		menu.previewBounds = new int[]{x - (menu.currentImage.getWidth()/2), imageTop, x + (menu.currentImage.getWidth()/2), imageTop + menu.currentImage.getHeight()};

		// Side images are centered vertically on the center image and start half its width plus
		// padding from the middle. Example: a 36-pixel image gives 23, and a 30-pixel left image
		// placed there moves the next one out to 23 + 35 = 58.
		y = imageTop + (itemImageHeight/2);
		int sx = itemImageWidth / 2;
		sx += ViewHelper.padding;

		int l = sx;
		int r = l;
		f = -1;
		// Left images are anchored by their right edge and right images by their left edge, so
		// both grow outward. A null image leaves its hit bounds at zero and does not advance the
		// offset.
		while (++f < columnCount) {
			if (leftImages[f] != null) {
				g.drawImage(leftImages[f], x - l, y, Graphics.RIGHT | Graphics.VCENTER);

				menu.leftHits[f][2] = x - l;
				menu.leftHits[f][0] = menu.leftHits[f][2] - leftImages[f].getWidth();
				menu.leftHits[f][1] = y - (leftImages[f].getHeight()/2);
				menu.leftHits[f][3] = y + (leftImages[f].getHeight()/2);

				l += (leftImages[f].getWidth() + ViewHelper.padding);
			}

			if (rightImages[f] != null) {
				g.drawImage(rightImages[f], x + r, y, Graphics.LEFT | Graphics.VCENTER);

				menu.rightHits[f][0] = x + r;
				menu.rightHits[f][2] = menu.rightHits[f][0] + (rightImages[f].getWidth());
				menu.rightHits[f][1] = y - (rightImages[f].getHeight()/2);
				menu.rightHits[f][3] = y + (rightImages[f].getHeight()/2);

				r += (rightImages[f].getWidth() + ViewHelper.padding);
			}
		}

		// Lower images start one padding below the center image and stack downward, each advancing
		// by its own height plus padding.
		y += ((itemImageHeight)/2) + ViewHelper.padding;
		for (int i = 0; i < topImages.length; i++) {
			if (topImages[i] != null) {
				g.drawImage(topImages[i], x, y, Graphics.HCENTER | Graphics.TOP);

				menu.lowerHits[i][2] = x + (topImages[i].getWidth()/2);
				menu.lowerHits[i][0] = x - (topImages[i].getWidth()/2);
				menu.lowerHits[i][1] = y;
				menu.lowerHits[i][3] = y + topImages[i].getHeight();

				y += topImages[i].getHeight() + ViewHelper.padding;
			}
		}
	}








    /**
     * Picks the image for item c. For the selected item it reuses currentImage if c was the last
     * rendered index; otherwise it prefers the focused image, then the focused icon id, then the
     * normal icon id loaded with getIcon. Other items use their image, or getCachedIcon on their
     * id.
     */
    private static Image getItemImage(int c, MenuCanvas menu, boolean selected) {
		if (selected) {
			if (menu.renderedIndex == c) {
                return menu.currentImage;
            }
			if (menu.focusedImages[c] != null) {
				return menu.focusedImages[c];
			}
            if (menu.focusedImageIds[c] > 0) {
				return ResourceHelper.getIcon(menu.focusedImageIds[c]);
			}
            return ResourceHelper.getIcon(menu.imageIds[c]);
		}

		if (menu.images[c] != null) {
			return menu.images[c];
		}
		return ResourceHelper.getCachedIcon(menu.imageIds[c]);
	}

	/**
	 * Finds the row holding item (first match) and steps in direction: 0 and 1 give the first item
	 * of the previous or next row, and 2 and 3 give the previous or next item in the same row, all
	 * wrapping around. Any negative direction returns the row index instead. An item in no row
	 * gives -1, and so does an unknown direction.
	 */
	private static int findAdjacentItem(int direction, int item, int[][] rows) {
		//find the row & column for this item
		int row = -1, column = -1;
		for (int r = 0; r < rows.length; r++) {
			column = StringUtil.indexOf(rows[r], item);
			if (column >= 0) {
				row = r;
				break;
			}
		}

		if (direction < 0 || row < 0) {
			return row;
		}

		if (direction == 0) {
			//previous row:

			if (row > 0) {
				// take the first item of the previous row
				return rows[row - 1][0];
			} else {
				// the first row wraps around to the first item of the last row
				return rows[rows.length - 1][0];
			}
		}

		// Example with initMenu's rows: from exit (14) in the last row, row 5, direction 1 wraps
		// to rows[0][0], the header 0.
		if (direction == 1) {
			//next row:

			if (row < rows.length - 1) {
				// take the first item of the next row
				return rows[row + 1][0];
			} else {
				// the last row wraps around to the first item of the first row
				return rows[0][0];
			}
		}

		if (direction == 2) {
			//previous item in the row:
			if (rows[row].length == 1) {
				// a row with only 1 item has nothing to move to
				return -1;
			}
			if (column == 0) {
				// the first column wraps around to the last element of this row
				return rows[row][rows[row].length - 1];
			} else {
				// normal step, select the previous one
				return rows[row][column - 1];
			}
		}

		if (direction == 3) {
			//next item in the row:
			if (rows[row].length == 1) {
				return -1;
			}
			if (column >= rows[row].length - 1) {
				return rows[row][0];
			} else {
				return rows[row][column + 1];
			}
		}

		return -1;
	}

	/**
	 * Like findAdjacentItem, but skips disabled items. Directions 0 and 1 take the first enabled
	 * item of the next row they reach, while 2 and 3 keep stepping along the row. It gives -1 when
	 * no step is possible or the walk returns to current. Direction -2 instead returns the count
	 * of enabled items in current's row.
	 */
	private static int findItem(int direction, int current, MenuCanvas menu) {
		int[][] rows = menu.rows;

		if (direction == -2) {
			//special case: count the enabled items in the row of the current item
			int[] mainRow = rows[findAdjacentItem(-1, current, rows)];
			int enabledCount = 0;
			for (int column = 0; column < mainRow.length; column++)
			{
				if(menu.enabled[mainRow[column]])
					enabledCount++;
			}
			return enabledCount;
		}

		boolean wrap = (direction >= 0 && direction <= 1);
		int new_item = findAdjacentItem(direction, current, rows);
		if (new_item == -1) {
			return -1;
		}
		// Example: direction 1 from back (8) reaches row 4 at book (10); if book is disabled, the
		// row scan returns grid (11) when that is enabled, else moves on to the next row.
		while (!menu.enabled[new_item]) {
			//when moving between rows, take the first enabled item of the new row
			if (wrap) {
				int mainRow[] = rows[findAdjacentItem(-1, new_item, rows)]; //get the row of the new item
				for (int column = 0; column < mainRow.length; column++)
				{
					if(menu.enabled[mainRow[column]])
						return mainRow[column]; //return the first enabled item here
				}
			}

			//update new_item
			new_item = findAdjacentItem(direction, new_item, rows);
			if (new_item == current || new_item == -1) {
				return -1; //nothing else to do
			}
		}
		return new_item;
	}

	/**
	 * Appends one item to all the parallel per-item arrays and to the end of row, returning its
	 * index (the new array length minus one). A negative row opens a new row at the end; a row
	 * past the end is reached by appending null rows. A null label becomes empty, and a null image
	 * comes from the cached icon for imageId.
	 */
	public static int addItem(String label, Image image, int imageId, Image focusedImage, int focusedImageId, ResultView link, ListCanvas currentPage, int row) {
		MenuCanvas menu = appContext.menu;

		Command command = new Command(link, currentPage);

		if (label == null) {
			label = "";
		}

		if (image == null) {
			image = ResourceHelper.getCachedIcon(imageId);
		}
		// With no focused image or id given, the focused id falls back to imageId. Only when
		// imageId is negative too does the focused image become the normal image.
		if (focusedImage == null && focusedImageId < 0) {
			focusedImageId = imageId;
		}
		if (focusedImageId < 0 && focusedImage == null) {
			focusedImage = image;
		}

		if (row < 0) {
			row = menu.rows.length;
		}

		while (row >= menu.rows.length) {
			menu.rows = StringUtil.appendRow(menu.rows, null);
		}

		menu.enabled = StringUtil.appendBool(menu.enabled, true);
		menu.imageIds = StringUtil.appendInt(menu.imageIds, imageId);
		menu.focusedImageIds = StringUtil.appendInt(menu.focusedImageIds, focusedImageId);
		menu.images = StringUtil.appendImage(menu.images, image);
		menu.focusedImages = StringUtil.appendImage(menu.focusedImages, focusedImage);
		menu.labels = StringUtil.appendString(menu.labels, label);

		// commands must be one entry shorter than labels here: it is grown to labels.length, and
		// the new command goes at the old length.
		if (menu.commands != null) {
			Command tmp[] = new Command[menu.labels.length];
			System.arraycopy(menu.commands, 0, tmp, 0, menu.commands.length);
			tmp[menu.commands.length] = command;
			menu.commands = tmp;
		} else {
			menu.commands = new Command[]{command};
		}
		int c = menu.enabled.length - 1;

		// A null row is one just appended above that has not been filled yet.
		if (menu.rows[row] == null) {
			menu.rows[row] = new int[]{c};
		} else {
			menu.rows[row] = StringUtil.appendInt(menu.rows[row], c);
		}

		return c;
	}







    /**
     * Handles a key press: the first key code runs the selected command,
     * the other ones move the selection.
     */
    public static void handleKey(int key, MenuCanvas menu) {
        int[] nav = ItemNavigator.keys;
        int[] keys = Settings.keys;
		int selection = menu.selectedIndex;

		// Either key table can trigger each slot. Slots 1 and 2 move within the row (shown below
		// the center), and slots 3 and 4 move to the previous or next row (shown left and right).
		// A key in no slot leaves the selection unchanged but still repaints.
		if (key == keys[0] || key == nav[0]) {
            // A negative or out-of-range selection runs nothing.
            if (selection < 0 || selection >= menu.commands.length) {
                return;
            }
			menu.commands[selection].run(menu);
			return;
		} else if (key == keys[1] || key == nav[1]) {
			if ((selection = findItem(2, selection, menu)) < 0) {
				return;
			}
		}else if (key == keys[2] || key == nav[2]) {
			if ((selection = findItem(3, selection, menu)) < 0) {
				return;
			}
        } else if (key == keys[3] || key == nav[3]) {
			if ((selection = findItem(0, selection, menu)) < 0) {
				return;
			}
        } else if (key == keys[4] || key == nav[4]) {
			if ((selection = findItem(1, selection, menu)) < 0) {
				return;
			}
        }
		if (selection >= 0) {
			menu.selectedIndex = selection;
			menu.repaint();
		}
    }

    /**
     * Handles a pointer press: the center image runs the selected command,
     * the other images become the selection.
     */
    public static void handlePointer(int x, int y, MenuCanvas menu) {
      	int selection = menu.selectedIndex;

        // previewBounds comes from the last paintMenu, so hit tests match what is on screen.
        if (x >= menu.previewBounds[0] && x <= menu.previewBounds[2] && y >= menu.previewBounds[1] && y <= menu.previewBounds[3]) {
			if (selection < 0 || selection >= menu.commands.length) {
				return;
			}
			menu.commands[selection].run(menu);
			return;
		}

		// loop over our three sets of hit boxes - left, right, && lower
		for (int i = 0; i < 3; i++) {
			int[][] hits = (i == 0 ? menu.leftHits : (i == 1 ? menu.rightHits : menu.lowerHits));
			for (int f = 0; f < hits.length; f++) {
				//check bounds, skip checking for empty cells
				if (hits[f][0] >= 0 && hits[f][4] >= 0) {
					if (x >= hits[f][0] && x <= hits[f][2] && y >= hits[f][1] && y <= hits[f][3]) {
						// The first matching box in left, right, lower order wins, and the tapped
						// item becomes the selection without being run.
						menu.selectedIndex = hits[f][4];
						menu.repaint();
						return;
					}
				}
			}
		}
    }

}

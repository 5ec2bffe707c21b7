/*
 * Paints, stores and updates progress items. commitInput computes a percentage from the page's
 * totals and picks a label from the thresholds. paint draws the icon with that percentage and
 * label. serialize and deserialize carry only the bounds, labels and thresholds, so percent and
 * label are recomputed.
 */
package com.zalvodor.chart.pages;

import com.zalvodor.cache.CacheStats;
import com.zalvodor.element.CachedPage;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.ListCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressItemType extends PageElement{

	public static int typeId = 304;
	public static int labelGap = 2;

	public void paint(Event item,Graphics g2D,int xOffset, int yOffset,ListCanvas view)
	{

		ProgressItem pi = (ProgressItem)item;
		int[] c = pi.bounds;
		Image icon = pi.image;
		
		// The current font is saved and restored at the end so the label font does not carry over
		// into later painting.
		Font font = g2D.getFont();
		g2D.setFont(ChartHelper.labelFont);
		// draw image
		
		g2D.drawImage( icon, c[0] + getItemWidth(item)/2 + xOffset, c[1] + yOffset, Graphics.TOP|Graphics.HCENTER );
		
		g2D.drawString(pi.label,c[0] + getItemWidth(item)/2 + xOffset,c[3] - labelGap + yOffset,Graphics.BOTTOM| Graphics.HCENTER );// label anchored at the bottom
		// The percentage sits 4 pixels above the icon's vertical middle, centred horizontally like
		// the icon and the label.
		g2D.drawString(pi.percent+"%",c[0] + getItemWidth(item)/2 + xOffset,c[1] + icon.getHeight()/2 + yOffset - 4,Graphics.TOP|Graphics.HCENTER );

		
		g2D.setFont(font);
	}
	
	public byte[] serialize(Event i)
	{
		ProgressItem item = (ProgressItem)i;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( os );
        // Fields are written as bounds, labels, thresholds; deserialize must read them in this
        // same order.
        BaseStore.writeIntArray(item.bounds,dos);
        BaseStore.writeStrings(item.labels,dos);
        BaseStore.writeIntArray(item.thresholds,dos);
        
        return os.toByteArray();
	}
	
	
    public Event deserialize( byte[] data , CachedPage page )
    {
        ByteArrayInputStream is = new ByteArrayInputStream( data );
        DataInputStream dis = new DataInputStream( is );
        int[] c = BaseStore.readIntArray(dis);
        String[] labels = BaseStore.readStrings(dis);
        int[] thresholds = BaseStore.readIntArray(dis);
         
        // The icon is looked up by this type's id rather than stored; percent and label are
        // rebuilt later by commitInput.
        return new ProgressItem(c,ResourceHelper.getCachedIcon(typeId),labels,thresholds, this );
    }
	  
    public int getTypeId()
    {
    	return typeId;
    }
    
    public void       commitInput( Event item,ListCanvas view )
    {
    	super.commitInput(item,view);
    	ProgressItem pi = (ProgressItem) item;
    	
		int amount = CacheStats.totalCounts( view.page );
	    	
		int used = CacheStats.totalValues( view.page);
		
		int percent = 0;
		// Percent stays 0 unless both totals are positive, which keeps a zero amount out of the
		// division; integer division truncates, so 2 used of 3 gives 66.
		if ( used > 0 && amount > 0 ) 
		{
			percent = used *100/amount;
		}
		pi.percent = percent;
    	
		// The first threshold the percent exceeds picks the label at the same index. With labels
		// A, B, C and thresholds 80, 50, a percent of 60 gives B. A percent of 30 falls through to
		// C because it is at or below the last threshold.
		for ( int a=0; a< pi.labels.length-1; a++)
		{
			if ( a < pi.thresholds.length )// threshold found
			{
				if ( percent > pi.thresholds[a] )
				{
					pi.label = pi.labels[a];
					return;
				}
			}
		}
		// last one?
		if ( percent <= pi.thresholds[pi.thresholds.length-1] )
		{
			pi.label = pi.labels[pi.labels.length-1];
		}
		
    }
    
}

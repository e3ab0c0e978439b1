/*
 * Shows a banner above a vertical list of strings and moves a highlighted cursor through it once
 * the inherited loading step reports completion. Bits 4 and 8 move the cursor up and down,
 * stopping at both ends. setItems must run before a move key arrives, because moving down reads
 * the array length. Confirm and back only record -2 or -3 in the inherited selected field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListMenu extends LoadingScreen {
	
	public Image bannerImage;
	
	private int textY;
	private int textX;
	private int textWidth;
	private int textHeight;
	
	
	private String[] items;
	public int selectedIndex;
	
	public ListMenu(Image header,Image statusBar,Image marker,Image selectIcon,Image banner){
		super(header,statusBar,marker,selectIcon);
		setParts(true,true);
		
		bannerImage=banner;

		textY=75;
		textX=8;
		textWidth=160;
		textHeight=103;

	}

	public void handleKey(int key) {
		super.handleKey(key);

		if(!isComplete())return;
		
		//move
		if((key&4)==4&&selectedIndex>0){
			selectedIndex--;
		}
		if((key&8)==8&&selectedIndex<(items.length-1)){
			selectedIndex++;
		}

		//action
		if((key&0x10)==0x10){
			selected=-2;
		}else if((key&0x20)==0x20){
			selected=-3;
		}

	}
	
	public void setItems(String[] menuItems){
		items=menuItems;
		selectedIndex=0;
	}
	


	public void render(Graphics g) { 	
		super.render(g);
		
		if(isComplete()==false)return;
		
		g.setClip(9,32,157,36);
		g.drawImage(bannerImage,9,32,Graphics.LEFT | Graphics.TOP);
		
		if(items!=null)drawScreen(g);
		
	}

	public void drawScreen(Graphics g){
		g.setClip(textX,textY,textWidth,textHeight);
		int y=textY;
		
		for(int i=0;i<items.length;i++){
			if(i==selectedIndex){
				g.setGrayScale(waveOffset);
			}else{
				g.setColor(0,0,0);
			}
			g.drawString(items[i],textX,y,Graphics.LEFT | Graphics.TOP);
			
			// Rows are 12 pixels apart, so the 103-pixel clip holds eight full rows; later rows
			// are cut off.
			y+=12;
		}
	}
}

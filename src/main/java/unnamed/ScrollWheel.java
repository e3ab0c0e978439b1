/*
 * Draws the main menu as a vertical wheel of labelled tiles that wraps around the label list. A
 * key press only sets a velocity, and only while the wheel is at rest. Each render then adds the
 * velocity to the offset. At ±10 per frame the offset passes ±42 on the fifth frame, firstIndex
 * shifts by one, and motion stops. Tiles are drawn downward from y 80 to the screen bottom and
 * upward until they rise above the header, and the highlight shows only at rest.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollWheel extends LoadingScreen {
		
	private Image wheelImage;
	private Image highlightImage;
	
	//image metrics
	private int itemWidth,itemHeight;
	private final int frameCount=4;
	
	//wheel data
	private int firstIndex;
	private int offset,velocity;
	
	public ScrollWheel(Image header,Image wheel,Image highlight,Image selectIcon){
		super(header,null,null,selectIcon);

		setParts(true,false);
		
		wheelImage=wheel;
		highlightImage=highlight;
		
		itemWidth=wheelImage.getWidth();
		// The wheel image stacks four equal frames vertically, so one tile is a quarter of its
		// height.
		itemHeight=wheelImage.getHeight()/frameCount;

	}

	public int currentIndex(){
		return positiveMod(firstIndex,Texts.menuLabels.length);
	}
	
	public void handleKey(int key) {
		super.handleKey(key);		
		if(!isComplete())return;

		//move
		if(velocity==0){
			if((key&4)==4){
				velocity=-10;
			}else if((key&8)==8){
				velocity=10;
			}
			
		}
		
		//action
		if((key&0x10)==0x10){
			selected=-2;
		}else if((key&0x20)==0x20){
			selected=-3;
		}

	}


	public void render(Graphics g) { 	
		super.render(g);
		
		if(isComplete()==false)return;
		

		updateScroll();
		
		//wheel constants
		final int itemGap=42;
		final int highlightGap=4;
		final int topLine=headerImage.getHeight();
		
		//draw main wheel
		int y=80-offset;
		int x=88-(itemWidth/2);
		
		int i=firstIndex;

		while(y<208){
			drawItem(g,i++,x,y,topLine);
			y+=itemGap;
		}
		
		//draw items scrolling in top
		y=80-itemGap-offset;
		i=firstIndex-1;
		while((y+itemHeight)>topLine){
			drawItem(g,i--,x,y,topLine);
			y-=itemGap;
		}
		
		//draw highlight
		if(offset==0){
			g.setClip(0,0,176,208);
			g.drawImage(highlightImage,88,80-highlightGap,Graphics.HCENTER | Graphics.TOP);
		}
		
	}
	
	/**
	 * Wraps negative indices into range: -1 with n=7 gives m=-1, returned as 6; -7 gives m=0,
	 * returned as 0.
	 */
	private int positiveMod(int i,int n){
		if(i>=0){
			return i%n;
		}else{
			int m=i%n;
			if(m==0){
				return 0;
			}else{
				return m+n;
			}
		}
	}
	
	private void updateScroll(){
		offset+=velocity;
		if(offset<-42){
			firstIndex--;
			offset=0;
			velocity=0;
		}else if(offset>42){
			firstIndex++;
			offset=0;
			velocity=0;
		}
	}

	
	private void drawItem(Graphics g,int itemIndex,int x,int clipTop,int topLine){

		int frameIndex=positiveMod(itemIndex,frameCount);		
		// Drawing the image frameIndex*itemHeight above the tile puts the chosen frame inside the
		// clip, and neighbouring items cycle through the four frames.
		int y=clipTop-frameIndex*itemHeight;
		
		// The text position is taken before the clip is trimmed, so a label stays fixed to its
		// tile even when the tile is partly hidden.
		int ty=clipTop+11;
		int clipBottom=clipTop+itemHeight;
		
		if(clipTop<topLine){
			if(clipBottom<=topLine)return;
			clipTop=topLine;
		}
		if(clipBottom>208){
			if(clipTop>=208)return;
			clipBottom=208;
		}
		
		g.setClip(x,clipTop,itemWidth,clipBottom-clipTop);
		
		g.drawImage(wheelImage,
		x,
		y,
		Graphics.LEFT | Graphics.TOP);

		g.setColor(0,0,0);
		x+=itemWidth>>1;
		itemIndex=positiveMod(itemIndex,Texts.menuLabels.length);
		g.drawString(Texts.menuLabels[itemIndex],x+1,ty+1,Graphics.HCENTER | Graphics.TOP);
		g.setColor(255,255,255);
		g.drawString(Texts.menuLabels[itemIndex],x,ty,Graphics.HCENTER | Graphics.TOP);
		
	}
}

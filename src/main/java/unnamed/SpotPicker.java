/*
 * Shows one spot's thumbnail and two-line name above a ten-pip bar for each stat. The player can
 * cycle through spots, or spend a pool of points on the current spot's stats. In spot mode, bits 1
 * and 2 wrap through the spots. Otherwise, while active, bits 4 and 8 wrap the stat cursor, and
 * bits 1 and 2 move one point between the pool and the score board, which may refuse the change.
 * Confirm and back set selected only while inactive or once confirming is allowed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpotPicker extends LoadingScreen {

	public int selectedSpot;
	private int spotCount;
	private int trickIndex;
		
	private boolean active;
	private boolean spotMode;
	private boolean canConfirm;
	
	private Image spotImage;
	private String[] spotNames;
	
	private int pointsLeft;
	private LevelProgress scoreBoard;

	
	public SpotPicker(Image header,Image statusBar,Image marker,Image selectIcon,Image spotThumb,String[] spotTitles,LevelProgress scorer){
		super(header,statusBar,marker,selectIcon);
		setParts(true,true);
		
		spotImage=spotThumb;
		spotNames=spotTitles;
		spotCount=spotNames.length;
		
		scoreBoard=scorer;
		
	}
	

	/**
	 * Activating refills the pool and puts the cursor on the first stat; deactivating leaves both
	 * as they are.
	 */
	public void setActive(boolean activate,int points){

		active=activate;
		if(activate){
			pointsLeft=points;
			trickIndex=0;
		}
		
	}
	
	public void setSpotMode(boolean mode){
		spotMode=mode;
		if(spotMode){
			flags=3;
		}else{
			flags=0;
		}	
	}

	public void handleKey(int key) {
		super.handleKey(key);	
		if(!isComplete())return;
		
		if(spotMode){
			//move bar
			if((key&1)==1){
				selectedSpot--;
				if(selectedSpot<0)selectedSpot=spotCount-1;
			}else if((key&2)==2){
				selectedSpot++;
				if(selectedSpot>spotCount-1)selectedSpot=0;
			}
		}else{
			if(active){
				if((key&4)==4){
					trickIndex--;
					if(trickIndex<0)trickIndex=Texts.statNames.length-1;
				}else if((key&8)==8){
					trickIndex++;
					if(trickIndex>(Texts.statNames.length-1))trickIndex=0;
				}else if((key&1)==1){
					int pointVal=scoreBoard.getValue(selectedSpot,trickIndex);

					if(pointVal>0){
						if(scoreBoard.trySetValue(selectedSpot,trickIndex,pointVal-1))pointsLeft++;
					}
					
				}else if((key&2)==2){
					int pointVal=scoreBoard.getValue(selectedSpot,trickIndex);

					if(pointVal<9&&pointsLeft>0){
						if(scoreBoard.trySetValue(selectedSpot,trickIndex,pointVal+1))pointsLeft--;
					}
					
				}
				
				//check for completeness				
				if(pointsLeft!=0){
					canConfirm=true;	
					for(int i=0;i<Texts.statNames.length;i++){
						if(scoreBoard.getValue(selectedSpot,i)<9)canConfirm=false;
					}
				}else{
					canConfirm=true;
				}
				
				if(canConfirm){
					setCorners(true,true);
				}else{
					setCorners(false,false);
				}
				
			}
		}

	
		//action
		if((key&0x10)==0x10){
			if(active){
				if(canConfirm)selected=-2;
			}else{
				selected=-2;
			}
		}else if((key&0x20)==0x20){
			if(active){
				if(canConfirm)selected=-3;
			}else{
				selected=-3;
			}
		}

	}

	public void render(Graphics g) { 	
		super.render(g);
		
		if(isComplete()==false)return;
		
		// The thumbnail image is a horizontal strip of equal slots. For example, a 160-wide image
		// with 5 spots gives 32-pixel slots, and spot 2 is drawn at 9-64 so its slot lands in the
		// clip.
		int thumbWidth=spotImage.getWidth()/spotCount;
		int thumbX=(selectedSpot*thumbWidth);
		
		g.setClip(9,32,thumbWidth,spotImage.getHeight());
		g.drawImage(spotImage,9-thumbX,32,Graphics.LEFT | Graphics.TOP);
		
		g.setClip(0,0,176,208);
		g.setColor(255,189,67);
		
		int thumbRightEdge=9+thumbWidth+1;
		g.drawRect(thumbRightEdge,32,126,36);
		
		g.setColor(0,0,0);
		// Names must contain a space: the text before the first space goes on one line and the
		// rest on the next.
		int space=spotNames[selectedSpot].indexOf(" ");		
		g.drawString(spotNames[selectedSpot].substring(0,space),45,40,Graphics.LEFT | Graphics.TOP);
		g.drawString(spotNames[selectedSpot].substring(space+1),45,51,Graphics.LEFT | Graphics.TOP);
		

		//stats
		int sx=10;
		int sy=74;

		int bx=sx+64;
		int by=sy+1;
				
		int[] points=scoreBoard.getValues(selectedSpot);
		// Using -1 while inactive highlights no row; setActive(true, ...) puts the cursor back to
		// 0.
		if(active==false)trickIndex=-1;
		for(int i=0;i<Texts.statNames.length;i++){
			if(i==trickIndex){
				g.setColor(waveOffset,waveOffset,waveOffset);
			}else{
				g.setColor(0,0,0);
			}
			g.drawString(Texts.statNames[i],sx,sy,Graphics.LEFT | Graphics.TOP);
			
			//points
			int pointVal=points[i];
			int mx=bx+62;
			for(int j=0;j<10;j++){
				// Pip j lights when the value is at least j, so a value of 0 lights one pip and 9
				// lights all ten.
				if(pointVal>=j){
					g.setColor(240,223,0);
				}else{
					g.setColor(0,0,0);
				}
				g.fillRect(mx,by,2,5);
				mx+=3;
			}
			
			sy+=12;
			by+=12;
		}
		
		if(active){
			g.setGrayScale(waveOffset);
			g.drawString(pointsLeft+"Noch Punkte",sx,sy,Graphics.LEFT | Graphics.TOP);		
		}
		
	}

}

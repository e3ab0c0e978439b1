/*
 * Draws sprites cut from a shared effects image, centred on a given point. A table gives four
 * numbers per sprite: width, height, and the source x and y of its region in the image. The
 * clipped variant does the same but also keeps the sprite between y 29 and y 208 across the
 * 176-pixel width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

	/**
	 * Sprite n starts at index 4n, so the table length must stay a multiple of four.
	 */
	private static int[] spriteData={
		12,8,31,34,
		20,14,0,23,
		31,23,0,0,
		45,34,31,0,
		57,44,76,0,
		15,9,78,15,
		21,13,106,0,
		27,15,78,0,
		35,21,43,0,
		43,26,0,0,
		20,13,64,39,
		31,21,120,30,
		42,30,120,0,
		56,39,64,0,
		64,46,0,0,
		13,6,103,10,
		19,10,103,0,
		25,13,78,0,
		34,16,44,0,
		44,20,0,0,
		7,7,59,10,
		10,9,49,10,
		14,10,49,0,
		21,15,28,0,
		28,20,0,0,
		13,12,74,14,
		18,14,74,0,
		20,16,54,0,
		25,20,29,0,
		29,23,0,0,
		26,14,0,41,
		39,21,26,41,
		51,28,65,34,
		63,34,73,0,
		73,41,0,0,
		13,9,115,17,
		20,13,95,17,
		29,17,95,0,
		41,23,54,0,
		54,30,0,0,
		16,14,80,23,
		22,18,96,25,
		32,25,86,0,
		39,33,47,0,
		47,39,0,0,
		6,5,8,0,
		8,8,14,0,
		11,11,22,0,
		16,15,33,0,
		23,21,49,0,
		6,5,58,25,
		8,8,50,22,
		11,11,39,19,
		16,15,23,15,
		23,21,0,9,
		6,5,80,0,
		8,8,86,0,
		11,11,94,0,
		16,15,105,0,
		23,21,121,0,
		6,5,130,25,
		8,8,122,22,
		11,11,111,19,
		16,15,95,15,
		23,21,72,9,
		6,5,144,21,
		8,8,150,21,
		11,11,167,15,
		16,15,167,0,
		23,21,144,0,
		6,7,69,0,
		8,10,45,39,
		11,13,45,26,
		15,19,0,26,
		23,26,0,0,
		6,7,69,7,
		8,10,53,39,
		11,13,56,26,
		15,19,15,26,
		23,26,23,0,
		6,7,69,14,
		8,10,61,39,
		11,13,67,26,
		15,19,30,26,
		23,26,46,0,
		9,13,35,65,
		12,15,44,65,
		15,20,149,70,
		19,26,134,38,
		22,31,153,38,
		9,13,35,80,
		12,15,107,78,
		15,20,164,70,
		19,26,129,64,
		22,32,107,46,
		11,11,0,0,
		17,15,11,0,
		27,24,0,15,
		35,31,0,65,
		45,38,62,46,
		11,11,0,0,
		17,15,11,0,
		25,24,28,0,
		35,34,53,0,
		46,46,88,0,
		11,11,0,0,
		17,15,11,0,
		27,24,0,39,
		35,31,27,34,
		45,38,134,0,
		5,1,5,5,
		8,2,31,4,
		11,3,31,0,
		13,5,18,0,
		18,7,18,0
	};
	
	public static void drawSprite(Graphics g,int spriteIndex,Image fxImage,int x,int y){
		
		int si=spriteIndex<<2;
		int w=spriteData[si++];
		int h=spriteData[si++];
		// Centring rounds down for odd sizes: w=45 puts dx at x-22. Drawing the image at dx minus
		// the source x puts that region under the clip. For example, an entry 20,14,0,23 drawn at
		// (100,50) gives dx=90 and dy=43, and the image goes to (90,20).
		int dx=x-(w>>1);
		int dy=y-(h>>1);

		g.setClip(dx,dy,w,h);
		g.drawImage(fxImage,
		dx-spriteData[si++],
		dy-spriteData[si],
		Graphics.LEFT | Graphics.TOP);
	}
	
	public static void drawClippedSprite(Graphics g,int spriteIndex,Image fxImage,int x,int y){
		
		int si=spriteIndex<<2;
		int w=spriteData[si++];
		int h=spriteData[si++];
		int dx=x-(w>>1);
		int dy=y-(h>>1);

		g.setClip(dx,dy,w,h);
		// clipRect intersects with the sprite box, so the sprite is also cut off above y 29.
		g.clipRect(0,29,176,179);
		g.drawImage(fxImage,
		dx-spriteData[si++],
		dy-spriteData[si],
		Graphics.LEFT | Graphics.TOP);
	}
}

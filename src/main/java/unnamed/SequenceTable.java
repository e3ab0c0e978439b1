package unnamed;

/**
 * The moves of ComboGame by number: 0 and 1 the manuals, 2 to 4 the ollie steering left, straight
 * and right, 5 to 13 the air tricks, 14 and 15 the grinds, 16 to 19 the take-offs, 20 the crash and
 * 21 the fall off a rail. Texts.trickNames names them by the same number.
 */
public class SequenceTable {

	/**
	 * 1 for a move that scores when its script ends, 2 for the crash and the fall, which steering
	 * and new moves wait on. The take-offs 16 to 19 only reach ComboGame.beginEntry.
	 */
	private final static int[] types={
		1,1,
		1,1,1,
		1,1,1,1,1,1,1,1,1,
		1,1,
		1,1,1,1,
		2,2
	};

	/**
	 * Points of a move; for the manuals and grinds the points for every seven ticks held. The ollie
	 * scores nothing itself, its script hands on to the jump.
	 */
	private final static int[] values={
		20,25,
		0,0,0,
		50,50,75,75,200,125,150,150,250,
		40,50,
		0,0,0,0,
		0,0
	};

	/**
	 * Frame numbers into ComboGame.frameTable and the control codes of ComboGame.processScript: -1
	 * the next value is the take-off frame, -2 hold while the key stays the same, -3 hold until the
	 * manual ends, -4 hold while on the rail.
	 */
	private final static int[][] scripts={
		{19,20,21,-2,-3},
		{24,25,26,-2,-3},
		{13,14,-1,29},
		{15,16,-1,30},
		{17,18,-1,31},
		{33,34,-2,35,36},
		{37,38,-2,39,40},
		{41,42,-2,43,44},
		{45,46,-2,47,48},
		{49,50,-2,51,52},
		{53,54,-2,55,56},
		{57,58,-2,59,60},
		{61,62,-2,63,64},
		{65,66,-2,67,68},
		{73,74,-4},
		{74,75,-4},
		{},{},{},{},
		{5,6,7,8,9,10,11,12},
		{76,77,78,79,80}
	};

	/**
	 * t is a move number from 0 to 21. Every table here has 22 entries and no bounds check, so any
	 * other number throws ArrayIndexOutOfBoundsException.
	 */
	public static int type(int t){
		return types[t];
	}

	/**
	 * This returns the shared static array itself, so writing into it changes that move for every
	 * later use. The take-offs 16 to 19 give an empty array, not null.
	 */
	public static int[] script(int t){
		return scripts[t];
	}

	public static int value(int t){
		return values[t];
	}

	public static String text(int t){
		return Texts.trickNames[t];
	}
}

/*
 * Accepts a pulse strength and duration, but its body does nothing.
 */
package unnamed;

public class Feedback {
	public static void pulse(int strength,int duration){
	}
}

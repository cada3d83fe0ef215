/*
 * Stand-in for the banner library's configuration (obfuscated package a.a.a.a.a), see c.
 */
package a.a.a.a.a;

/**
 * How a banner is shown, made by b_2.
 */
public final class a_2 {

	/**
	 * Milliseconds the banner stays; zero or less keeps it until it is hidden.
	 */
	final int duration;

	a_2(int duration) {
		this.duration = duration;
	}
}

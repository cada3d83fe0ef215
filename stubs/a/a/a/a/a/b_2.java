/*
 * Stand-in for the banner library's configuration builder (obfuscated package a.a.a.a.a), see c.
 */
package a.a.a.a.a;

/**
 * Builds an a_2 configuration.
 */
public final class b_2 {

	private int duration = -1;

	/**
	 * Sets how many milliseconds the banner stays; zero or less keeps it until it is hidden.
	 */
	public b_2 a(int duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * An option of the library that this stand-in's banners need not: they are always shown
	 * without animation.
	 */
	public b_2 a() {
		return this;
	}

	/**
	 * An option of the library that this stand-in's banners need not, see a().
	 */
	public b_2 b() {
		return this;
	}

	public a_2 c() {
		return new a_2(duration);
	}
}

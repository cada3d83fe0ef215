/*
 * Stand-in for the banner library's lifecycle callback (obfuscated package a.a.a.a.a), see c.
 */
package a.a.a.a.a;

/**
 * Told about a banner's lifecycle.
 */
public interface e {

	/**
	 * The banner has been removed.
	 */
	void b();
}

/**
 * Asks the Java runtime for a garbage collection run through System.gc.
 */
class Lib_memclean {

	public static void clean() {
		System.gc();
	}
}

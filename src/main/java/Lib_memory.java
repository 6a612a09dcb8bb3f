class Lib_memory {

	public static int free() {
		// Byte counts above 2147483647 are given as 2147483647, the most an int holds.
		return (int) Math.min(Runtime.getRuntime().freeMemory(), Integer.MAX_VALUE);
	}

	public static int total() {
		return (int) Math.min(Runtime.getRuntime().totalMemory(), Integer.MAX_VALUE);
	}
}

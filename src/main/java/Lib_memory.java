class Lib_memory {

	public static int free() {
		// Casting the long byte count to int wraps above 2147483647 bytes.
		return (int) Runtime.getRuntime().freeMemory();
	}

	public static int total() {
		return (int) Runtime.getRuntime().totalMemory();
	}
}

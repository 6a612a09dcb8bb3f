// The touch screen: M's pointer events come in here, M.refkeys reads them.
class Lib_sensor {
	private static volatile int state;
	private static volatile int x;
	private static volatile int y;
	// a touch that began and ended between two reads still counts once
	private static volatile int unread;

	public static void init() {
		state = 0;
		unread = 0;
		x = 0;
		y = 0;
	}

	// state 1 while the screen is touched, 0 once it is released
	public static void touch(int touched, int touchX, int touchY) {
		x = touchX;
		y = touchY;
		state = touched;
		// This stays 1 until pointer_state reads it, so a press released before the next read is
		// still seen once.
		unread = unread | touched;
	}

	public static int pointer_state() {
		int touched = state | unread;
		// Each read clears the latch, so a single tap is reported as pressed only once.
		unread = 0;
		return touched;
	}

	public static int pointer_pressed_x() {
		return x;
	}

	public static int pointer_pressed_y() {
		return y;
	}
}

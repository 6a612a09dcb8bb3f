import java.io.IOException;
import java.io.InputStream;

// Text and resource helpers.
public class S {

    // the character code at index, 0 outside the text
    public static int charAt(String text, int index) {
        if (index < 0 || index >= text.length()) {
            return 0;
        }
        return text.charAt(index);
    }

    // a resource of the jar, such as "/1.nsr"
    public static InputStream resource(String name) {
        return S.class.getResourceAsStream(name);
    }

    // the next byte, signed
    public static int readByte(InputStream in) throws IOException {
        // The cast makes both a byte of 255 and the end of stream come back as -1.
        return (byte) in.read();
    }

    // the next line without its line end, one char per byte
    public static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c = in.read();
        while (c != -1 && c != 10) {
            line.append((char) c);
            c = in.read();
        }
        // A CR LF line end leaves the CR, code 13, in the buffer; it is dropped here so both line
        // ends read alike.
        if (line.length() > 0 && line.charAt(line.length() - 1) == 13) {
            line.setLength(line.length() - 1);
        }
        return line.toString();
    }
}

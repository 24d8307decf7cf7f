/*
 * Splits a stream into tokens: delimiter characters are returned as their own codes, and the rest
 * come back as NUMBER, WORD or EOF. A 128-entry class table drives the scan, and the one character
 * read past a token is kept in pushback and returned next if it is a delimiter. Only WORD sets
 * tokenText; a NUMBER stays in buffer for parseInt or parseFloat, which must run before the next
 * nextToken.
 */
import java.io.IOException;
import java.io.InputStream;

// Splits a VRML stream into word, number and delimiter tokens, skipping
// whitespace and comments.

class VRMLStreamTokenizer {

	public static final int EOF = -1;

	public static final int NUMBER = -2;

	public static final int WORD = -3;

	private static final byte CLASS_DELIM = -1; // # [ ] { }
	private static final byte CLASS_SPACE = 0; // control chars, space ' , DEL
	private static final byte CLASS_DIGIT = 1; // + - . 0-9
	private static final byte CLASS_WORD = 3; // other printable characters
	private static final byte CLASS_QUOTE = 4; // " \

	private final InputStream input;

	private char buffer[];

	private int length;

	/**
	 * 0 means no pending character; 0 is in the space class, so it is never returned.
	 */
	private int pushback = 0;

	/**
	 * Characters of 128 and above fall outside the table, so they are neither delimiters nor
	 * whitespace and become part of words.
	 */
	private static final byte[] charClasses = new byte[128];

	static {
		for (int i = 0; i <= 0x20; i++)
			charClasses[i] = CLASS_SPACE;

		charClasses['!'] = CLASS_WORD;
		charClasses['"'] = CLASS_QUOTE;
		charClasses['#'] = CLASS_DELIM;

		for (int i = 0x24; i <= 0x2A; i++)
			charClasses[i] = CLASS_WORD;

		charClasses['\''] = CLASS_SPACE;
		charClasses[','] = CLASS_SPACE;
		charClasses['+'] = CLASS_DIGIT;
		charClasses['-'] = CLASS_DIGIT;
		charClasses['.'] = CLASS_DIGIT;
		charClasses['/'] = CLASS_WORD;

		for (int i = 0x30; i <= 0x39; i++)
			charClasses[i] = CLASS_DIGIT;

		for (int i = 0x3A; i <= 0x7E; i++)
			charClasses[i] = CLASS_WORD;

		charClasses['{'] = charClasses['}'] = charClasses['['] = charClasses[']'] = CLASS_DELIM;
		charClasses['\177'] = CLASS_SPACE;
		charClasses['\\'] = CLASS_QUOTE;
	}

	public int lineNumber = 0;

	public String tokenText;

	public VRMLStreamTokenizer(InputStream is) {
		input = is;
		buffer = new char[0x100];
	}

	/**
	 * Decimal or 0x hex with an optional sign. For example, "0x1F" gives 16 + 15 = 31 with either
	 * letter case, and "-12" gives -12.
	 */
	public int parseInt() {
		int res = 0;
		int start = 0;
		boolean negative = false;

		switch (buffer[0]) {
		case '-':
			negative = true;
		case '+':
			start++;
		}

		if (length > 2) {
			char p = buffer[start + 1];

			if (p == 'X' || p == 'x') {
				for (start += 2; start < length;) {
					int digit = buffer[start++] - 0x030;
					if (digit > 9) {
						if ((digit -= 0x007) > 0x0F)
							digit -= 32;
					}
					res = (res << 4) | digit;
				}
				return negative ? -res : res;
			}
		}

		while (start < length)
			res = (res << 3) + (res << 1) + buffer[start++] - 0x030;
		return negative ? -res : res;
	}

	public float parseFloat() {
		// Parses the whole token as a Double, so malformed text throws NumberFormatException to
		// the caller.
		return (new Double(new String(buffer, 0, length))).floatValue();
	}

	public int readByte() {
		try {
			return input.read();
		}
		catch (IOException e) {
			return EOF;
		}
	}

	public int nextToken() {
		// A delimiter read past the previous token is returned without reading.
		if (isDelimiter(pushback)) {
			int p = pushback;
			pushback = 0;
			return p;
		}

		// A pending non-delimiter, such as the closing quote of a string, is dropped here.
		pushback = 0;

		try {
			length = 0;
			int ch;

			// ignore ( whitespace | comment ); a comment runs to the end of
			// its line
			for (;;) {
				ch = input.read();
				if (!isWhitespace(ch) && ch != '#')
					break;
				if (ch == '#') {
					int skipped;
					while ((skipped = input.read()) != '\r' && skipped != '\n'
							&& skipped != EOF) {
					}
				}
				// EOF counts as whitespace, so it is caught only here.
				if (isEof(ch))
					return EOF;
			}

			if (isDelimiter(ch))
				return ch;

			// skip the quotes at the beginning of a string if they exist
			boolean quoted = false;
			if (ch == '"') {
				quoted = true;
				ch = input.read();
			}

			// detect empty strings, return empty string token
			if (ch == '"') {
				// An empty quoted string gives an empty WORD.
				tokenText = "";
				return WORD;
			}

			do {
				append(ch);
				ch = input.read();

				// detect end of string
				if (isEof(ch))
					break;
				if (!quoted && (isWhitespace(ch) || isDelimiter(ch)))
					break;
				if (quoted && ch == '"')
					break;

				// read in escaped character preceded by slash
				if (quoted && ch == '\\') {
					append(ch);
					ch = input.read();
					if (isEof(ch))
						break;
				}
			} while (true);

			// a comment right after the token runs to the end of its line
			if (ch == '#')
				while ((ch = input.read()) != '\r' && ch != '\n' && ch != EOF) {
				}
			pushback = ch;

			// unquoted tokens starting with a digit class character are numbers
			if (!quoted && buffer[0] < charClasses.length
					&& charClasses[buffer[0]] == CLASS_DIGIT)
				return NUMBER;

			tokenText = new String(buffer, 0, length);
			return WORD;
		}
		catch (IOException e) {
			return EOF;
		}
	}

	public void close() {
		try {
			input.close();
		}
		catch (IOException e) {
		}
	}

	public int ignore(int mode) {
		return 0;
	}

	/**
	 * Doubles the buffer when full, so tokens have no length limit.
	 */
	private void append(int ch) {
		if (length == buffer.length) {
			char larger[] = new char[buffer.length * 2];
			System.arraycopy(buffer, 0, larger, 0, length);
			buffer = larger;
		}
		buffer[length++] = (char) ch;
	}

	private final static boolean isDelimiter(int ch) {
		return (ch >= 0) && (ch < charClasses.length)
				&& (charClasses[ch] == CLASS_DELIM);
	}

	private final static boolean isWhitespace(int ch) {
		return (ch < 0)
				|| ((ch < charClasses.length) && (charClasses[ch] == CLASS_SPACE));
	}

	private final static boolean isEof(int ch) {
		return (ch == EOF);
	}
} // class

package com.drabenix.util.regexp;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.regexp.compile.CompileException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A regular expression in the XML Schema 1.0 dialect (Part 2, Appendix F), as the pattern facet
 * uses it. compile() parses the expression, rejecting what the dialect does not allow, and
 * translates it into a java.util.regex pattern; match() then tests whole values.
 * <p>
 * The dialect has no anchors ('^' and '$' are ordinary characters): a value matches only when the
 * whole of it matches. Character references "&amp;#N;" and "&amp;#xH;" in the expression stand for
 * one literal character, because the pattern facet escapes each '&amp;' that way; a bare '&amp;' is
 * literal too.
 */
public class RegularExpression
{
	/** The expression as given. */
	private final String m_text;

	/** The parsed expression; null until compiled. */
	private Node m_root = null;

	/** The translated pattern; null until compiled, or when compiling failed. */
	private Pattern m_pattern = null;

	/** Whether compile() ran, successfully or not. */
	private boolean m_compiled = false;

	/** The tokens of m_text while it is parsed: code point, literal flag and source index. */
	private int[] m_chars;
	private boolean[] m_literal;
	private int[] m_positions;
	private int m_count;
	private int m_index;

	/** The Java class for \i, built on first use from CharacterClasses. */
	private static String m_nameStart = null;

	/** The Java class for \c, built on first use from CharacterClasses. */
	private static String m_nameChar = null;

	/** The general categories the dialect allows in \p{..} and \P{..}. */
	private static final String CATEGORIES =
		" L Lu Ll Lt Lm Lo M Mn Mc Me N Nd Nl No P Pc Pd Ps Pe Pi Pf Po Z Zs Zl Zp S Sm Sc Sk So C Cc Cf Co Cn ";

	/** The characters tried first for a sample, in order. */
	private static final String SAMPLE_CANDIDATES =
		"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";

	/**
	 * Keeps a copy of the expression. Nothing is parsed until compile().
	 * @param pattern the expression
	 */
	public RegularExpression(CharArrayReference pattern)
	{
		assert (pattern != null) : "RegularExpression(): pattern is null.";
		m_text = pattern.toString();
	}

	/**
	 * Parses the expression and translates it. After a failure the expression matches nothing.
	 * @throws CompileException when the expression does not follow the dialect
	 */
	public void compile() throws CompileException
	{
		m_compiled = true;
		m_root = null;
		m_pattern = null;
		tokenize();
		m_index = 0;
		final Node root = parseRegExp();
		if (m_index < m_count)
		{
			// only an unmatched ')' stops parseRegExp before the end
			throw error("Unmatched ')'");
		}
		final StringBuilder java = new StringBuilder(m_text.length() * 2);
		root.emit(java);
		try
		{
			m_pattern = Pattern.compile(java.toString());
		}
		catch (PatternSyntaxException e)
		{
			throw new CompileException("Cannot translate the expression: " + e.getDescription(), m_text, 0);
		}
		m_root = root;
		m_chars = null;
		m_literal = null;
		m_positions = null;
	}

	/**
	 * Tests whether the whole value matches. Compiles first if compile() was not called.
	 * @param value the value
	 * @return true when the whole value matches; false when the expression does not compile
	 */
	public boolean match(CharArrayReference value)
	{
		assert (value != null) : "RegularExpression::match(): value is null.";
		if (!m_compiled)
		{
			try
			{
				compile();
			}
			catch (CompileException e)
			{
				return (false);
			}
		}
		if (m_pattern == null)
		{
			return (false);
		}
		try
		{
			return (m_pattern.matcher(value).matches());
		}
		catch (StackOverflowError e)
		{
			// very long values can exhaust java.util.regex's backtracking stack; they count as
			// not matching
			return (false);
		}
	}

	/**
	 * Builds a value that matches: the first branch of each alternation that can match, each
	 * quantified part repeated its minimum number of times, and for each class the first fitting
	 * character of a-z, A-Z, 0-9 and space, else the lowest fitting code point.
	 * @return the sample; an empty reference when the expression does not compile or nothing
	 * matches it
	 */
	public CharArrayReference getSample()
	{
		if (!m_compiled)
		{
			try
			{
				compile();
			}
			catch (CompileException e)
			{
				return (CharArrayReference.NULL_REFERENCE);
			}
		}
		if (m_root == null)
		{
			return (CharArrayReference.NULL_REFERENCE);
		}
		final StringBuilder sample = new StringBuilder();
		if (!m_root.sample(sample))
		{
			return (CharArrayReference.NULL_REFERENCE);
		}
		return (new CharString(sample.toString()));
	}

	/**
	 * @return the expression as given
	 */
	@Override
	public String toString()
	{
		return (m_text);
	}

	/* --- lexer --- */

	/**
	 * Splits m_text into code points, decoding character references into literal characters.
	 */
	private void tokenize()
	{
		final int length = m_text.length();
		m_chars = new int[length];
		m_literal = new boolean[length];
		m_positions = new int[length + 1];
		m_count = 0;
		int i = 0;
		while (i < length)
		{
			final int start = i;
			int c = m_text.codePointAt(i);
			boolean literal = false;
			i += Character.charCount(c);
			if (c == '&')
			{
				final int end = m_text.indexOf(';', i);
				final int reference = (end < 0 ? -1 : decodeReference(m_text.substring(i, end)));
				if (reference >= 0)
				{
					c = reference;
					i = end + 1;
				}
				literal = true;
			}
			m_chars[m_count] = c;
			m_literal[m_count] = literal;
			m_positions[m_count] = start;
			m_count++;
		}
		m_positions[m_count] = length;
	}

	/**
	 * @param body the text between '&amp;' and ';', e.g. "#38" or "#x26"
	 * @return the code point, or -1 when body is no character reference
	 */
	private static int decodeReference(String body)
	{
		int radix = 10;
		int start = 1;
		if (body.length() < 2 || body.charAt(0) != '#')
		{
			return (-1);
		}
		if (body.charAt(1) == 'x')
		{
			radix = 16;
			start = 2;
		}
		if (start >= body.length() || body.length() - start > 8)
		{
			return (-1);
		}
		int value = 0;
		for (int i = start; i < body.length(); i++)
		{
			final int digit = Character.digit(body.charAt(i), radix);
			if (digit < 0 || body.charAt(i) > 'f')
			{
				return (-1);
			}
			value = value * radix + digit;
		}
		return ((value > 0 && value <= Character.MAX_CODE_POINT) ? value : -1);
	}

	/** @return whether the current token is the unescaped metacharacter c */
	private boolean at(char c)
	{
		return (m_index < m_count && !m_literal[m_index] && m_chars[m_index] == c);
	}

	/** @return whether the token after the current one is the unescaped metacharacter c */
	private boolean atNext(char c)
	{
		return (m_index + 1 < m_count && !m_literal[m_index + 1] && m_chars[m_index + 1] == c);
	}

	/** @return an exception for the current position */
	private CompileException error(String message)
	{
		return (new CompileException(message, m_text, m_positions[Math.min(m_index, m_count)]));
	}

	/* --- parser --- */

	/** regExp ::= branch ( '|' branch )* */
	private Node parseRegExp() throws CompileException
	{
		final List<Node> branches = new ArrayList<Node>();
		branches.add(parseBranch());
		while (at('|'))
		{
			m_index++;
			branches.add(parseBranch());
		}
		return (branches.size() == 1 ? branches.get(0) : new Alternation(branches));
	}

	/** branch ::= piece* */
	private Node parseBranch() throws CompileException
	{
		final List<Node> pieces = new ArrayList<Node>();
		while (m_index < m_count && !at('|') && !at(')'))
		{
			pieces.add(parsePiece());
		}
		return (new Sequence(pieces));
	}

	/** piece ::= atom quantifier? */
	private Node parsePiece() throws CompileException
	{
		final Node atom = parseAtom();
		if (at('?') || at('*') || at('+'))
		{
			final int c = m_chars[m_index++];
			return (new Repeat(atom, (c == '+' ? 1 : 0), (c == '?' ? 1 : -1)));
		}
		if (at('{'))
		{
			m_index++;
			final int min = parseNumber();
			int max = min;
			if (at(','))
			{
				m_index++;
				max = (at('}') ? -1 : parseNumber());
				if (max >= 0 && max < min)
				{
					throw error("The upper bound of a quantifier is below its lower bound");
				}
			}
			if (!at('}'))
			{
				throw error("Expected '}' to close the quantifier");
			}
			m_index++;
			return (new Repeat(atom, min, max));
		}
		return (atom);
	}

	/** @return the decimal number at the current position */
	private int parseNumber() throws CompileException
	{
		long value = 0;
		final int start = m_index;
		while (m_index < m_count && !m_literal[m_index] && m_chars[m_index] >= '0' && m_chars[m_index] <= '9')
		{
			value = Math.min(value * 10 + (m_chars[m_index] - '0'), Integer.MAX_VALUE);
			m_index++;
		}
		if (m_index == start)
		{
			throw error("Expected a number in the quantifier");
		}
		return ((int) value);
	}

	/** atom ::= NormalChar | charClass | '(' regExp ')' */
	private Node parseAtom() throws CompileException
	{
		if (m_index >= m_count)
		{
			throw error("Unexpected end of the expression");
		}
		final int c = m_chars[m_index];
		if (m_literal[m_index])
		{
			m_index++;
			return (new Literal(c));
		}
		switch (c)
		{
			case '(':
				m_index++;
				final Node inner = parseRegExp();
				if (!at(')'))
				{
					throw error("Missing ')'");
				}
				m_index++;
				return (new Group(inner));
			case '[':
				m_index++;
				return (new CharacterSet(parseClassExpression()));
			case '.':
				m_index++;
				return (new CharacterSet("[^\\n\\r]"));
			case '\\':
				m_index++;
				return (parseEscape());
			case '?':
			case '*':
			case '+':
			case '{':
				throw error("Quantifier '" + (char) c + "' does not follow an atom");
			case '}':
			case ']':
			case ')':
			case '|':
				throw error("Unexpected '" + (char) c + "'");
			default:
				m_index++;
				return (new Literal(c));
		}
	}

	/**
	 * Parses an escape; the '\' is consumed.
	 * @return a Literal for a single-character escape, a CharacterSet otherwise
	 */
	private Node parseEscape() throws CompileException
	{
		final int single = parseSingleEscape();
		if (single >= 0)
		{
			return (new Literal(single));
		}
		return (new CharacterSet(parseClassEscape()));
	}

	/**
	 * Parses a single-character escape if one is at the current position; the '\' is consumed.
	 * @return its character, or -1 when the escape is no single-character escape (nothing is
	 * consumed then)
	 */
	private int parseSingleEscape() throws CompileException
	{
		if (m_index >= m_count)
		{
			throw error("The expression ends with '\\'");
		}
		final int c = m_chars[m_index];
		int result;
		switch (c)
		{
			case 'n': result = '\n'; break;
			case 'r': result = '\r'; break;
			case 't': result = '\t'; break;
			case '\\': case '|': case '.': case '-': case '^': case '?': case '*': case '+':
			case '{': case '}': case '(': case ')': case '[': case ']':
				result = c;
				break;
			default:
				result = -1;
		}
		if (result >= 0)
		{
			m_index++;
		}
		return (result);
	}

	/**
	 * Parses a multi-character, category or block escape; the '\' is consumed.
	 * @return the Java class for it
	 */
	private String parseClassEscape() throws CompileException
	{
		final int c = m_chars[m_index];
		switch (c)
		{
			case 's': m_index++; return ("[ \\t\\n\\r]");
			case 'S': m_index++; return ("[^ \\t\\n\\r]");
			case 'd': m_index++; return ("\\p{Nd}");
			case 'D': m_index++; return ("\\P{Nd}");
			case 'w': m_index++; return ("[^\\p{P}\\p{Z}\\p{C}]");
			case 'W': m_index++; return ("[\\p{P}\\p{Z}\\p{C}]");
			case 'i': m_index++; return ("[" + nameStartRanges() + "]");
			case 'I': m_index++; return ("[^" + nameStartRanges() + "]");
			case 'c': m_index++; return ("[" + nameCharRanges() + "]");
			case 'C': m_index++; return ("[^" + nameCharRanges() + "]");
			case 'p':
			case 'P':
				m_index++;
				return (parseProperty(c == 'P'));
			default:
				throw error("Unknown escape '\\" + new String(Character.toChars(c)) + "'");
		}
	}

	/**
	 * Parses "{name}" after \p or \P: a general category or "Is" and a Unicode block name.
	 */
	private String parseProperty(boolean complement) throws CompileException
	{
		if (!at('{'))
		{
			throw error("Expected '{' after \\p or \\P");
		}
		m_index++;
		final int start = m_index;
		final StringBuilder name = new StringBuilder();
		while (m_index < m_count && !at('}'))
		{
			name.appendCodePoint(m_chars[m_index++]);
		}
		if (m_index >= m_count)
		{
			throw error("Missing '}' after the property name");
		}
		final String property = name.toString();
		String java;
		if (property.startsWith("Is"))
		{
			final String block = property.substring(2);
			if ("PrivateUse".equals(block))
			{
				m_index++;
				java = "[\\x{E000}-\\x{F8FF}\\x{F0000}-\\x{FFFFD}\\x{100000}-\\x{10FFFD}]";
				return (complement ? "[^" + java + "]" : java);
			}
			java = "\\p{In" + block + "}";
			boolean known = block.length() > 0;
			if (known)
			{
				try
				{
					Pattern.compile(java);
				}
				catch (PatternSyntaxException e)
				{
					known = false;
				}
			}
			if (!known)
			{
				m_index = start;
				throw error("Unknown block name '" + block + "'");
			}
		}
		else
		{
			if (property.length() == 0 || CATEGORIES.indexOf(" " + property + " ") < 0)
			{
				m_index = start;
				throw error("Unknown character category '" + property + "'");
			}
			java = "\\p{" + property + "}";
		}
		m_index++;
		return (complement ? "\\P" + java.substring(2) : java);
	}

	/**
	 * Parses a character class expression after its '[' up to and including its ']':
	 * charGroup ::= posCharGroup | negCharGroup | charClassSub.
	 * @return the Java class
	 */
	private String parseClassExpression() throws CompileException
	{
		boolean negative = false;
		if (at('^'))
		{
			negative = true;
			m_index++;
		}
		final String group = (negative ? "[^" : "[") + parseGroup() + "]";
		String result = group;
		if (at('-') && atNext('['))
		{
			m_index += 2;
			final String subtracted = parseClassExpression();
			result = "[" + group + "&&[^" + subtracted + "]]";
		}
		if (!at(']'))
		{
			throw error(m_index >= m_count ? "Missing ']'" : "Expected ']' after a class subtraction");
		}
		m_index++;
		return (result);
	}

	/**
	 * Parses posCharGroup: ranges, single characters and class escapes, up to a ']' or to the '-['
	 * of a subtraction.
	 * @return the Java class members
	 */
	private String parseGroup() throws CompileException
	{
		final StringBuilder members = new StringBuilder();
		final int start = m_index;
		while (true)
		{
			if (m_index >= m_count)
			{
				throw error("Missing ']'");
			}
			if (at(']') || (at('-') && atNext('[') && m_index > start))
			{
				break;
			}
			if (at('['))
			{
				throw error("'[' must be escaped inside a character class");
			}
			int first;
			if (at('\\'))
			{
				m_index++;
				first = parseSingleEscape();
				if (first < 0)
				{
					members.append(parseClassEscape());
					if (at('-') && !atNext(']') && !atNext('['))
					{
						throw error("A class escape cannot start a range");
					}
					continue;
				}
			}
			else
			{
				first = m_chars[m_index++];
			}
			if (at('-') && m_index + 1 < m_count && !atNext(']') && !atNext('['))
			{
				m_index++;
				final int last = parseRangeEnd();
				if (last < first)
				{
					throw error("The range ends below its start");
				}
				members.append(escape(first)).append('-').append(escape(last));
			}
			else
			{
				members.append(escape(first));
			}
		}
		if (m_index == start)
		{
			throw error("Empty character class");
		}
		return (members.toString());
	}

	/** @return the character that ends a range: a plain character or a single-character escape */
	private int parseRangeEnd() throws CompileException
	{
		if (at('['))
		{
			throw error("'[' must be escaped inside a character class");
		}
		if (at('\\'))
		{
			m_index++;
			final int c = parseSingleEscape();
			if (c < 0)
			{
				throw error("A class escape cannot end a range");
			}
			return (c);
		}
		return (m_chars[m_index++]);
	}

	/** @return c in Java pattern syntax: ASCII letters and digits as they are, all else as \x{..} */
	private static String escape(int c)
	{
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
		{
			return (String.valueOf((char) c));
		}
		return ("\\x{" + Integer.toHexString(c) + "}");
	}

	/** @return the ranges of \i (Letter, '_' and ':') as Java class members */
	private static synchronized String nameStartRanges()
	{
		if (m_nameStart == null)
		{
			m_nameStart = ranges(true);
		}
		return (m_nameStart);
	}

	/** @return the ranges of \c (XML 1.0 NameChar) as Java class members */
	private static synchronized String nameCharRanges()
	{
		if (m_nameChar == null)
		{
			m_nameChar = ranges(false);
		}
		return (m_nameChar);
	}

	/**
	 * Collects the BMP characters for which CharacterClasses.isLegalNameStart (start) or
	 * isNameCharacter (!start) holds into ranges.
	 */
	private static String ranges(boolean start)
	{
		final StringBuilder result = new StringBuilder();
		int first = -1;
		for (int c = 1; c <= 0x10000; c++)
		{
			final boolean in = c < 0xFFFF
				&& (start ? CharacterClasses.isLegalNameStart((char) c) : CharacterClasses.isNameCharacter((char) c));
			if (in && first < 0)
			{
				first = c;
			}
			else if (!in && first >= 0)
			{
				result.append(escape(first));
				if (c - 1 > first)
				{
					result.append('-').append(escape(c - 1));
				}
				first = -1;
			}
		}
		return (result.toString());
	}

	/* --- expression tree --- */

	/** A part of the parsed expression. */
	private interface Node
	{
		/** Appends the Java pattern for this part; a piece's atom appends one unit. */
		void emit(StringBuilder java);

		/**
		 * Appends a value that this part matches.
		 * @return false when nothing matches this part (out is then left as it was)
		 */
		boolean sample(StringBuilder out);
	}

	/** branch ( '|' branch )+ */
	private static final class Alternation implements Node
	{
		private final List<Node> m_branches;

		Alternation(List<Node> branches)
		{
			m_branches = branches;
		}

		public void emit(StringBuilder java)
		{
			for (int i = 0; i < m_branches.size(); i++)
			{
				if (i > 0)
				{
					java.append('|');
				}
				m_branches.get(i).emit(java);
			}
		}

		public boolean sample(StringBuilder out)
		{
			for (Node branch : m_branches)
			{
				if (branch.sample(out))
				{
					return (true);
				}
			}
			return (false);
		}
	}

	/** piece* */
	private static final class Sequence implements Node
	{
		private final List<Node> m_pieces;

		Sequence(List<Node> pieces)
		{
			m_pieces = pieces;
		}

		public void emit(StringBuilder java)
		{
			for (Node piece : m_pieces)
			{
				piece.emit(java);
			}
		}

		public boolean sample(StringBuilder out)
		{
			final int mark = out.length();
			for (Node piece : m_pieces)
			{
				if (!piece.sample(out))
				{
					out.setLength(mark);
					return (false);
				}
			}
			return (true);
		}
	}

	/** '(' regExp ')' */
	private static final class Group implements Node
	{
		private final Node m_inner;

		Group(Node inner)
		{
			m_inner = inner;
		}

		public void emit(StringBuilder java)
		{
			java.append("(?:");
			m_inner.emit(java);
			java.append(')');
		}

		public boolean sample(StringBuilder out)
		{
			return (m_inner.sample(out));
		}
	}

	/** atom quantifier */
	private static final class Repeat implements Node
	{
		private final Node m_atom;
		private final int m_min;
		/** -1 for no upper bound */
		private final int m_max;

		Repeat(Node atom, int min, int max)
		{
			m_atom = atom;
			m_min = min;
			m_max = max;
		}

		public void emit(StringBuilder java)
		{
			m_atom.emit(java);
			java.append('{').append(m_min).append(',');
			if (m_max >= 0)
			{
				java.append(m_max);
			}
			java.append('}');
		}

		public boolean sample(StringBuilder out)
		{
			if (m_min == 0)
			{
				return (true);
			}
			final int mark = out.length();
			if (!m_atom.sample(out))
			{
				return (false);
			}
			final String once = out.substring(mark);
			for (int i = 1; i < m_min; i++)
			{
				out.append(once);
			}
			return (true);
		}
	}

	/** One character, from a normal character, a single-character escape or a reference. */
	private static final class Literal implements Node
	{
		private final int m_char;

		Literal(int c)
		{
			m_char = c;
		}

		public void emit(StringBuilder java)
		{
			java.append(escape(m_char));
		}

		public boolean sample(StringBuilder out)
		{
			out.appendCodePoint(m_char);
			return (true);
		}
	}

	/** A character class: '.', a class escape or a bracket expression, in Java syntax. */
	private static final class CharacterSet implements Node
	{
		private final String m_java;

		CharacterSet(String java)
		{
			m_java = java;
		}

		public void emit(StringBuilder java)
		{
			java.append(m_java);
		}

		public boolean sample(StringBuilder out)
		{
			final Pattern pattern = Pattern.compile(m_java);
			for (int i = 0; i < SAMPLE_CANDIDATES.length(); i++)
			{
				if (pattern.matcher(SAMPLE_CANDIDATES.substring(i, i + 1)).matches())
				{
					out.append(SAMPLE_CANDIDATES.charAt(i));
					return (true);
				}
			}
			for (int c = 1; c <= Character.MAX_CODE_POINT; c++)
			{
				if (c == Character.MIN_SURROGATE)
				{
					c = Character.MAX_SURROGATE + 1;
				}
				if (pattern.matcher(new String(Character.toChars(c))).matches())
				{
					out.appendCodePoint(c);
					return (true);
				}
			}
			return (false);
		}
	}
}

// Stand-in support code: a tiny JSON reader/writer for ApiServer, the local replacement for the
// app's web API (which can't be had here). JDK only; objects are LinkedHashMaps, arrays Lists,
// numbers Long or Double.
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; throws IllegalArgumentException on bad input. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.skipSpace();
		if (p.i != p.s.length()) throw p.error("trailing text");
		return v;
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v instanceof Double d && !Double.isFinite(d)) {
			sb.append("null");
		} else if (v == null || v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map<?, ?> map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : map.entrySet()) {
				sb.append(sep);
				sep = ",";
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append(map.isEmpty() ? "{}" : "}");
		} else if (v instanceof List<?> list) {
			String sep = "[";
			for (Object item : list) {
				sb.append(sep);
				sep = ",";
				write(item, sb);
			}
			sb.append(list.isEmpty() ? "[]" : "]");
		} else {
			quote(v.toString(), sb);
		}
	}

	private static void quote(String str, StringBuilder sb) {
		sb.append('"');
		for (char c : str.toCharArray()) {
			int k = "\"\\\n\r\t".indexOf(c);
			if (k >= 0) sb.append('\\').append("\"\\nrt".charAt(k));
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		sb.append('"');
	}

	private Object value() {
		skipSpace();
		if (i >= s.length()) throw error("unexpected end");
		char c = s.charAt(i);
		if (c == '{') return object();
		if (c == '[') return array();
		if (c == '"') return string();
		if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
		if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
		if (s.startsWith("null", i)) { i += 4; return null; }
		return number();
	}

	private Map<String, Object> object() {
		Map<String, Object> map = new LinkedHashMap<>();
		i++;
		skipSpace();
		if (peek() == '}') { i++; return map; }
		while (true) {
			skipSpace();
			if (peek() != '"') throw error("expected key");
			String key = string();
			skipSpace();
			expect(':');
			map.put(key, value());
			skipSpace();
			if (peek() == ',') { i++; continue; }
			expect('}');
			return map;
		}
	}

	private List<Object> array() {
		List<Object> list = new ArrayList<>();
		i++;
		skipSpace();
		if (peek() == ']') { i++; return list; }
		while (true) {
			list.add(value());
			skipSpace();
			if (peek() == ',') { i++; continue; }
			expect(']');
			return list;
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		i++;
		while (true) {
			if (i >= s.length()) throw error("unterminated string");
			char c = s.charAt(i++);
			if (c == '"') return sb.toString();
			if (c != '\\') { sb.append(c); continue; }
			if (i >= s.length()) throw error("bad escape");
			char e = s.charAt(i++);
			int k = "\"\\/bfnrt".indexOf(e);
			if (k >= 0) {
				sb.append("\"\\/\b\f\n\r\t".charAt(k));
			} else if (e == 'u' && i + 4 <= s.length()) {
				try {
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				} catch (NumberFormatException ex) {
					throw error("bad escape");
				}
				i += 4;
			} else {
				throw error("bad escape");
			}
		}
	}

	private Number number() {
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		String num = s.substring(start, i);
		try {
			if (num.matches("-?\\d{1,18}")) return Long.parseLong(num);
			return Double.parseDouble(num);
		} catch (NumberFormatException ex) {
			throw error("bad value");
		}
	}

	private char peek() {
		return i < s.length() ? s.charAt(i) : '\0';
	}

	private void expect(char c) {
		if (peek() != c) throw error("expected '" + c + "'");
		i++;
	}

	private void skipSpace() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private IllegalArgumentException error(String msg) {
		return new IllegalArgumentException("JSON " + msg + " at " + i);
	}
}

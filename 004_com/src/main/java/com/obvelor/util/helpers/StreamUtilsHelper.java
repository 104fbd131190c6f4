package com.obvelor.util.helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The program's UtilsHelper (listed in META-INF/services).
 */
public class StreamUtilsHelper implements UtilsHelper {
	private static final Log log = LogFactory.getLog(StreamUtilsHelper.class);
	private static final int BUFFER = 8192;

	/**
	 * A byte order mark decides; otherwise text that is valid UTF-8 is UTF-8, and anything else
	 * ISO-8859-1. Only the first 8 KB are read.
	 */
	public Charset tryDetect(JComboBox<Charset> combo, String fileName) {
		byte[] b;
		try (InputStream in = new FileInputStream(fileName)) {
			b = in.readNBytes(BUFFER);
		} catch (IOException e) {
			log.warn("Cannot read " + fileName + " to detect its charset: " + e.getMessage());
			return (Charset) combo.getSelectedItem();
		}
		Charset found;
		if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF)
			found = StandardCharsets.UTF_8;
		else if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF)
			found = StandardCharsets.UTF_16BE;
		else if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE)
			found = StandardCharsets.UTF_16LE;
		else
			found = isUtf8(b) ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;

		for (int i = 0; i < combo.getItemCount(); i++)
			if (found.equals(combo.getItemAt(i)))
				return combo.getItemAt(i);
		return (Charset) combo.getSelectedItem();
	}

	private static boolean isUtf8(byte[] b) {
		// a sequence cut off at the end of a full buffer is not held against the text
		int end = b.length;
		for (int i = Math.max(0, b.length - 3); b.length == BUFFER && i < b.length; i++)
			if ((b[i] & 0xC0) == 0xC0)
				end = i;
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(Arrays.copyOf(b, end)));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}

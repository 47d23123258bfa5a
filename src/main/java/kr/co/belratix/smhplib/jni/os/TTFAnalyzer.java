package kr.co.belratix.smhplib.jni.os;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a font's name from the 'name' table of a TrueType/OpenType file (or the first font of a
 * collection). Only the headers and the name table are read, never the whole file.
 */
public class TTFAnalyzer {
	private static final int TAG_TTCF = 0x74746366; // 'ttcf'
	private static final int TAG_NAME = 0x6E616D65; // 'name'
	private static final int NAME_ID_FAMILY = 1;
	private static final int NAME_ID_FULL = 4;

	public TTFAnalyzer() {

	}

	/**
	 * The full font name (nameID 4), else the family name (nameID 1); null when the file is not a
	 * readable font or has neither name.
	 */
	public String getTtfFontName(String path) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");

			long fontOffset = 0;
			int version = file.readInt();
			// A collection: the first font's offset table is used.
			if (version == TAG_TTCF) {
				file.skipBytes(4);
				if (file.readInt() <= 0)
					return null;
				fontOffset = file.readInt() & 0xFFFFFFFFL;
				file.seek(fontOffset);
				version = file.readInt();
			}
			// 0x00010000 and 'true' hold TrueType outlines, 'OTTO' CFF outlines.
			if (version != 0x00010000 && version != 0x74727565 && version != 0x4F54544F)
				return null;

			int numTables = file.readUnsignedShort();
			file.seek(fontOffset + 12);
			byte[] dir = new byte[numTables * 16];
			file.readFully(dir);

			long nameOffset = -1;
			for (int i = 0; i < numTables; i++) {
				if (getInt(dir, i * 16) == TAG_NAME) {
					nameOffset = getInt(dir, i * 16 + 8) & 0xFFFFFFFFL;
					break;
				}
			}
			if (nameOffset < 0)
				return null;

			file.seek(nameOffset);
			file.skipBytes(2); // format
			int count = file.readUnsignedShort();
			long storageOffset = nameOffset + file.readUnsignedShort();
			byte[] records = new byte[count * 12];
			file.readFully(records);

			// Picks the best record: full name over family name, then Windows English, other
			// Windows/Unicode, Mac Roman English, other Mac.
			int best = -1;
			int bestScore = 0;
			for (int i = 0; i < count; i++) {
				int r = i * 12;
				int platformId = getShort(records, r);
				int encodingId = getShort(records, r + 2);
				int languageId = getShort(records, r + 4);
				int nameId = getShort(records, r + 6);

				int score;
				if (platformId == 3 && languageId == 0x0409)
					score = 4;
				else if (platformId == 3 || platformId == 0)
					score = 3;
				else if (platformId == 1 && encodingId == 0 && languageId == 0)
					score = 2;
				else if (platformId == 1)
					score = 1;
				else
					continue;

				if (nameId == NAME_ID_FULL)
					score += 10;
				else if (nameId != NAME_ID_FAMILY)
					continue;

				if (score > bestScore && getShort(records, r + 8) > 0) {
					best = r;
					bestScore = score;
				}
			}
			if (best < 0)
				return null;

			byte[] data = new byte[getShort(records, best + 8)];
			file.seek(storageOffset + getShort(records, best + 10));
			file.readFully(data);

			String name;
			if (getShort(records, best) == 1) {
				// Mac strings are single bytes; Mac Roman where the runtime has it, else its ASCII part.
				name = new String(data, Charset.isSupported("x-MacRoman") ? Charset.forName("x-MacRoman") : StandardCharsets.ISO_8859_1);
			} else {
				name = new String(data, StandardCharsets.UTF_16BE);
			}
			return name.length() > 0 ? name : null;
		} catch (IOException e) {
			return null;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static int getShort(byte[] b, int off) {
		return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
	}

	private static int getInt(byte[] b, int off) {
		return (getShort(b, off) << 16) | getShort(b, off + 2);
	}
}

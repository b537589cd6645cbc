package com.lf.commons.editor;

import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;

import java.util.HexFormat;

/**
 * Shows the bytes of any file as hex, 16 to a line, and saves the hex digits as edited (white
 * space between them is ignored).
 */
public class BinaryEditor extends DefaultEditor
{
	/**
	 * Bytes 0x0A and 0xFF show as "0a ff", in lower case.
	 */
	private static final HexFormat HEX = HexFormat.ofDelimiter(" ");

	@ConstructorTags(tags = {@Tag(key = "name", text = "Binary editor")})
	public BinaryEditor()
	{
	}

	public String getEditorId()
	{
		return "binary";
	}

	protected String toText(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i += 16)
		{
			if (i > 0)
				sb.append('\n');
			// The last line may be shorter: 20 bytes give one line of 16 and one of 4.
			sb.append(HEX.formatHex(bytes, i, Math.min(i + 16, bytes.length)));
		}
		return sb.toString();
	}

	/**
	 * @throws IllegalArgumentException where the text is not pairs of hex digits
	 */
	protected byte[] toBytes(String text)
	{
		// All white space, line breaks too, is dropped, so lines need not line up. An odd digit
		// count throws, and empty text gives no bytes.
		return HexFormat.of().parseHex(text.replaceAll("\\s+", ""));
	}
}

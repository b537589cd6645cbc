package com.lf.commons.editor;

import com.lf.commons.i18n.ConstructorTags;
import com.lf.commons.i18n.Tag;
import com.lf.commons.io.FileRef;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Edits a UTF-8 text file.
 */
public class TextEditor extends DefaultEditor
{
	@ConstructorTags(tags = {@Tag(key = "name", text = "Text editor")})
	public TextEditor()
	{
	}

	/**
	 * A file is text when its first 8 KB hold no NUL byte and are valid UTF-8 (a character cut at
	 * the end aside).
	 */
	public boolean canOpen(FileRef file)
	{
		if (!super.canOpen(file))
			return false;
		// 8192 bytes, the 8 KB head.
		byte[] head = new byte[8192];
		int n;
		try (InputStream in = new FileInputStream(file.getFile()))
		{
			// n is less than 8192 for a short file and 0 for an empty one. An empty file counts as
			// text.
			n = in.readNBytes(head, 0, head.length);
		}
		catch (IOException e)
		{
			// A file that cannot be read is not offered as text.
			return false;
		}
		for (int i = 0; i < n; i++)
		{
			if (head[i] == 0)
				return false;
		}
		// endOfInput is false, so a character cut at byte 8192 underflows instead of counting as
		// an error. n chars are enough, since UTF-8 never yields more characters than bytes.
		return !StandardCharsets.UTF_8.newDecoder()
				.decode(ByteBuffer.wrap(head, 0, n), CharBuffer.allocate(n), false).isError();
	}

	public String getEditorId()
	{
		return "text";
	}

	protected String toText(byte[] bytes)
	{
		// Bytes that are not valid UTF-8 become U+FFFD, and saving writes that character instead
		// of the bytes read.
		return new String(bytes, StandardCharsets.UTF_8);
	}

	protected byte[] toBytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}
}

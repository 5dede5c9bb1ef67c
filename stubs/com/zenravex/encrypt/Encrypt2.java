package com.zenravex.encrypt;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the SDK's request encoding library, written from its callers: encode xors the
 * text's UTF-8 bytes with the key and gives them as Base64, decode reverses it for the same key,
 * and compress writes the text gzip'd.
 */
public class Encrypt2
{
    public static String encode(String text, String key)
    {
        return Base64.getEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String decode(String text, String key)
    {
        return new String(xor(Base64.getDecoder().decode(text), key), StandardCharsets.UTF_8);
    }

    public static void compress(OutputStream out, String text, String key) throws IOException
    {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes(StandardCharsets.UTF_8));
        gzip.finish();
    }

    private static byte[] xor(byte[] data, String key)
    {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++)
            data[i] ^= k[i % k.length];
        return data;
    }
}

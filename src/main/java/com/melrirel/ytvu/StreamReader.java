/*
 * Drains an input stream into a UTF-8 string and closes it in finally, even when reading throws,
 * so the caller has no stream left to close.
 */
package com.melrirel.ytvu;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Reads a whole response stream as text
 */
public class StreamReader {

    public static String readStream(InputStream in) throws IOException {
        try {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}

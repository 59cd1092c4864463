/*
 * Base type for web-service calls: run does the work, start turns it into a result code, and
 * getData returns the parsed result, while subclasses share a helper that reads a response stream
 * into text.
 */
package com.teltario.newaa.webservice.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class BaseApi
{
    public static final int REALTIME = 0;
    public static final int OFFLINE = 1;

    /**
     * Defaults to REALTIME; subclasses may set OFFLINE, and getDataType exposes the value.
     */
    protected int data_type = REALTIME;

    public abstract boolean run() throws Exception;
    public abstract int start() throws Exception;
    public abstract Object getData();

    public int getDataType()
    {
        return data_type;
    }

    /**
     * Joins lines with "\n" and then trims, so the lines a and b become "a\nb". Null input returns
     * null, and a read error returns the text read so far. Closes both the reader and the stream.
     */
    protected String getStringFromInputStream(InputStream is)
    {
        StringBuilder builder = null;
        BufferedReader reader = null;

        if (is != null)
        {
            try
            {
                builder = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String currentLine;

                while ((currentLine = reader.readLine()) != null)
                {
                    builder.append(currentLine).append("\n");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (reader != null)
                    {
                        reader.close();
                    }

                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return builder != null ? builder.toString().trim() : null;
    }
}

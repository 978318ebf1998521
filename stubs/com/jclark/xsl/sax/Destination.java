/*
 * Stand-in for James Clark's XT XSLT processor (com.jclark.xsl.sax), which no package registry
 * serves: the members that cydarex.taglib.XsltTag calls, handing the work to the JDK's
 * javax.xml.transform.
 */
package com.jclark.xsl.sax;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Where the result of a transformation goes: a writer or, where the writer is null, a stream.
 */
public interface Destination {

    /** The encoding the destination asks for, or null to take the stylesheet's. */
    String getEncoding();

    Writer getWriter(String contentType, String encoding) throws IOException;

    OutputStream getOutputStream(String contentType, String encoding) throws IOException;

    /** False if the writer or stream is closed after the transformation. */
    boolean keepOpen();

    Destination resolve(String ref);
}

package cydarex.taglib;

import com.jclark.xsl.sax.Destination;

import java.io.OutputStream;
import java.io.Writer;

/**
 * An implementation of the <code>com.jclark.xsl.sax.Destination</code>
 * interface for writing results to <code>java.io.Writer</code> streams.
 *
 * @see com.jclark.xsl.sax.OutputMethodHandlerImpl
 *
 *
 */

class WriterDestination implements Destination {

  private Writer writer;

  /**
   * Create a WriterDestination for the writer
   */
  WriterDestination(Writer writer) {
    this.writer = writer;
  }

  /**
   * Null means no encoding is specified here; the writer handed in already carries its own
   * encoding.
   */
  public String getEncoding() {
    return null;
  }

  public Writer getWriter(String systemId, String encoding) {
    return writer;
  }

  /**
   * Output goes only through the writer; no byte stream is offered.
   */
  public OutputStream getOutputStream(String systemId, String encoding) {
    return null;
  }

  public boolean keepOpen() {
    return false;
  }

  /**
   * Null means references to other output destinations are not resolved.
   */
  public Destination resolve(String ref) {
    return null;
  }

}

package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class Query2XmlTei extends TagExtraInfo
{
  public VariableInfo[] getVariableInfo(TagData data) {
    //Since we don't know the variable name of the type of the variable ahead of time, we'll return no variables.
    return new VariableInfo[] {};
  }
  /**
   * Rejects a type other than DOM or TEXT and a request-time id, since the id must be known when
   * the page is translated.
   */
  public boolean isValid(TagData data) {
    //Type must be DOM or TEXT if given, id must not be a request-time value, and query is required.
    Object obj = data.getAttribute("id");
    Object query = data.getAttribute("query");
    String type = data.getAttributeString("type");

    if (type!=null) {
        if ("DOM".equalsIgnoreCase(type)==false &&
            "TEXT".equalsIgnoreCase(type)==false) {
            return false;
        }
    } 
        
    // The null check is redundant with the identity comparison but keeps a missing id valid.
    if ((obj!=null && obj==TagData.REQUEST_TIME_VALUE) || query==null) {return false;}

    return true;
  }
}

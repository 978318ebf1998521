/*
 * Tells the JSP translator which scripting variable a param tag creates: a variable named by id,
 * of the given type or Object, declared after the tag ends.
 */
package cydarex.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ParamTei extends TagExtraInfo
{
  public VariableInfo[] getVariableInfo(TagData data) {
    String id = data.getAttributeString("id");
    String scope = data.getAttributeString("scope");
    if (scope==null || scope.length()==0) {scope = "page";}
    String type = data.getAttributeString("type");
    if (type==null || type.length()==0) {type = "java.lang.Object";}
    // Only page scope declares a variable, and every other scope declares none.
    if ("page".equalsIgnoreCase(scope)) {
        return new VariableInfo[] {new VariableInfo(id,type,true,VariableInfo.AT_END)};
    } else {
        return new VariableInfo[] {};
    }
  }

  public boolean isValid(TagData data) {
    //The id must be present and known at translation time.
    Object id = data.getAttribute("id");
    if (id==null || id==TagData.REQUEST_TIME_VALUE) {return false;}

    return true;
  }
}

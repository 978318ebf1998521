<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
before <t:servlet code="greeting"><t:servletparam name="who" value="<%= \"tags\" %>"/></t:servlet> after

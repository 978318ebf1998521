<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<t:switch>[<t:case test="false">A</t:case><t:case test="<%= 1 < 2 %>">B</t:case><t:case test="true">C</t:case><t:case>D</t:case>]</t:switch>
<t:switch>[<t:case test="no">A</t:case><t:case>default</t:case>]</t:switch>

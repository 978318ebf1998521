<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<% String to = request.getParameter("to"); %>
<t:sendmail host="127.0.0.1" port='<%= request.getParameter("port") %>' timeout="3000" sender="shop@localhost"
    recipient='<%= to == null ? "" : to %>' cc='<%= to == null ? "" : "boss@localhost" %>' subject="Order 7">
<t:mailparam name="X-Order" value="7"/><t:mailparam attachurl="data.xml"/>Your order is on its way.
</t:sendmail>sent

<%@ taglib uri="urn:cydarex:taglib" prefix="t" %>
<%@ page import="javax.jms.*" %>
<%-- The queue of the given name, made by the container's factory of the page's environment; a message with properties to it. --%>
<% QueueConnection c = ((QueueConnectionFactory) new javax.naming.InitialContext().lookup("java:comp/env/jms/QueueConnectionFactory")).createQueueConnection();
   Queue queue = c.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createQueue(request.getParameter("queue"));
   c.close(); %>
<t:sendmsg msgsrc="QueueConnectionFactory" queue="<%= queue %>" priority="7"><t:msgparam name="order" value="<%= new Integer(7) %>"/><t:msgparam name="by" value="ann"/>Your order is on its way.</t:sendmsg>
<t:sendmsg msgsrc="QueueConnectionFactory" queue="<%= queue %>"/>sent
